/*
 * Extends the shared content viewer so that, after content loads, the shown page id is handed to
 * Prefs for ordinary content in selected category groups and for sights.
 */
package hu.jalmetra.plebaniatemplom.Activity;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;

public class MyContentViewActivity extends ContentViewActivity {

    public static final String TAG = "MyContentViewActivity";


    @Override
    public void myPostExecute() {
        super.myPostExecute();
        // Only groups 1, 2, 3, 4 and 6 qualify, so a page in CG_Kektura (5) is not saved; the same
        // mContentId goes to both Prefs calls.
        if (mContent.getType() == Enums.ContentType.CT_CONTENT) {
            //categoryGroup 1 - Vendéglátóhelyek, 2 - Látnivalók, 3 - Szálláshelyek, 4 - Események, 5 - Kéktúra, 6 - Szabadidő és rekreáció
            if (categoryGroup == CategoryGroup.CG_Esemenyek
                    || categoryGroup == CategoryGroup.CG_Latnivalok
                    || categoryGroup == CategoryGroup.CG_Szallashelyek
                    || categoryGroup == CategoryGroup.CG_Szabadido
                    || categoryGroup == CategoryGroup.CG_Vendeglatohelyek) {
                Prefs.savePageWithCategoryGroup(this, mContentId);
                Prefs.savePage(this, mContentId);
            }
        }
        // A separate check, not an else: sights pass mSightId instead of mContentId and ignore the
        // category group.
        if (mContent.getType() == Enums.ContentType.CT_SIGHT) {
            Prefs.savePage(this, mSightId);
        }
    }

    public static class CategoryGroup {
        public static final int CG_Vendeglatohelyek = 1;
        public static final int CG_Latnivalok = 2;
        public static final int CG_Szallashelyek = 3;
        public static final int CG_Esemenyek = 4;
        public static final int CG_Kektura = 5;
        public static final int CG_Szabadido = 6;
    }
}
