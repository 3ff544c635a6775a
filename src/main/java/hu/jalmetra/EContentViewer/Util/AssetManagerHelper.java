package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files from the APK assets into a folder
 */
public class AssetManagerHelper {

    private static final String TAG = "AssetManagerHelper";
    private final AssetManager mAssetManager;

    public AssetManagerHelper(Context context) {
        mAssetManager = context.getAssets();
    }

    /**
     * Copies the files under assetPath whose name matches fileNameRegex into targetFolder,
     * keeping the folder structure. Existing files are overwritten.
     *
     * @param assetPath the asset folder, "" for the root
     * @param targetFolder the target folder
     * @param fileNameRegex the pattern the file names must match
     */
    public void copyAssetsFolder(String assetPath, String targetFolder, String fileNameRegex) {
        String[] names;
        try {
            // If listing fails, nothing under this path is copied; the error is logged and the
            // call returns.
            names = mAssetManager.list(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            // Asset paths always use '/'. The root is listed with an empty path, so no leading
            // slash is added.
            String child = assetPath.isEmpty() ? name : assetPath + "/" + name;
            try {
                // An empty asset folder also lists no entries, so it takes the file branch and is
                // tested against the pattern.
                String[] children = mAssetManager.list(child);
                if (children != null && children.length > 0) {
                    // A folder: only folders have entries
                    copyAssetsFolder(child, targetFolder, fileNameRegex);
                } else if (name.matches(fileNameRegex)) {
                    // The pattern must match the whole file name without its folder, while the
                    // full relative path is kept under targetFolder.
                    File target = new File(Path.combine(targetFolder, child));
                    target.getParentFile().mkdirs();
                    InputStream in = mAssetManager.open(child);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        Toolkit.copyAllBytes(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } catch (IOException e) {
                // A failing entry is only logged, and the loop goes on with the next one.
                Log.e(TAG, "", e);
            }
        }
    }
}
