/*
 * Builds the body HTML of a dynamic list page from its content record and a list of items. In the
 * page's start markup, the button for the current ordering is switched to its active variant. Then
 * the start markup of at most maxNum items is added, each with its favourite and rating markers
 * set from the stored preferences for the language, and finally the page's end markup. The result
 * is stored as the body part, which PageBase.renderContent later places into the template.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

public class MyCPDynamicList extends CPDynamicList {

    /**
     * These orderings are checked in renderBody's switch: ORDERING_RANK activates the
     * legkozelebb-gomb button and ORDERING_CITY activates the varosok-gomb button.
     */
    final public static int ORDERING_CITY = 5095;
    final public static int ORDERING_RANK = 5096;

    /**
     * In an item's markup, each OFF string is replaced by its ON string when the item's id is
     * among the ids stored in Prefs for the current language.
     */
    final public static String KEDVENC_ON = "kedvencek-gomb_aktiv";
    final public static String KEDVENC_OFF = "kedvencek-gomb";
    final public static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    final public static String ERTEKELES_OFF = "ertekeles-gomb";

    /**
     * Only the four-argument constructor sets this; with the two-argument constructor it stays 0.
     */
    int contentOrderingId;
    Location currentLocation;
    Runnable locationRunnable;

    public MyCPDynamicList(int id, String lang) {
        super(id,lang);
    }

    public MyCPDynamicList(int id, String lang, ArrayList<Content> items, int contOrdId) {
        super(id,lang);
        this.listItems=items;
        this.contentOrderingId = contOrdId;
    }

    /**
     * Caps how many items are rendered. renderBody lowers it to the list size when the list is
     * shorter, and the lowered value stays on the instance.
     */
    int maxNum = 14;

    @Override
    protected void renderBody() {

        String body = "";

        String startDef = getContent().getContent_start();
        if (startDef != null) {

            final int latnivalo_abc_rendezes = ApplicationContext.getLatnivalokAlapRendezes(lang);
            final int esemeny_abc_rendezes = ApplicationContext.getEsemenyekAlapRendezes(lang);

            // The loop picks the first event ordering id that differs from the event abc ordering:
            // ids [abc, X, Y] give X. An empty list, or one holding only the abc id, leaves 0.
            ArrayList<Integer> esemeny_ordering_ids = ContentToContentDAO.getInstance(ApplicationContext.getAppContext())
                    .selectOrderingIds(ApplicationContext.getEsemenyekDinamikusListalap(lang), lang);
            int esemeny_rev_rendezes = 0;
            for (int i = 0; i < esemeny_ordering_ids.size(); i++) {
                int ordering = esemeny_ordering_ids.get(i);
                if (ordering != esemeny_abc_rendezes) {
                    esemeny_rev_rendezes = ordering;
                    break;
                }
            }

            // Highlight the button of the active ordering
            if (contentOrderingId == latnivalo_abc_rendezes || contentOrderingId == esemeny_rev_rendezes)
                startDef = startDef.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            else {
                // This branch is reached only when the abc-button test failed, so an ordering id
                // that matches both tests activates the abc button.
                if (contentOrderingId == esemeny_abc_rendezes)
                    startDef = startDef.replace("varosok-gomb", "varosok-gomb_aktiv");
                else {
                    // Ordering ids not listed here leave the start markup unchanged.
                    switch (contentOrderingId) {
                        case 9999:
                        case 91011121:
                        case 12345678:
                        case ORDERING_RANK:
                            startDef = startDef.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
                            break;
                        case ORDERING_CITY:
                            startDef = startDef.replace("varosok-gomb", "varosok-gomb_aktiv");
                            break;
                    }
                }
            }

            body += startDef;
        }

        // A list of 5 items sets maxNum to 5; a list of 20 items keeps 14, so only indexes 0 to 13
        // are emitted.
        if(listItems.size() < maxNum) maxNum=listItems.size();

        ArrayList<Integer> kedvencek = Prefs.getFavouriteListItems(context, lang);
        ArrayList<Integer> ertekelesek = Prefs.getRatedListItems(context, lang);

        // The loop walks every item, and items with null start markup still use up an index. So
        // fewer than maxNum items can appear: if item 0 is null and maxNum is 14, only indexes 1
        // to 13 are added.
        for (int i = 0; i < listItems.size(); i++) {
            Content current = listItems.get(i);
            String start = current.getContent_start();

            if (start != null) {

                if (kedvencek.contains(current.getId()))
                    start = start.replace(KEDVENC_OFF, KEDVENC_ON);
                if (ertekelesek.contains(current.getId()))
                    start = start.replace(ERTEKELES_OFF, ERTEKELES_ON);

                // Ha még fizikailag nem volt ennyi akkor kihagyjuk az adatot
                if (i < maxNum) body += start;
            }
        }


        if (getContent().getContent_end() != null)
            body += getContent().getContent_end();

        // Goes through the appending setter, so if a body part is already stored, this text is
        // joined after it with a newline.
        setContentPart(Enums.PagePartName.ptnBody, body);
    }
}
