/*
 * Keeps one SQLite database file for the app and hands callers a shared handler through a static
 * singleton. The file is either the main "Database.db" or, in mode 2, a "Database.db.bak" beside
 * it. Construction seeds a missing file from a bundled asset, raw or zipped, then opens it through
 * SQLiteOpenHelper, whose upgrade hook runs numbered migration scripts found under the "sql"
 * assets folder. Static helpers compare the schema counters of the two files and copy the backup
 * over the main file. Wrappers commit an open transaction every TRAN_LIMIT calls, and create and
 * clear methods build or empty feature tables.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHandler";

    /**
     * Passed to SQLiteOpenHelper: a file whose stored user_version is lower triggers onUpgrade,
     * and a version of 0 triggers onCreate. isRecentVersion compares against it, and
     * migrateDatabase writes it after a clean run.
     */
    public static final int DATABASE_VERSION = 11;

    public static final String DATABASE_NAME = "Database.db";

    /**
     * Selects the file: 2 means the ".bak" copy, and any other value means the main file.
     * getInstance replaces the singleton when a different mode is asked for.
     */
    protected int mMode = 0;

    /**
     * Bare file name inside the app's database directory; the copy helpers and open() resolve it
     * with Context.getDatabasePath.
     */
    private String mDBName = DATABASE_NAME;

    /**
     * Static and read only while seeding a missing file, so it must be set before the constructor
     * runs: true picks the zipped asset, false the raw ".jet" asset.
     */
    private static boolean mUsePreinstalledData;

    /**
     * Static, so it holds the context of the most recently built handler; getInstance always
     * passes the application context.
     */
    protected static Context mContext;

    /**
     * The handle every instance method works on; read() and readWrite() may replace it with a new
     * connection to the same path.
     */
    protected SQLiteDatabase db;
    /**
     * Static absolute path of the file chosen by the last constructor, so after a mode switch it
     * points to the new file; copyDb and the reopen helpers read it.
     */
    private static String path;

    /**
     * Reported by isValid; starts true, is cleared by onCreate and is changed by setValid.
     */
    private boolean mValidStructure;
    /**
     * Reported by isUpToDate and returned by updateDbFile; after seeding a main-mode file it is
     * true only when the zipped asset was used.
     */
    private boolean mValidData;
    /**
     * Shared instance returned by getInstance; updateDbFile reaches into it directly, so
     * getInstance must have run before that call.
     */
    private static DatabaseHandler databaseHandler;

    /**
     * Number of counted operations inside one transaction before the wrappers commit and begin a
     * new one.
     */
    public static final int TRAN_LIMIT = 5000;
    /**
     * Counts execInsertUpdateSql, execSQL, rawQuery and update calls made while a transaction is
     * open; all four share it, so mixed calls fill one batch together.
     */
    private int mTranCount = 0;

    /**
     * Byte size of the copy buffers and of the BufferedOutputStream wrapping each asset copy.
     */
    int BUFFER = 8096;

    /**
     * Mode 2 appends ".bak" both to the name given to SQLiteOpenHelper and to mDBName, so the
     * helper and the file copy below address the same file.
     */
    public DatabaseHandler(Context context, int mode) throws Exception {
        super(context, DATABASE_NAME + (mode == 2 ? ".bak" : ""), null, DATABASE_VERSION);
        Log.d(TAG, "DatabaseHandler " + context + " mode: " + mode);

        mContext = context;
        mMode = mode;

        mValidStructure = true;
        mValidData = true;

        File dbFile = null;
        boolean needToCreate = false;

        mDBName = DATABASE_NAME + ((mode == 2) ? ".bak" : "");
        dbFile = context.getDatabasePath(mDBName);
        path = dbFile.getAbsolutePath();

        // Only a missing file is seeded; an existing file is opened as is, whatever its content.
        needToCreate = !new File(path).exists();

        Log.d(TAG, "needToCreate: " + needToCreate);

        try{
            if (needToCreate) {
                // copyDbFromAssets returns 1 after copying the zipped asset and 2 after the raw
                // one, and throws on an I/O failure.
                int result = copyDbFromAssets();

                Log.d(TAG, "result: " + result);

                // there *is* a database, and there is *no* error
                if (result != 0) {
                    if (mode != 2) {
                        mValidStructure = true;
                    }
                } else {
                    mValidData = false;
                }

                // For the main file the data flag follows the asset type. With
                // mUsePreinstalledData false the result is 2, so isUpToDate reports false until
                // setUpToDate(true) is called. A backup file keeps the flags as set above.
                if (mode != 2) {
                    mValidData = result == 1;
                }
            }

            // Opening through the helper is what runs onCreate for a file at version 0, or
            // onUpgrade for one below DATABASE_VERSION, before the handle is stored.
            db = getWritableDatabase();
        }catch(Exception err){
            // A file copied during this failed construction is removed, so the next attempt seeds
            // it again instead of opening a half-written or unopenable copy. A file that already
            // existed is left alone, and the exception still reaches the caller.
            if (needToCreate) {
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
            }

            throw err;
        }


    }

    public boolean isValid() {
        Log.d(TAG, "isValid");
        return mValidStructure;
    }

    public boolean isUpToDate() {
        Log.d(TAG, "isUpToDate " + mValidData);
        return mValidData;
    }

    /**
     * Static switch read by copyDbFromAssets; set it before the first getInstance call that may
     * need to seed the file.
     */
    public static void setUsePreinstalledData(boolean usePreinstalledData) {
        Log.d(TAG, "setUsePreinstalledData: " + usePreinstalledData);
        DatabaseHandler.mUsePreinstalledData = usePreinstalledData;
    }

    /**
     * True only when the open file's user_version equals DATABASE_VERSION; any exception, for
     * example while reopening, yields false.
     */
    public Boolean isRecentVersion(){
        Log.d(TAG, "isRecentVersion");
        try {
            return this.getDb().getVersion() == DATABASE_VERSION;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The first call builds the handler, and a later call with the same mode returns it unchanged,
     * whatever context is passed. For a different mode, any open transaction is ended first, which
     * rolls back its work unless it was marked successful. This is needed because close() leaves a
     * connection that is inside a transaction open.
     */
    public static DatabaseHandler getInstance(Context context, int mode) throws Exception {
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(context.getApplicationContext(), mode);
        } else {
            if (databaseHandler.mMode != mode) {
                if (databaseHandler.getDb().inTransaction()) {
                    databaseHandler.endTransaction();
                }
                databaseHandler.close();
                databaseHandler = new DatabaseHandler(context.getApplicationContext(), mode);
            }
        }

        return databaseHandler;
    }

    /**
     * Shorthand for the main database, mode 1.
     */
    public static DatabaseHandler getInstance(Context context) throws Exception {
        return getInstance(context, 1);
    }

    public static Boolean isSchemaChanged(Context ctx) {
        SQLiteDatabase dbBak = null;
        SQLiteDatabase db = null;
        Cursor cBak = null;
        Cursor c = null;
        int bakSchemaVersion = -1;
        int schemaVersion = -1;

        Boolean isChanged = false;

        try {
            // Opening a missing file read-only throws, which lands in the catch and yields false.
            dbBak = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DATABASE_NAME + ".bak").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);

            cBak = dbBak.rawQuery("PRAGMA schema_version", null);
            try {
                if (cBak != null && cBak.getCount() > 0) {
                    cBak.moveToFirst();

                    bakSchemaVersion = cBak.getInt(cBak.getColumnIndex("schema_version"));
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading the column
                // throws.
                cBak.close();
            }

            c = db.rawQuery("PRAGMA schema_version", null);

            try {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();

                    schemaVersion = c.getInt(c.getColumnIndex("schema_version"));
                }
            } finally {
                c.close();
            }

            // For example, 14 in the backup and 12 in the main file give true; equal counters mean
            // the backup brings no schema change.
            isChanged = bakSchemaVersion != schemaVersion;
        } catch (Exception e) {
            e.printStackTrace();
            isChanged = false;
        } finally {
            if (dbBak != null && dbBak.isOpen()) {
                dbBak.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }


        return isChanged;
    }

    /**
     * Closes the singleton's connection before touching files; without a prior getInstance the
     * NullPointerException is caught and false is returned. The handler reopens its file lazily
     * through getDb afterwards.
     */
    public static Boolean updateDbFile(Context ctx) {
        Log.d(TAG, " >>> updateDbFile called.");
        try {
            File dbFileBak = ctx.getDatabasePath(DATABASE_NAME + ".bak");
            File dbFile = ctx.getDatabasePath(DATABASE_NAME);
            databaseHandler.db.close();

            // With an unchanged schema the backup is discarded, the main file is kept, and the
            // data flag is returned.
            if (!DatabaseHandler.isSchemaChanged(ctx)) {
                if (dbFileBak.exists()) {
                    dbFileBak.delete();
                }
                return databaseHandler.mValidData;
            }

            // With a changed schema the backup is copied over the main file and deleted only when
            // Toolkit.copy reports success; otherwise the backup is kept and false is returned.
            if (Toolkit.copy(dbFileBak, dbFile)) {
                dbFileBak.delete();
                return databaseHandler.mValidData;
            }
        } catch (Exception err) {
            Log.e(TAG, "Error occured in updateDbFile method.");
            err.printStackTrace();

            return false;
        }

        return false;
    }

    /**
     * Moves a database file found directly in the app's data directory into the standard databases
     * directory, but only when the target does not exist yet. True means the copy succeeded and
     * deletion of the source was attempted; any other outcome, including an exception, gives
     * false.
     */
    public static boolean correctDbFile(Context context) {
        try {
            File dbFile = new File(String.format("%s/%s", context.getApplicationInfo().dataDir, DATABASE_NAME));
            File desFile = context.getDatabasePath(DATABASE_NAME);

            if (dbFile.exists() && !desFile.exists()) {
                Log.d(TAG, ">>> correctDbFile called.");
                // The databases directory may not exist yet on a fresh install, so it is created
                // before copying.
                desFile.getParentFile().mkdirs();

                if (Toolkit.copy(dbFile, desFile)) {
                    dbFile.delete();
                    return true;
                }


            }
        } catch (Exception err) {
            Log.e(TAG, "Error occured in correctDbFile method.");
            err.printStackTrace();
        }

        return false;
    }

    /**
     * Reopens a closed handle first, so callers need not check its state before starting a
     * transaction.
     */
    public void beginTransaction() {
        if (!db.isOpen()) {
            open();
        }
        db.beginTransaction();
    }

    /**
     * Overrides the helper's close without calling it, so only the stored handle is closed. A
     * handle inside a transaction stays open, so that transaction can still be ended later.
     */
    @Override
    public void close() {
        if (db != null && db.isOpen() && !db.inTransaction()) {
            db.close();
        }
    }

    /**
     * Writes the first entry of the "db/Database.zip" asset to the database file and returns 1, or
     * returns 0 when the archive has no entry. The destination file is created and emptied before
     * the archive is read.
     */
    private int copyFromZip() throws IOException {
        AssetManager assetManager = mContext.getAssets();

        File desFile = mContext.getDatabasePath(mDBName);
        desFile.getParentFile().mkdirs();

        OutputStream desStream = new FileOutputStream(desFile);

        OutputStream dbTarget = new BufferedOutputStream(desStream, BUFFER);

        // The asset name comes from replacing ".db" in DATABASE_NAME, giving "Database.zip" under
        // the "db" asset folder.
        InputStream assetStream = assetManager.open("db/" + DATABASE_NAME.replace(".db", ".zip"));

        ZipInputStream dbSource = new ZipInputStream(assetStream);

        int fileType = 0;

        ZipEntry entry = dbSource.getNextEntry();

        byte[] buff = new byte[BUFFER];

        if (entry != null) {
            Log.d(TAG, "zipped DB file found...");
            Log.d(TAG, "copy to path: " + desFile.getPath());
            fileType = 1;
            int length;
            // ZipInputStream.read stops at the end of the current entry, so only the first entry's
            // bytes reach the file.
            while ((length = dbSource.read(buff, 0, BUFFER)) != -1) {
                dbTarget.write(buff, 0, length);
            }

            dbTarget.flush();

            dbTarget.close();

            dbSource.closeEntry();

            Log.d(TAG, "Copying DB from assets (ZIP) Done");
        }

        return fileType;
    }

    /**
     * type is the asset path to copy. fileType 1 reads the asset as a zip and copies its first
     * entry, and any other value copies the asset's bytes unchanged. The destination file is
     * truncated on open, so its previous content is replaced.
     */
    private void copyFrom(String type, int fileType) throws IOException {
        Log.d(TAG, "copyFrom: " + type + " " + fileType);
        AssetManager assetManager = mContext.getAssets();

        File desFile = mContext.getDatabasePath(mDBName);
        desFile.getParentFile().mkdirs();
        OutputStream desStream = new FileOutputStream(desFile);
        OutputStream dbTarget = new BufferedOutputStream(desStream, BUFFER);
        InputStream assetStream = assetManager.open(type);


        ZipInputStream dbSourceZip = null;
        ZipEntry entry = null;

        if (fileType == 1) {
            dbSourceZip = new ZipInputStream(assetStream);
            entry = dbSourceZip.getNextEntry();
        }

        InputStream dbSourceJet = null;

        byte[] buff = new byte[BUFFER];

        // Only the first entry is copied; any further entries in the archive are ignored.
        if (fileType == 1 && entry != null) {
            dbSourceJet = null;
            int length;
            while ((length = dbSourceZip.read(buff, 0, BUFFER)) != -1) {
                dbTarget.write(buff, 0, length);
            }
        } else {
            dbSourceJet = assetStream;
            // Set to 2 so the final log names the raw path.
            fileType = 2;
            int length;
            while ((length = dbSourceJet.read(buff, 0, BUFFER)) != -1) {
                dbTarget.write(buff, 0, length);
            }
        }


        // Flushing before close pushes the buffered tail, up to BUFFER bytes, into the file.
        dbTarget.flush();
        dbTarget.close();

        if ((fileType == 1) && (dbSourceZip != null)) {
            dbSourceZip.closeEntry();
        }

        Log.d(TAG, String.format("Copying DB from assets (%s) Done", (fileType == 1) ? "ZIP" : "JET"));
    }

    /**
     * Returns the copied asset type, 1 for zip and 2 for raw, which the constructor uses to set
     * the data flag. An IOException is logged and rethrown so the constructor can delete the
     * partial file.
     */
    private int copyDbFromAssets() throws IOException {
        Log.d(TAG, "copyDbFromAssets");
        int fileType = 0;
        try {

            Log.d(TAG, "Copying DB from assets");

            if (!mUsePreinstalledData) {
                // DATABASE_NAME "Database.db" becomes "db/Database.jet" here and "db/Database.zip"
                // in the other branch.
                copyFrom("db/" + DATABASE_NAME.replace(".db", ".jet"), 2);
                fileType = 2;
            } else {
                copyFrom("db/" + DATABASE_NAME.replace(".db", ".zip"), 1);
                fileType = 1;
            }
        } catch (IOException err) {
            Log.d(TAG, "Copying zipped DB from assets failed.");
            throw err;
        }

        return fileType;
    }

    /**
     * Copies the file at the static path into outFolder as "Database.db", creating the folder if
     * needed. Because path is static, this is the file of the handler built last. A missing source
     * only logs, and any exception is logged without reaching the caller.
     */
    public void copyDb(String outFolder) {
        Log.d(TAG, "copyDb: " + outFolder);
        try {
            Log.d(TAG, String.format("Path:%s", outFolder));
            File file = new File(path);

            if (file.exists()) {
                InputStream dbSource = new FileInputStream(file);

                File folder = new File(outFolder);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                OutputStream dbTarget = new FileOutputStream(Path.combine(outFolder, DATABASE_NAME));

                byte[] buff = new byte[BUFFER];
                int length;
                // Reads up to BUFFER bytes per pass and writes exactly the count read, so a short
                // final block is not padded.
                while ((length = dbSource.read(buff)) != -1) {
                    dbTarget.write(buff, 0, length);
                }

                Log.d(TAG, "DB Copy Done");

                dbTarget.flush();
                dbTarget.close();
                dbSource.close();
            } else {
                Log.d(TAG, "file doesn't exist");
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Ends one transaction level on the stored handle; unless setTransactionSuccessful was called
     * after the matching begin, its changes roll back.
     */
    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Inserts with REPLACE conflict handling, so a row that clashes on a primary or unique key is
     * deleted and the new one is stored. Returns the new row id, or -1 when values is null or the
     * insert fails. Inside a transaction, every TRAN_LIMIT-th counted call commits and begins a
     * new transaction.
     */
    public int execInsertUpdateSql(String table, ContentValues values) {
        long result = -1;
        if (values != null) {
            result = getDb().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (getDb().inTransaction()) {
                // Pre-increment, so the 5000th counted call commits the first 5000 operations and
                // resets the counter. The caller's own endTransaction later ends the freshly begun
                // transaction.
                if (++mTranCount == TRAN_LIMIT) {
                    setTransactionSuccessful();
                    endTransaction();
                    mTranCount = 0;
                    beginTransaction();
                }
            }
        }

        // The row id is narrowed to int, so ids above Integer.MAX_VALUE wrap; for example,
        // 4294967297 becomes 1.
        return Long.valueOf(result).intValue();
    }

    /**
     * Runs one statement through getDb, reopening if needed, and counts it toward the batch commit
     * like the other wrappers.
     */
    public void execSQL(String sql) {
        getDb().execSQL(sql);
        if (getDb().inTransaction()) {
            if (++mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        }
    }

    /**
     * Fills placeholders by text substitution: each '?' in order gets the next argument, quoted
     * and escaped by DatabaseUtils.sqlEscapeString. Surplus arguments are dropped and surplus '?'
     * stay in the text. The result runs on the stored handle without the reopen check of getDb.
     */
    public void executeBatchRawQuery(String sql, String[] selectionArgs) throws SQLException {
        if (selectionArgs != null) {
            int from = 0;
            for (String selectionArg : selectionArgs) {
                int idx = sql.indexOf('?', from);
                if (idx < 0) {
                    break;
                }
                String value = DatabaseUtils.sqlEscapeString(selectionArg);
                sql = sql.substring(0, idx) + value + sql.substring(idx + 1);
                // The search resumes after the inserted value, so a '?' inside it is not replaced.
                // With "INSERT INTO t VALUES(?,?)" and arguments "a?" and "b", the first '?' is at
                // index 21 and "'a?'" is 4 chars long. The search then resumes at 25 and finds the
                // second placeholder at 26, giving "INSERT INTO t VALUES('a?','b')".
                from = idx + value.length();
            }
        }

        executeBatchSql(sql, this.db);
    }

    public void executeBatchSql(String sql) throws SQLException {
        executeBatchSql(sql, getDb());
    }

    /**
     * Splits a script into statements and runs them all in one transaction on the given handle;
     * any failure rolls back every statement of this call, and the exception is rethrown.
     */
    public void executeBatchSql(String sql, SQLiteDatabase db) throws SQLException {
        // Removes block comments and "--" comments up to line end, but only those containing no
        // semicolon; a comment with a semicolon stays and reaches the split below.
        String regex = "(?:/\\*[^;]*?\\*/)|(?:--[^;]*?$)";

        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);

        Matcher matcher = pattern.matcher(sql);

        sql = matcher.replaceAll("");

        // Splits at semicolons followed by an even number of single quotes up to the end, which
        // are the ones outside quoted literals. "INSERT INTO t VALUES('a;b'); DELETE FROM t"
        // splits only at the second semicolon, since the first is followed by one quote. An
        // escaped quote '' adds two and keeps the count even.
        regex = ";(?=([^']*'[^']*')*[^']*$)";
        pattern = Pattern.compile(regex);

        String[] commands = pattern.split(sql);

        // When the caller already holds a transaction, this one nests inside it, as in
        // migrateDatabase and the create and fill routines.
        db.beginTransaction();

        try {
            for (String statement : commands) {

                statement = statement.trim();

                // Pieces containing "BEGIN TRANSACTION" or "COMMIT TRANSACTION" are skipped
                // because this method manages the transaction itself. Empty pieces, such as the
                // one after a trailing semicolon, are skipped too.
                if (!(statement.toUpperCase(Locale.US).contains("BEGIN TRANSACTION") || statement.toUpperCase(Locale.US).contains("COMMIT TRANSACTION") || statement.equalsIgnoreCase(""))) {
                    Log.d(TAG, String.format("SQL statement: %s", statement));
                    db.execSQL(statement);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception err) {
            Log.e(TAG, "error in execBatchSql method");
            err.printStackTrace();
            throw err;
        } finally {
            // Ending without the success mark, as after an exception, rolls back the statements
            // run here.
            db.endTransaction();
        }
    }

    /**
     * Reopens the stored handle if it was closed. The constructor sets it, so it is not null once
     * construction has succeeded.
     */
    public SQLiteDatabase getDb() {
        if (!db.isOpen()) {
            open();

        }
        return db;
    }

    /**
     * Reads the user_version stored in the file, the number SQLiteOpenHelper compares with
     * DATABASE_VERSION.
     */
    protected int getVersion() {
        Log.d(TAG, "getVersion");
        return db.getVersion();
    }

    /**
     * Runs migration scripts in ascending numeric order, each in its own transaction, so a failing
     * script is rolled back and counted while later scripts still run. The version is set to
     * DATABASE_VERSION only when no script failed. An IOException while listing or reading assets
     * stops the run without setting it.
     */
    public void migrateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Migrating database...");
        AssetManager assets = mContext.getAssets();
        int numError = 0;
        try {
            // Only scripts numbered above oldVersion and up to newVersion are chosen: moving from
            // 9 to 11 runs scripts 10 and 11 and skips 9 and 12.
            TreeMap<Integer, String> files = this.processMigrationFiles(assets, "sql", oldVersion, newVersion);
            for (Map.Entry<Integer, String> file : files.entrySet()) {
                Log.d(TAG, String.format("Migration file processing: %s", file.getValue()));

                String sql = Toolkit.toString(assets.open(file.getValue()));

                try {
                    db.beginTransaction();
                    executeBatchSql(sql, db);
                    db.setTransactionSuccessful();
                    Log.d(TAG, String.format("Migration file processed: %s", file.getValue()));
                } catch (Exception err) {
                    Log.e(TAG, "Migration error.");
                    numError++;
                    err.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            // If script 10 fails and script 11 succeeds, numError is 1 and the stored version
            // stays unchanged.
            if (numError == 0) {
                db.setVersion(DATABASE_VERSION);
                Log.d(TAG, String.format("Migration SUCCEEDED."));
            } else {
                Log.d(TAG, String.format("Migration NOT SUCCEEDED."));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates no tables; it only clears both flags, so isValid and isUpToDate report false for a
     * file the helper found at version 0. The helper then records DATABASE_VERSION in the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHandler onCreate");
        mValidStructure = false;
        mValidData = false;
    }

    /**
     * Runs every "create" script found under the "sql" assets in numeric order, each in its own
     * transaction, and returns true only when all of them succeeded. Only SQLException is counted
     * as a failure; other runtime exceptions leave the method.
     */
    private boolean createDatabase(SQLiteDatabase db) {
        Log.d(TAG, String.format("Creating database..."));
        AssetManager assets = mContext.getAssets();
        int numError = 0;
        try {
            TreeMap<Integer, String> files = processCreateFiles(assets, "sql");

            for (Map.Entry<Integer, String> file : files.entrySet()) {
                String sql = Toolkit.toString(assets.open(file.getValue()));

                try {
                    db.beginTransaction();
                    executeBatchSql(sql, db);
                    db.setTransactionSuccessful();
                    Log.d(TAG, String.format("Database create file processed: %s", file.getValue()));
                } catch (SQLException err) {
                    Log.e(TAG, "Database create error.");
                    numError++;
                    err.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            if (numError == 0) {
                Log.d(TAG, String.format("Create database SUCCEEDED."));
                return true;
            }
            Log.d(TAG, String.format("Create database NOT SUCCEEDED."));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Works like createDatabase for "data" scripts, but finding no script at all returns false.
     */
    private boolean fillDatabase(SQLiteDatabase db) {
        Log.d(TAG, String.format("Filling up database..."));
        AssetManager assets = mContext.getAssets();
        int numError = 0;
        try {
            TreeMap<Integer, String> files = processDataFiles(assets, "sql");

            if (files.size() == 0) {
                return false;
            }

            for (Map.Entry<Integer, String> file : files.entrySet()) {
                String sql = Toolkit.toString(assets.open(file.getValue()));

                try {
                    db.beginTransaction();
                    executeBatchSql(sql, db);
                    db.setTransactionSuccessful();
                    Log.d(TAG, String.format("Database data file processed: %s", file.getValue()));
                } catch (SQLException err) {
                    Log.e(TAG, "Database fill error.");
                    numError++;
                    err.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            if (numError == 0) {
                Log.d(TAG, String.format("Filling database SUCCEEDED."));
                return true;
            }
            Log.d(TAG, String.format("Filling database NOT SUCCEEDED."));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, String.format(">>> onUpgrade old:%s new:%s", oldVersion, newVersion));

        if (ApplicationContext.getFWVersion().equalsIgnoreCase("1")
                || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {

            migrateDatabase(db, oldVersion, newVersion);
        }
    }

    /**
     * Fills the static path if it is empty, then reopens in the mode the current handle has: a
     * read-only handle goes through read(), and a writable or missing one through readWrite().
     * Returns this for chaining.
     */
    public DatabaseHandler open() throws SQLException {
        File dbFile = null;

        if (Toolkit.isNullOrEmpty(path)) {
            dbFile = mContext.getDatabasePath(mDBName);
            path = dbFile.getAbsolutePath();
        }

        if (db == null) {
            readWrite();
        } else {
            if (db.isReadOnly()) {
                read();
            } else {
                readWrite();
            }
        }

        return this;
    }

    /**
     * Walks the asset tree from path, depth first; AssetManager.list returns no children for a
     * file, so a leaf ending in ".sql" whose path contains "migrate" is a candidate. Its key is
     * every digit in the whole path run together, so "sql/migrate_10.sql" gives 10 while
     * "sql2/migrate_10.sql" gives 210. Such a path with no digit makes parseInt throw
     * NumberFormatException to the caller.
     */
    private TreeMap<Integer, String> processMigrationFiles(AssetManager assets, String path, int oldVersion, int newVersion) throws IOException {
        Log.d(TAG, "processMigrationFiles");
        TreeMap<Integer, String> map = new TreeMap<>();

        String[] list = assets.list(path);
        if (list == null || list.length == 0) {
            if (path.endsWith(".sql")) {
                if (path.contains("migrate")) {
                    Log.d(TAG, String.format("Migration file found: %s", path));
                    int version = Integer.parseInt(path.replaceAll("[^0-9]", ""));

                    if ((version > newVersion) || (version <= oldVersion)) {
                        Log.d(TAG, String.format("Migration file skipped: %s", path));
                    } else {
                        if (!map.containsKey(version)) {
                            Log.d(TAG, String.format("Migration file added: %s", path, version));
                            map.put(version, path);
                        }
                    }
                }
            }
        }

        for (String filename : list) {
            String subpath = null;

            subpath = Path.combine(path, filename);

            // Each child's results are merged into this level's map through Toolkit.combine; the
            // TreeMap keeps keys in ascending order.
            Toolkit.combine(processMigrationFiles(assets, subpath, oldVersion, newVersion), map);
        }

        return map;
    }

    /**
     * Same walk as processMigrationFiles, keeping ".sql" leaves whose full path contains "create",
     * keyed by the digits of that path, with no version filter.
     */
    private TreeMap<Integer, String> processCreateFiles(AssetManager assets, String path) throws IOException {
        Log.d(TAG, "processCreateFiles");
        TreeMap<Integer, String> map = new TreeMap<>();

        String[] list = assets.list(path);
        if (list == null || list.length == 0) {
            if (path.endsWith(".sql")) {
                if (path.contains("create")) {
                    map.put(Integer.parseInt(path.replaceAll("[^0-9]", "")), path);
                }
            }
        }

        for (String filename : list) {
            String subpath = null;

            subpath = Path.combine(path, filename);

            Toolkit.combine(processCreateFiles(assets, subpath), map);
        }

        return map;
    }

    /**
     * Same walk again, keeping ".sql" leaves whose full path contains "data".
     */
    private TreeMap<Integer, String> processDataFiles(AssetManager assets, String path) throws IOException {
        Log.d(TAG, "processDataFiles");
        TreeMap<Integer, String> map = new TreeMap<>();
        String[] list = assets.list(path);

        if (list == null || list.length == 0) {
            if (path.endsWith(".sql")) {
                if (path.contains("data")) {
                    map.put(Integer.parseInt(path.replaceAll("[^0-9]", "")), path);
                }
            }
        }

        for (String filename : list) {
            String subpath = null;

            subpath = Path.combine(path, filename);

            Toolkit.combine(processDataFiles(assets, subpath), map);
        }

        return map;
    }

    /**
     * The cursor is returned after a possible batch commit. Because queries are counted, a
     * read-heavy loop inside a transaction also triggers commits. The caller must close the
     * cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = getDb().rawQuery(sql, selectionArgs);
        if (getDb().inTransaction()) {
            if (++mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        }
        return cursor;
    }

    /**
     * The flags lack OPEN_READONLY, so the connection opened here is read-write; it differs from
     * readWrite() by skipping localized collators. A connection inside a transaction is replaced
     * only if it is closed, so an active transaction is never dropped.
     */
    private void read() {
        if (db == null) {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } else if (!db.inTransaction()) {
            if (!db.isReadOnly()) {
                if (db.isOpen()) {
                    db.close();
                }
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } else {
            if (!db.isOpen()) {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        }

        Cursor c = db.rawQuery("PRAGMA journal_mode=PERSIST", null);
        c.close();
    }

    /**
     * Opens a connection when none exists or the current one is closed, and keeps an open
     * connection that is inside a transaction. An idle read-only connection is replaced with a
     * writable one, and an open writable connection is kept.
     */
    private void readWrite() {
        if (db == null) {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } else if (!db.isOpen() || db.inTransaction()) {
            if (!db.isOpen()) {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            }
        } else if (db.isReadOnly()) {
            if (db.isOpen()) {
                db.close();
            }
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        Cursor c = db.rawQuery("PRAGMA journal_mode=PERSIST", null);
        c.close();
    }

    /**
     * Marks the current transaction level of the stored handle for commit at its next
     * endTransaction.
     */
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Writes user_version; the next open through SQLiteOpenHelper compares it with
     * DATABASE_VERSION.
     */
    public void setVersion(int databaseVersion) {
        Log.d(TAG,"set version: " + databaseVersion);
        db.setVersion(databaseVersion);
    }

    /**
     * Besides the batch commit, this is the only wrapper that resets the counter when called
     * outside a transaction. A count left over from an earlier transaction therefore cannot
     * shorten the next batch.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = getDb().update(table, values, whereClause, whereArgs);
        if (getDb().inTransaction()) {
            if (++mTranCount == TRAN_LIMIT) {
                setTransactionSuccessful();
                endTransaction();
                mTranCount = 0;
                beginTransaction();
            }
        } else {
            if (mTranCount != 0) {
                mTranCount = 0;
            }
        }
        return result;
    }

    /**
     * Overrides the data flag set by the constructor or onCreate.
     */
    public void setUpToDate(boolean upToDate) {
        Log.d(TAG, "setUpToDate");
        mValidData = upToDate;
    }

    /**
     * Overrides the structure flag reported by isValid.
     */
    public void setValid(boolean valid) {
        Log.d(TAG, "setValid");
        mValidStructure = valid;
    }

    /**
     * Renames the main file to "Database.db.tmp", and renameDBFileFromBack reverses this. Both
     * ignore the result of renameTo and leave any open connection as it is.
     */
    public static void renameDBFileToBack() {
        File dbFile = new File(ApplicationContext.getAppContext().getDatabasePath(DATABASE_NAME).getAbsolutePath());

        dbFile.renameTo(ApplicationContext.getAppContext().getDatabasePath(DATABASE_NAME + ".tmp"));
    }

    public static void renameDBFileFromBack() {
        File dbFile = new File(ApplicationContext.getAppContext().getDatabasePath(DATABASE_NAME + ".tmp").getAbsolutePath());

        dbFile.renameTo(ApplicationContext.getAppContext().getDatabasePath(DATABASE_NAME));
    }

    /**
     * Table creation uses IF NOT EXISTS, so repeated calls leave existing tables and rows
     * untouched. Nothing runs when the handle is null.
     */
    public void createEventsTablesIfNeeded() {
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS eventCategory(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "name text,\r\n" +
                    "slug text\r\n" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS eventToCategory(eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))");
            db.execSQL("CREATE TABLE IF NOT EXISTS eventParams(\r\n" +
                    "eventId integer primary key not null,\r\n" +
                    "type integer,\r\n" +
                    "address text,\r\n" +
                    "locationName text,\r\n" +
                    "locationDescription text,\r\n" +
                    "shortDescription text,\r\n" +
                    "longDescription text,\r\n" +
                    "dateDescription text,\r\n" +
                    "city text,\r\n" +
                    "thumbnail text,\r\n" +
                    "params text,\r\n" +
                    "emails text,\r\n" +
                    "links text,\r\n" +
                    "phones text,\r\n" +
                    "youtubeUrls text,\r\n" +
                    "contributors text,\r\n" +
                    "organizers text,\r\n" +
                    "images text,\r\n" +
                    "parentId text,\r\n" +
                    "parentName text,\r\n" +
                    "locationId integer,\r\n" +
                    "postcode text,\r\n" +
                    "homepageUrl text,\r\n" +
                    "facebookUrl text,\r\n" +
                    "googlePlusUrl text,\r\n" +
                    "twitterUrl text,\r\n" +
                    "pinterestUrl text,\r\n" +
                    "instagramUrl text,\r\n" +
                    "slug text,\r\n" +
                    "highlighted integer,\r\n" +
                    "validFrom integer,\r\n" +
                    "validTo integer,\r\n" +
                    "contestUrl text,\r\n" +
                    "own integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS eventCity (name text, latitude double, longitude double)");
            db.execSQL("CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,name text,description text,PRIMARY KEY(eventId, url))");
            db.execSQL("CREATE TABLE IF NOT EXISTS rss_feed_items(title TEXT, link TEXT, desc TEXT, pub_date DATETIME, img_path TEXT, source TEXT,rss_feed_id INTEGER,PRIMARY KEY(rss_feed_id, title, pub_date));");
            // columns added later; failures (column already exists) are ignored
            try {
                db.execSQL("ALTER TABLE eventImage ADD path text");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                // event_instances is not created here, so this ALTER also fails, and is logged,
                // when that table does not exist.
                db.execSQL("ALTER TABLE event_instances ADD occasions text");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                // Both columns share one try block, so ticketUrl is added only when the
                // facebookEventUrl ALTER succeeds in the same call.
                db.execSQL("ALTER TABLE eventParams ADD facebookEventUrl text");
                db.execSQL("ALTER TABLE eventParams ADD ticketUrl text");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE eventParams ADD label text");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE eventParams ADD longDescriptionHtml text");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE eventParams ADD allDay integer");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE eventParams ADD indefinite integer");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }
        }
    }

    /**
     * Same pattern as the event tables: IF NOT EXISTS creates, then one try per added column, so
     * an already present column only logs an error.
     */
    public void createSightsTablesIfNeeded() {
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS sights(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "lid integer,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "locationId integer,\r\n" +
                    "locationName text,\r\n" +
                    "shortDescription text,\r\n" +
                    "longDescription text,\r\n" +
                    "postCode text,\r\n" +
                    "city text,\r\n" +
                    "address text,\r\n" +
                    "locationDescription text,\r\n" +
                    "latitude real,\r\n" +
                    "longitude real,\r\n" +
                    "thumbnail text,\r\n" +
                    "emails text,\r\n" +
                    "phones text,\r\n" +
                    "additionalUrls text,\r\n" +
                    "googleMapsPlaceId text,\r\n" +
                    "googleMapsUrl text,\r\n" +
                    "fullAccess integer,\r\n" +
                    "params text,\r\n" +
                    "groupName text,\r\n" +
                    "files text,\r\n" +
                    "updated text" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS sightCategory(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "file_id text,\r\n" +
                    "gps_id)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))");
            db.execSQL("CREATE TABLE IF NOT EXISTS sightImage (id number,sightId text,url text,path text,name text,description)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sightCity (name text, latitude double, longitude double)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sight_gadget(\r\n" +
                    "sight_id integer not null,\r\n" +
                    "key text not null,\r\n" +
                    "value text not null,\r\n" +
                    "PRIMARY KEY(sight_id, key))");

            try {
                db.execSQL("ALTER TABLE sights ADD qr_code_label TEXT");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE sights ADD longDescriptionHtml TEXT");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            try {
                db.execSQL("ALTER TABLE sights ADD audioFileUrl TEXT");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }


            try {
                db.execSQL("ALTER TABLE sights ADD regionId INTEGER");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }

            // Created between the column additions; IF NOT EXISTS lets this statement run on every
            // call.
            db.execSQL("CREATE TABLE IF NOT EXISTS region(id integer primary key not null,name text,lang text)");

            try {
                db.execSQL("ALTER TABLE sights ADD connectTours INTEGER");
            } catch (SQLException err) {
                Log.e(TAG, "", err);
            }
        }
    }

    /**
     * Returns at once when no handle exists, then creates the tour tables only where absent.
     */
    public void createTourTablesIfNeeded() {
        if (db == null) return;

        db.execSQL("CREATE TABLE IF NOT EXISTS tour_category (id integer, name text, language text, PRIMARY KEY (id, language))");

        db.execSQL("CREATE TABLE IF NOT EXISTS tour_city (name text, latitude double, longitude double)");

        db.execSQL("CREATE TABLE IF NOT EXISTS tour(\r\n" +
                "id integer primary key not null,\r\n" +
                "lid integer,\r\n" +
                "name text,\r\n" +
                "period text,\r\n" +
                "length real,\r\n" +
                "elevation integer,\r\n" +
                "difficulty integer,\r\n" +
                "has_audio_guide integer,\r\n" +
                "free integer,\r\n" +
                "net_price real,\r\n" +
                "gross_price real,\r\n" +
                "vat integer,\r\n" +
                "lang text,\r\n" +
                "sight_id integer,\r\n" +
                "thematics_id integer,\r\n" +
                "region_id integer,\r\n" +
                "location_id integer,\r\n" +
                "location_name text,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "postCode text,\r\n" +
                "country text,\r\n" +
                "city text,\r\n" +
                "address text,\r\n" +
                "location_description text,\r\n" +
                "latitude real,\r\n" +
                "longitude real,\r\n" +
                "thumbnail text,\r\n" +
                "google_maps_api_place_id text,\r\n" +
                "google_maps_url text,\r\n" +
                "category text,\r\n" +
                "params text,\r\n" +
                "t_group text,\r\n" +
                "updated_at text,\r\n" +
                "zip_file text,\r\n" +
                "zip_file_size number,\r\n" +
                "has_update integer,\r\n" +
                "map_type integer,\r\n" +
                "map_view integer,\r\n" +
                "map_file_url text,\r\n" +
                "map_file_size integer,\r\n" +
                "files text,\r\n" +
                "emails text,\r\n" +
                "phones text,\r\n" +
                "additional_urls text,\r\n" +
                "galleries text,\r\n" +
                "links text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tour_item(\r\n" +
                "id integer primary key not null,\r\n" +
                "tour_id integer,\r\n" +
                "type_id integer,\r\n" +
                "sight_id integer,\r\n" +
                "name text,\r\n" +
                "lang text,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "params text,\r\n" +
                "shape_type integer,\r\n" +
                "t_order integer,\r\n" +
                "latitude real,\r\n" +
                "longitude real,\r\n" +
                "galleries text,\r\n" +
                "files text,\r\n" +
                "center_x number,\r\n" +
                "center_y number,\r\n" +
                "radius number,\r\n" +
                "coordinates text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tour_item_gadget(\r\n" +
                "tour_item_id integer not null,\r\n" +
                "key text not null,\r\n" +
                "value text not null,\r\n" +
                "lang text not null,\r\n" +
                "PRIMARY KEY (key, value, lang))");

        try {
            // The CREATE above already declares has_update, so on a freshly created table this
            // ALTER fails and is logged. It adds the column only to tour tables made before that
            // column existed.
            db.execSQL("ALTER TABLE tour ADD has_update integer DEFAULT 0");
        } catch (SQLException err) {
            Log.e(TAG, "", err);
        }

        try {
            db.execSQL("ALTER TABLE tour_item ADD audio_file text");
        } catch (SQLException err) {
            Log.e(TAG, "", err);
        }
    }

    /**
     * Creates the offer tables only when absent; existing rows are not touched.
     */
    public void createOfferTablesIfNeeded() {
        if (db == null) return;

        db.execSQL("CREATE TABLE IF NOT EXISTS offer(\r\n" +
                "id integer primary key not null,\r\n" +
                "lid integer,\r\n" +
                "name text,\r\n" +
                "date_from text,\r\n" +
                "date_to text,\r\n" +
                "lang text,\r\n" +
                "sight_id integer,\r\n" +
                "program_id integer,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "postCode text,\r\n" +
                "country text,\r\n" +
                "city text,\r\n" +
                "address text,\r\n" +
                "location_description text,\r\n" +
                "latitude real,\r\n" +
                "longitude real,\r\n" +
                "thumbnail text,\r\n" +
                "google_maps_api_place_id text,\r\n" +
                "google_maps_url text,\r\n" +
                "params text,\r\n" +
                "o_group text,\r\n" +
                "updated_at text,\r\n" +
                "categories text,\r\n" +
                "emails text,\r\n" +
                "phones text,\r\n" +
                "additional_urls text,\r\n" +
                "galleries text,\r\n" +
                "files text,\r\n" +
                "links text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS offer_category (id integer, name text, lang text, PRIMARY KEY (id, lang))");
        db.execSQL("CREATE TABLE IF NOT EXISTS offer_to_category(offer_id number, category_id number, PRIMARY KEY(offer_id, category_id))");
    }

    /**
     * Creates the national value tables only when absent; national_value_store holds nothing but
     * unique names.
     */
    public void createNationalValueTablesIfNeeded() {
        if (db == null) return;

        db.execSQL("CREATE TABLE IF NOT EXISTS national_value(\r\n" +
                "id integer primary key not null,\r\n" +
                "lid integer,\r\n" +
                "name text,\r\n" +
                "language text,\r\n" +
                "type integer,\r\n" +
                "sight_id integer,\r\n" +
                "category_id integer,\r\n" +
                "decree text,\r\n" +
                "database text,\r\n" +
                "database_url text,\r\n" +
                "reason text,\r\n" +
                "source text,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "postCode text,\r\n" +
                "country text,\r\n" +
                "city text,\r\n" +
                "address text,\r\n" +
                "location_description text,\r\n" +
                "latitude real,\r\n" +
                "longitude real,\r\n" +
                "thumbnail text,\r\n" +
                "params text,\r\n" +
                "nv_group text,\r\n" +
                "updated_at text,\r\n" +
                "urls text,\r\n" +
                "galleries text,\r\n" +
                "links text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS national_value_category(\r\n" +
                "id integer not null,\r\n" +
                "name text,\r\n" +
                "language text, PRIMARY KEY (id, language))");

        db.execSQL("CREATE TABLE IF NOT EXISTS national_value_store(\r\n" +
                "name text primary key not null)");
    }

    /**
     * Creates the game tables only when absent. task_to_item is keyed on item and level together,
     * so one item can carry a different task per level.
     */
    public void createGameTablesIfNeeded() {
        if (db == null) return;

        db.execSQL("CREATE TABLE IF NOT EXISTS game(\r\n" +
                "id integer primary key not null,\r\n" +
                "lid integer,\r\n" +
                "name text,\r\n" +
                "lang text,\r\n" +
                "save_results integer,\r\n" +
                "map_type integer,\r\n" +
                "map_view integer,\r\n" +
                "map_file text,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "long_description_html text,\r\n" +
                "game_description text,\r\n" +
                "country text,\r\n" +
                "city text,\r\n" +
                "qr_code integer,\r\n" +
                "thumbnail text,\r\n" +
                "params text,\r\n" +
                "g_group text,\r\n" +
                "updated_at text,\r\n" +
                "map_file_url text,\r\n" +
                "full_access integer,\r\n" +
                "zip_file text,\r\n" +
                "zip_file_size number,\r\n" +
                "has_update integer,\r\n" +
                "galleries text,\r\n" +
                "levels text,\r\n" +
                "links text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS game_item(\r\n" +
                "id integer primary key not null,\r\n" +
                "game_id integer,\r\n" +
                "type_id integer,\r\n" +
                "sort_order integer,\r\n" +
                "name text,\r\n" +
                "short_description text,\r\n" +
                "long_description text,\r\n" +
                "long_description_html text,\r\n" +
                "latitude real,\r\n" +
                "longitude real,\r\n" +
                "shape_type integer,\r\n" +
                "qr_code text,\r\n" +
                "params text,\r\n" +
                "coordinates text,\r\n" +
                "galleries text,\r\n" +
                "task_to_levels text)");

        db.execSQL("CREATE TABLE IF NOT EXISTS game_task(\r\n" +
                "id integer,\r\n" +
                "type_id integer,\r\n" +
                "time integer,\r\n" +
                "score integer,\r\n" +
                "task_items text, PRIMARY KEY(id))"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS task_to_item (" +
                "task_id integer," +
                "item_id integer," +
                "level_id integer," +
                "PRIMARY KEY(item_id,level_id))"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS game_type(\r\n" +
                "id integer primary key not null,\r\n" +
                "name text,\r\n" +
                "description text)");
    }

    /**
     * Creates the organizers table only when absent, as long as a handle exists.
     */
    public void createOrganizerTablesIfNeeded() {
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS organizers(id integer primary key not null,\r\n" +
                    "lid integer,\r\n" +
                    "name text,\r\n" +
                    "language text,\r\n" +
                    "shortDescription text,\r\n" +
                    "longDescription text,\r\n" +
                    "longDescriptionHtml text,\r\n" +
                    "postcode text,\r\n" +
                    "city text,\r\n" +
                    "address text,\r\n" +
                    "latitude real,\r\n" +
                    "longitude real,\r\n" +
                    "thumbnail text,\r\n" +
                    "emails text,\r\n" +
                    "phones text,\r\n" +
                    "additionalUrls text,\r\n" +
                    "groupName text,\r\n" +
                    "updatedAt text,\r\n" +
                    "params text" +
                    ")");
            db.execSQL("ALTER TABLE organizers ADD galleries text;");
        }
    }

    /**
     * Creates stamp_entry when absent, then tries to add a non-null type column whose default
     * fills existing rows. Any exception, including one for a column that is already present, is
     * logged.
     */
    public void createStampTablesIfNeeded() {
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS stamp_entry(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "object_id integer not null,\r\n" +
                    "object_type text not null,\r\n" +
                    "created_at text not null,\r\n" +
                    "race_id integer not null,\r\n" +
                    "race_stop_number integer,\r\n" +
                    "tour_id integer)");

            Log.e(TAG, "Sikala CREATE_TABLE");

            try {
                db.execSQL("ALTER TABLE stamp_entry ADD type text not null default \"gps_stamp\"");
                Log.e(TAG, "Sikala ADD_TYPE_COLUMN");
            } catch (Exception e) {
                Log.e(TAG, "Sikala", e);
            }
        }
    }

    /**
     * Works on the mode-1 singleton from getInstance rather than on this handler's own connection.
     * If the singleton is currently in mode 2, this call closes it and builds a main-mode handler,
     * so the tables land in "Database.db". Every exception is caught and printed.
     */
    public void createMakaszTablesIfNeeded(){
        try {
            SQLiteDatabase myDB = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb();
            if(myDB!=null){
                myDB.execSQL("CREATE TABLE IF NOT EXISTS manufacturer(\r\n" +
                             "id integer primary key not null,\r\n" +
                             "name text,\r\n" +
                             "short_description text,\r\n" +
                             "description text,\r\n" +
                             "phone text,\r\n" +
                             "email text,\r\n" +
                             "website_url text,\r\n" +
                             "webshop_url text,\r\n" +
                             "facebook_url text,\r\n" +
                             "order_url text,\r\n" +
                             "manufacturer_url text,\r\n" +
                             "status integer,\r\n" +
                             "image_url text,\r\n" +
                             "for_logged_users integer,\r\n" +
                             "discount_rate text,\r\n" +
                             "countrywide integer,\r\n" +
                             "zipcode text,\r\n" +
                             "city text,\r\n" +
                             "address text,\r\n" +
                             "featured integer,\r\n" +
                             "card_ids text,\r\n" +
                             "category_ids text)"
                );

                myDB.execSQL("CREATE TABLE IF NOT EXISTS store(\r\n" +
                             "id integer primary key not null,\r\n" +
                             "manufacturer_id integer,\r\n" +
                             "name text,\r\n" +
                             "zipcode text,\r\n" +
                             "city text,\r\n" +
                             "address text,\r\n" +
                             "email text,\r\n" +
                             "phone text,\r\n" +
                             "longitude number,\r\n" +
                             "latitude number,\r\n" +
                             "image_url text)"
                );

                myDB.execSQL("CREATE TABLE IF NOT EXISTS manufacturer_category(\r\n" +
                             "id integer primary key not null,\r\n" +
                             "name text,\r\n" +
                             "description text,\r\n" +
                             "image_url text,\r\n" +
                             "parent_id integer)"
                );

                myDB.execSQL("CREATE TABLE IF NOT EXISTS manufacturer_to_category(\r\n" +
                             "manufacturer_id integer,\r\n" +
                             "category_id integer)"
                );

                myDB.execSQL("CREATE TABLE IF NOT EXISTS product(\r\n"+
                             "id integer primary key not null,\r\n"+
                             "category_id integer,\r\n"+
                             "manufacturer_id integer,\r\n"+
                             "name text,\r\n"+
                             "description text,\r\n"+
                             "status integer,\r\n"+
                             "discount_rate text,\r\n"+
                             "regular_price text,\r\n"+
                             "Makasz_price text,\r\n"+
                             "image_url text,\r\n"+
                             "for_logged_users integer,\r\n"+
                             "orderable integer,\r\n"+
                             "product_page_url text,\r\n"+
                             "countrywide integer,\r\n"+
                             "accepted_cards text)"
                );

            }
        } catch (SQLException err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Deletes every row of the event tables, each statement on its own unless the caller holds a
     * transaction. A missing table makes execSQL throw, and the remaining deletes are skipped.
     */
    public void clearEventTables() {
        if (db != null) {
            db.execSQL("DELETE FROM eventCategory");
            db.execSQL("DELETE FROM eventToCategory");
            db.execSQL("DELETE FROM eventParams");
            db.execSQL("DELETE FROM eventCity");
            db.execSQL("DELETE FROM eventImage");
            db.execSQL("DELETE FROM events");
            db.execSQL("DELETE FROM event_instances");
        }
    }

    /**
     * Deletes all rows of the sight tables with the same rules as clearEventTables; nothing runs
     * without a handle.
     */
    public void clearSightTables() {
        if (db != null) {
            db.execSQL("DELETE from sightCategory");
            db.execSQL("DELETE FROM sightToCategory");
            db.execSQL("DELETE FROM sightImage");
            db.execSQL("DELETE from sights");
            db.execSQL("DELETE FROM sightCity");
        }
    }

    /**
     * Deletes all rows of the tour, tour item, category and city tables.
     */
    public void clearTourTables() {
        if (db != null) {
            db.execSQL("DELETE FROM tour_category");
            db.execSQL("DELETE FROM tour_city");
            db.execSQL("DELETE from tour");
            db.execSQL("DELETE from tour_item");
        }
    }

    /**
     * Deletes all rows of the offer and offer category tables.
     */
    public void clearOfferTables() {
        if (db != null) {
            db.execSQL("DELETE from offer");
            db.execSQL("DELETE FROM offer_category");
        }
    }

    /**
     * Deletes all rows of the national value tables, including the stored names.
     */
    public void clearNationalValueTables() {
        if (db != null) {
            db.execSQL("DELETE from national_value");
            db.execSQL("DELETE from national_value_category");
            db.execSQL("DELETE from national_value_store");
        }
    }

    /**
     * Like createMakaszTablesIfNeeded, this goes through getInstance with mode 1, so it empties
     * the main file's tables and may replace a mode-2 singleton. Exceptions are only printed.
     */
    private void clearMakaszTables(){
        try {
            SQLiteDatabase myDB = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb();

            if(myDB!=null){
                myDB.execSQL("DELETE from manufacturer_category");
                myDB.execSQL("DELETE from manufacturer");
                myDB.execSQL("DELETE from manufacturer_to_category");
                myDB.execSQL("DELETE from store");
                myDB.execSQL("DELETE from product");
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }
}
