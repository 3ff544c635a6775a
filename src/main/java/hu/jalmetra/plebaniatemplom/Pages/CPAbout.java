/*
 * Overrides the shared About page's version text to show the installed versionName followed by the
 * versionCode.
 */
package hu.jalmetra.plebaniatemplom.Pages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import hu.jalmetra.plebaniatemplom.R;

public class CPAbout extends hu.jalmetra.EContentViewer.Pages.CPAbout{
    private static final String TAG="CPAbout";

    public CPAbout(int pageId, String title) {
        super(pageId, title);
    }

    @Override
    protected String getVersion() {
        String version = "";
        String afterDot = "";
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
            // Example: versionName "2.1" and versionCode 15 give "2.1.15"; if the package lookup
            // fails, both parts stay empty and only the label and colon remain.
            afterDot = "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "", e);
        }

        return getContext().getString(R.string.lbl_app_version) + ": " + version + afterDot;
    }
}
