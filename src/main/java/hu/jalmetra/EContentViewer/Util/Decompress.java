package hu.jalmetra.EContentViewer.Util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Kicsomagol egy zip fájlt a célkönyvtárba, a hívó szálán
 */
public class Decompress {
    private String _zipFile;
    private String _location;
    private static final String TAG = "Decompress";
    /**
     * 32768 bytes are read from the zip stream into the shared buffer per call.
     */
    private static final int CHUNK_SIZE = 0x8000;
    private boolean mDeleteOnFinish;
    /**
     * Entry name -> absolute path the entry is written to instead of under _location.
     */
    private Map<String, String> mExceptions = new HashMap<String, String>();
    /**
     * The buffer is shared by all entries, so one instance must not unzip on two threads at once.
     */
    byte[] _fileIOBuffer = new byte[CHUNK_SIZE];
    private int per = 0;
    /**
     * totalSize and per are never reset, so a second unzip adds to the previous counts.
     */
    int totalSize = 0;

    public Decompress(String zipFile, String location, boolean deleteOnFinish) {
        _zipFile = zipFile;
        _location = location;

        // With an empty name the combined path is _location itself, so only the parent folders of
        // the target directory are created here.
        _dirChecker("");

        mDeleteOnFinish = deleteOnFinish;
    }

    /**
     * A megadott bejegyzést a célkönyvtár helyett a megadott helyre írja. A név a bejegyzés teljes
     * neve, vagy a gyökérkönyvtár (getRoot) nélküli neve.
     *
     * @param entryName a bejegyzés neve
     * @param targetPath a cél abszolút útvonala
     */
    public void addexception(String entryName, String targetPath) {
        // A later call for the same entry name replaces the earlier target.
        mExceptions.put(entryName, targetPath);
    }

    /**
     * Visszaadja az archívum egyetlen legfelső könyvtárának nevét
     *
     * @return a gyökérkönyvtár neve, vagy "", ha a bejegyzések nem egyetlen könyvtár alatt vannak
     */
    public String getRoot() throws IOException {
        String root = null;
        ZipFile zipfile = new ZipFile(_zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Example: "app/a.txt" and "app/b/" give "app"; adding "x.txt" or "other/c" gives
                // "".
                int slash = name.indexOf('/');
                // An entry at the top level means there is no single root folder.
                if (slash <= 0 || (root != null && !root.equals(name.substring(0, slash)))) {
                    return "";
                }
                root = name.substring(0, slash);
            }
        } finally {
            zipfile.close();
        }
        // An archive with no entries also gives "".
        return root == null ? "" : root;
    }

    /**
     * Kicsomagolja az archívumot, és ha be van állítva, törli
     */
    public void doWork() throws IOException {
        unzip();
        Log.i(TAG, "Completed. Total size: " + totalSize);

        // Ha be van állítva, a tömörített csomagot töröljük
        if (mDeleteOnFinish) {
            // The zip is deleted only after unzip returns without throwing. The result of delete
            // is not checked.
            new File(_zipFile).delete();
        }
    }

    /**
     * Called after each file entry is written, with the count of files written so far.
     */
    protected void onFileUnzipped(int count) {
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
        // An entry that resolves to the folder itself also counts as inside.
        return target.equals(base) || target.getPath().startsWith(basePath);
    }

    /**
     * Returns the path an exception redirects the entry to, or null.
     */
    private String _exceptionPath(String name, String root) {
        String path = mExceptions.get(name);
        // The full entry name is tried first. Example: with root "app", the exception "cfg.xml"
        // also matches the entry "app/cfg.xml".
        if (path == null && !root.isEmpty() && name.startsWith(root + "/")) {
            path = mExceptions.get(name.substring(root.length() + 1));
        }
        return path;
    }

    /**
     * A kicsomagolást végzi
     * 
     * @return a kitömörített csomag mérete
     */
    int unzip() throws IOException {
        // The root is needed only to match exceptions; reading it opens the zip once more before
        // streaming.
        String root = mExceptions.isEmpty() ? "" : getRoot();
        ZipEntry ze = null;
        FileInputStream instream = new FileInputStream(_zipFile);
        ZipInputStream zis = new ZipInputStream(instream);
        try {
            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // Directory entries are never redirected. A redirected file skips the location
                // check, its folders are not created, and it is written to its exception path as
                // given.
                String target = ze.isDirectory() ? null : _exceptionPath(ze.getName(), root);
                if (target == null) {
                    // Entries that resolve outside _location are skipped without being written.
                    if (!_isInsideLocation(ze.getName())) {
                        Log.w(TAG, "Skipping entry outside target folder: " + ze.getName());
                        // closeEntry skips the rest of this entry's data before the next one is
                        // read.
                        zis.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                        continue;
                    }
                    _dirChecker(ze.getName());
                    target = Path.combine(_location, ze.getName());
                }

                Log.d("TAG", "************************************" + per + "      *************************************");

                // per counts only files that are written, not directories or skipped entries.
                per++;
                onFileUnzipped(per);

                // An existing file at the target path is overwritten.
                FileOutputStream fout = new FileOutputStream(target);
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
        } finally {
            zis.close();
        }
        return totalSize;
    }
}
