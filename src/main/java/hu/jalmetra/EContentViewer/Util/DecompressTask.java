package hu.jalmetra.EContentViewer.Util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * A projektcsomag kicsomagolását végző osztály
 */
public class DecompressTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Runs extraction of the zip at _zipFile into _location off the UI thread. The progress value
     * is the count of file entries written, and the result is the total number of uncompressed
     * bytes.
     */
    private String _zipFile;
    private boolean mDone;
    private static final String TAG = "Decompress";
    ProgressDialog mProgress;
    boolean mDeleteOnFinish;
    /**
     * Does the unzipping; the archive is deleted here, in onPostExecute.
     */
    private final Decompress mDecompress;

    public DecompressTask(String zipFile, String location, ProgressDialog progress, boolean deleteOnFinish) {
        _zipFile = zipFile;
        mDecompress = new Decompress(zipFile, location, false) {
            @Override
            protected void onFileUnzipped(int count) {
                publishProgress(count);
            }
        };

        mProgress = progress;
        mDeleteOnFinish = deleteOnFinish;
        mDone = false;
        Log.d("TAG", "zip konstruktor");
    }

    /**
     * Visszaadja, hogy a kicsomagolás végzett-e
     * 
     * @return a kicsomagolás végzett-e
     */
    public Boolean isReady() {
        return mDone;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A cancelled task also counts as finished, so anything polling isReady stops waiting
        // instead of blocking forever.
        mDone = true;
    }

    /**
     * A kicsomagolást végzi
     * 
     * @param params nem használt
     * @return a kitömörített csomag mérete
     */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            ZipFile zipfile = new ZipFile(_zipFile);

            // The maximum is the number of all entries, directories included, while progress
            // counts only files. The bar therefore stops short of the maximum when the archive has
            // directory entries.
            mProgress.setMax(zipfile.size());

            mDecompress.unzip();
        } catch (Exception e) {
            Log.e(TAG, "unzip", e);
            mDeleteOnFinish = false;
        }

        return mDecompress.totalSize;
    }

    @Override
    protected void onPostExecute(Integer blocks) {
        Log.i(TAG, "Completed. Total size: " + blocks);

        // Ha be van állítva, a tömörített csomagot töröljük
        if (mDeleteOnFinish) {
            // The archive is deleted when this flag is set; it is cleared if extraction stopped on
            // an error.
            new File(_zipFile).delete();
        }

        // Set on the UI thread after the optional delete, so isReady reports true only once the
        // archive is already gone.
        mDone = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("TAG", values[0] + "      *************************************");
        mProgress.setProgress(values[0]);
    }
}
