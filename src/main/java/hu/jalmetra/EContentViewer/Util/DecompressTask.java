package hu.jalmetra.EContentViewer.Util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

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
    private String _location;
    private boolean mDone;
    private static final String TAG = "Decompress";
    /**
     * 32768 bytes are read from the zip stream into the shared buffer per call.
     */
    private static final int CHUNK_SIZE = 0x8000;
    ProgressDialog mProgress;
    boolean mDeleteOnFinish;
    byte[] _fileIOBuffer = new byte[CHUNK_SIZE];
    private int per = 0;
    int totalSize = 0;

    public DecompressTask(String zipFile, String location, ProgressDialog progress, boolean deleteOnFinish) {
        _zipFile = zipFile;
        _location = location;

        // With an empty name the combined path is _location itself, so only the parent folders of
        // the target directory are created here.
        _dirChecker("");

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
     * Létrehozza a szükséges könyvtárszerkezetet
     * 
     * @param dir könyvtárak
     */
    private void _dirChecker(String dir) {
        File f = new File(Path.combine(_location, dir));

        // Only the parent folders are created, never the path itself. For a file entry this makes
        // the file's folder exist before it is opened for writing.
        if (!f.isDirectory() && f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
    }

    /**
     * Megadja, hogy a bejegyzés a célkönyvtáron belülre kerül-e
     * 
     * @param name a bejegyzés neve
     * @return a célkönyvtáron belül van-e
     */
    private boolean _isInsideLocation(String name) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x" is
        // compared by where it really lands.
        File base = new File(_location).getCanonicalFile();
        File target = new File(Path.combine(_location, name)).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling folder from matching. With base "/data/app", the
        // path "/data/app2/f" must not pass the prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.equals(base) || target.getPath().startsWith(basePath);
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

            ZipEntry ze = null;
            FileInputStream instream = new FileInputStream(_zipFile);
            ZipInputStream zis = new ZipInputStream(instream);

            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // Entries that resolve outside _location are skipped without being written.
                if (!_isInsideLocation(ze.getName())) {
                    Log.w(TAG, "Skipping entry outside target folder: " + ze.getName());
                    zis.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    Log.d("TAG", "************************************" + per + "      *************************************");

                    per++;
                    publishProgress(per);

                    _dirChecker(ze.getName());
                    FileOutputStream fout = new FileOutputStream(Path.combine(_location, ze.getName()));
                    int nn;

                    // read returns -1 at the end of the current entry, which ends this loop. The
                    // next getNextEntry call then moves to the following entry.
                    while ((nn = zis.read(_fileIOBuffer)) > 0) {
                        fout.write(_fileIOBuffer, 0, nn);
                        totalSize += nn;
                    }

                    zis.closeEntry();
                    fout.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            Log.e(TAG, "unzip", e);
        }

        return totalSize;
    }

    @Override
    protected void onPostExecute(Integer blocks) {
        Log.i(TAG, "Completed. Total size: " + blocks);

        // Ha be van állítva, a tömörített csomagot töröljük
        if (mDeleteOnFinish) {
            // The archive is deleted whenever this flag is set, even if extraction stopped on an
            // error.
            new File(_zipFile).delete();
        }

        // Set on the UI thread after the optional delete, so isReady reports true only once the
        // archive is already gone.
        mDone = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("TAG", per + "      *************************************");
        mProgress.setProgress(values[0]);
    }
}
