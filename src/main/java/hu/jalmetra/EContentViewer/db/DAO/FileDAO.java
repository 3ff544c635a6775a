/*
 * Reads and writes rows of the "file" table, where each row links a file id to a project, content,
 * language, path and downloaded flag, and maps them to and from Files beans. The lookups share one
 * pattern: collect positional parameters in SQL order, log the statement, open the DatabaseHandler
 * singleton, run the query, and turn the first row into a Files object through
 * Toolkit.convertToContentValues and initWithContentValues. Most methods catch every exception,
 * log it, and fall back to null, false, 0 or an empty collection. updateFiles and replacePath
 * rewrite the package placeholder at the start of stored paths into the app's real path;
 * updateFiles also marks files already on disk as downloaded. The category methods join
 * content_to_category or gps_categories and return path maps keyed by category id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Inherits insertOrUpdate, getContext and mDBMode from DAOBase, since none of them is declared in
 * this class.
 */
public class FileDAO extends DAOBase<Files> {
    private final static String TAG = "FileDAO";
    /**
     * Built on the first getInstance call and returned unchanged by every later call.
     */
    private static FileDAO instance;

    /**
     * Keeps only the application context, so the shared instance does not hold on to an Activity;
     * the context passed to any later call is ignored.
     */
    public static FileDAO getInstance(Context context) {
        if (instance == null) {
            instance = new FileDAO(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also build separate instances. Most queries here
     * build on mTableName, but replacePath and the join queries write the table name "file"
     * directly.
     */
    public FileDAO(Context context) {
        super(context);
        this.mTableName = "file";
    }

    /**
     * Returns true when at least one row matches all three keys and false when none does. Example:
     * (12, 3, "en") is true only if some row has file_id 12, project_id 3 and lang "en". Any
     * exception is logged and also gives false.
     */
    public Boolean checkIfExist(int fileId, int projectId, String lang) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(fileId));
        params.add(Integer.toString(projectId));
        params.add(lang);

        // SELECT 1 returns a constant for each match, so only the row count matters and no column
        // data is read.
        String sql = "SELECT 1 FROM " + mTableName + " WHERE file_id=? AND project_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        Cursor cursor = null;
        try {
            DatabaseHandler dbhelper = DatabaseHandler.getInstance(getContext());
            DatabaseHandler db = dbhelper.open();
            // The parameters are added in the order file_id, project_id, lang, which must match
            // the order of the three placeholders.
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        } finally {
            // Closes the cursor on the exception path too, because the returns inside the try are
            // not reached there.
            if (cursor != null) cursor.close();
        }
        return false;
    }

    @Override
    public Boolean checkIfExist(int id) {
        return null;
    }

    /**
     * Deletes every row with the given file_id across all projects and languages. The result is
     * true even when no row matched, because the row count from delete is not checked; it is false
     * only when an exception is thrown. The SQL string built here is only logged.
     */
    @Override
    public Boolean delete(int id) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(id));

        String sql = "DELETE FROM " + mTableName + " WHERE file_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            DatabaseHandler dbhelper = DatabaseHandler.getInstance(getContext());
            SQLiteDatabase db = dbhelper.open().getDb();
            db.delete(mTableName, "file_id=?", new String[]{Integer.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues(Files file) {
        ContentValues values = new ContentValues();
        values.put("project_id", file.getProjectId());
        values.put("file_id", file.getFileId());
        values.put("path", file.getPath());
        values.put("lang", file.getLang());
        values.put("content_id", file.getContentId());
        values.put("downloaded", file.getDownloaded());
        return values;
    }

    @Override
    public Files initWithContentValues(ContentValues values) {
        Files file = new Files();
        file.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
        file.setFileId(ContentValuesHelper.getAsInteger(values, "file_id", 0));
        file.setPath(ContentValuesHelper.getAsString(values, "path", ""));
        file.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        file.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
        file.setDownloaded(ContentValuesHelper.getAsInteger(values, "downloaded", 0));
        return file;
    }

    @Override
    public Files selectById(int id) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(id));

        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=?";
        Files item = null;
        Cursor cursor = null;
        DatabaseHandler dbhelper = null;
        try {
            dbhelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbhelper.rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                // A fresh cursor sits before the first row, so it must be moved before the row can
                // be read.
                cursor.moveToFirst();
                // Copies the cursor's current row into ContentValues, which initWithContentValues
                // then turns into the bean.
                ContentValues values = Toolkit.convertToContentValues(cursor);
                item = initWithContentValues(values);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbhelper != null) {
                dbhelper.close();
            }
        }
        return item;
    }

    /**
     * Looks up the row for a file id, content id and language. Returns null when nothing matches
     * or an exception is caught.
     */
    public Files selectByPriKey(int fileId, int contentId, String lang) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(fileId));
        params.add(Integer.toString(contentId));
        params.add(lang);
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            Files file = null;
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                file = initWithContentValues(values);
            }
            cursor.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * Same lookup without the language filter. When the content has the file in several languages,
     * the row returned is the first one SQLite yields.
     */
    public Files selectByPriKey(int fileId, int contentId) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(fileId));
        params.add(Integer.toString(contentId));
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND content_id=?;";
        // Logs only the SQL text, without the bound parameter values.
        Log.d(TAG, sql);
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            Files file = null;
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                file = initWithContentValues(values);
            }
            cursor.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /***
     * Visszaadja egy adott projekthez tartozó fájl adatait
     *
     * @param fileId    Fájl azonosítója
     * @param projectId Tálaztott projekt azonosítója
     * @return {@link Files}
     */
    public Files selectByProject(int fileId, int projectId) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(fileId));
        params.add(Integer.toString(projectId));
        // Filters on file id and project only, so the row may be in any language. Returns null
        // when none matches or on error.
        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND project_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            Files file = null;
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                file = initWithContentValues(values);
            }
            cursor.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * Returns the first row for the file id in the given language, or null when none exists or the
     * query throws.
     */
    public Files selectByIdAndLang(int fileId, String lang) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(fileId));
        params.add(lang);

        String sql = "SELECT * FROM " + mTableName + " WHERE file_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            Files file = null;
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues values = Toolkit.convertToContentValues(cursor);
                file = initWithContentValues(values);
            }
            cursor.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * Loads every row of the table into memory, in the order SQLite returns them. An empty table
     * skips the loop and gives an empty list, and an exception also gives a new empty list, so
     * callers never receive null.
     */
    public ArrayList<Files> selectAllFile() {
        ArrayList<Files> list = new ArrayList<>();
        String sql = "SELECT * FROM " + mTableName;
        Log.d(TAG, sql);
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The cursor steps forward after each row until isAfterLast; with 3 rows the body
                // runs 3 times.
                while (!cursor.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    Files file = initWithContentValues(values);
                    list.add(file);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        return new ArrayList<>();
    }

    /***
     * Frissíti egy fájl adatait
     *
     * @param path  A frissített fájl elérési útja
     * @param value Az új érték
     * @return Az érintett sorok száma
     */
    public int setDownloadedWherePath(String path, int value) {
        ContentValues values = new ContentValues();
        values.put("downloaded", value);
        String sql = "UPDATE " + mTableName + " SET downloaded=? WHERE path=?";
        Log.d(TAG, "UPDATE " + mTableName + " SET downloaded=" + value + " WHERE path=" + path);
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            // Updates every row whose path equals the given string exactly, in any project or
            // language. The return value is the number of rows changed, so 0 means either no match
            // or a caught exception.
            return db.update(mTableName, values, "path=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        return 0;
    }

    /***
     * Visszadja, hogy egy adott projekthez létezik-e számunkra ismeretlen fájl. Ha létezik akkor hamis, ha nem akkor igaz.
     *
     * @param projectId Tálaztott projekt azonosítója
     * @param lang      Tálaztott nyelv
     * @return Igaz vagy hamis
     */
    public Boolean soundFilesExistsByParams(int projectId, String lang) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(projectId));
        params.add(lang);
        // The third placeholder binds downloaded to 0, selecting files not marked as downloaded.
        params.add("0");
        // LIKE '%mp3%' matches "mp3" anywhere in the path, and SQLite's default LIKE ignores ASCII
        // case, so ".MP3" also matches.
        String sql = "SELECT * FROM " + mTableName + " WHERE project_id=? AND lang=? AND downloaded=? AND path LIKE '%mp3%'";
        Log.d(TAG, "SELECT * FROM " + mTableName + " WHERE project_id=" + projectId + " AND lang=" + lang + " AND downloaded=0 AND path LIKE '%mp3%'");

        Cursor cursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            Log.d(TAG, cursor.getCount() + " ");
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Logs only the first matching path, even when several files are still missing.
                Log.d(TAG, "File not exist: " + cursor.getString(cursor.getColumnIndex("path")));
                cursor.close();
                return false;
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /***
     * Lecseréli a fájlok elérési útjában a csomag helyőrzőt, és letöltöttnek jelöli a már létező fájlokat
     */
    public void updateFiles() {
        DatabaseHandler dbhelper = null;
        try {
            dbhelper = DatabaseHandler.getInstance(getContext(), mDBMode).open();
            dbhelper.beginTransaction();
            ArrayList<Files> list = selectAllFile();
            // The same placeholder prefix that replacePath rewrites with a single SQL UPDATE.
            String replaceString = "@ANDROID_PACKAGE_PATH@/www/res";
            for (Files item : list) {
                // The prefix must be followed by "/" to be replaced. Example:
                // "@ANDROID_PACKAGE_PATH@/www/res/img/a.png" becomes the app path followed by
                // "/img/a.png".
                if (item.getPath().contains(replaceString + "/")) {
                    item.setPath(item.getPath().replaceAll(replaceString, ApplicationContext.getAppPath()));
                }
                File file = new File(item.getPath().replaceAll("file://", ""));
                if (file.exists()) {
                    // The flag is only ever raised to 1 here. A file not found on disk keeps
                    // whatever downloaded value it already had.
                    item.setDownloaded(1);
                }
                // Every row is written back, whether or not its path or flag changed.
                insertOrUpdate(item);
            }

            dbhelper.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (dbhelper != null) {
                dbhelper.endTransaction();
            }
        }
    }

    /***
     * Visszadja egy adott tartalomhoz tartozó fájl elérési útját
     *
     * @param contentId Tartalom azonosítója
     * @return Fájl Elérési útja
     */
    public String getPathByContentId(int contentId) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(contentId));

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        Cursor cursor = null;
        DatabaseHandler dbHelper = null;
        try {
            String path = null;
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

    /***
     * Lecseréli a fájlok elérési útjában a csomag helyőrzőt az alkalmazás elérési útjára
     */
    public void replacePath() {
        long startTime = System.currentTimeMillis();
        // The app path is joined into the SQL text rather than bound as a parameter. SQLite's
        // replace() replaces every occurrence in a path. Unlike updateFiles, this does not require
        // "/" after the prefix.
        String sql = "UPDATE file SET path = replace( path, '@ANDROID_PACKAGE_PATH@/www/res', '" + ApplicationContext.getAppPath() + "' ) " +
                "WHERE path LIKE '%@ANDROID_PACKAGE_PATH@/www/res%';";
        Log.d(TAG, sql);
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            DatabaseHandler db = dbHelper.open();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        Log.d(TAG, "ms: " + (System.currentTimeMillis() - startTime));
    }

    /***
     * Visszadja egy adott tartalomhoz tartozó gpx fájl elérési útját
     *
     * @param contentId Tartalom azonosítója
     * @return Gpx fájl elérési útja
     */
    public String getGpxByContentId(int contentId) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(contentId));

        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND path LIKE '%gpx%';";
        Log.d(TAG, "SELECT * FROM " + mTableName + " WHERE content_id=" + contentId + " AND path LIKE '%gpx%'");
        Cursor cursor = null;
        DatabaseHandler dbHelper = null;
        try {
            String path = null;
            dbHelper = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            cursor = dbHelper.rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return null;
    }

    /***
     * Visszaadja egy adott térképes kategóriához tartozó fájl elérési útját
     *
     * @param categoryId Térképes kategória azonosítója
     * @param lang       Tálaztott nyelv
     * @return Fájl Elérési útja {@link String}
     */
    public String selectPathByGpsCategoryId(int categoryId, String lang) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(categoryId));
        params.add(lang);
        String path = new String();

        String q = "SELECT file.path FROM file INNER JOIN gps_categories ON gps_categories.icon=file.file_id" +
                " WHERE gps_categories.gps_category_id=? AND gps_categories.lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(q, params));

        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(q, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Column 0 is file.path, the only column selected.
                path = cursor.getString(0);
                return path;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /***
     * Visszaadja egy adott tartalomkategóriához tartozó fájl elérési útját
     *
     * @param categoryId Tartalomkategória azonosítója
     * @param lang       Tálaztott nyelv
     * @return Fájl Elérési útja {@link String}
     */
    public String selectPathByContentCategoryId(int categoryId, String lang) {
        ArrayList<String> params = new ArrayList<>();
        params.add(Integer.toString(categoryId));
        params.add(lang);

        String path = new String();
        String q = "SELECT DISTINCT file.path FROM file, content_to_category WHERE file.content_id = content_to_category.content AND content_to_category.category = ? AND file.lang = ?;";
        Log.d(TAG, Toolkit.getSqlForLogging(q, params));

        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(q, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                path = cursor.getString(0);
                return path;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /***
     * Visszaadja egy adott tartalomkategóriákhoz tartozó fájl elérési útját
     *
     * @param lang        Tálaztott nyelv
     * @param categoryIds Tartalomkategóriák tömbje
     * @return Kategória azonosító szerinti fájl elérési utak
     */
    public Hashtable<Integer, String> selectPathByContentCategoryIds(String lang, ArrayList<Integer> categoryIds) {
        ArrayList<String> params = new ArrayList<>();
        params.add(lang);
        // An empty list gets -1 appended so the placeholder string is never empty; without it,
        // substring(0, -1) on "" would throw. The -1 is added to the caller's own list.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }
        for (Integer id : categoryIds) {
            params.add(Integer.toString(id));
        }
        // For ids [3, 7] this gives "?,?,", trimmed to "?,?", with params ["lang", "3", "7"] in
        // placeholder order.
        String s = Toolkit.repeatString("?,", categoryIds.size());
        String qMarks = s.substring(0, s.length() - 1);
        Hashtable<Integer, String> results = new Hashtable<>();
        String sql = "SELECT DISTINCT content_to_category.category, file.path FROM file " +
                "INNER JOIN content_to_category ON file.content_id = content_to_category.content " +
                "WHERE file.lang = ? AND content_to_category.category IN (%s)";
        // Only "?" marks are formatted into the SQL, so the ids are still bound as parameters.
        sql = String.format(sql, qMarks);
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reads the column by name, so the key comes from content_to_category.category
                    // whatever its position in the result.
                    Integer keyName = cursor.getInt(cursor.getColumnIndex("category"));
                    Log.d(TAG, "categoryId " + keyName);
                    String value = cursor.getString(cursor.getColumnIndex("path"));
                    Log.d(TAG, "path " + value);
                    results.put(keyName, value);
                    cursor.moveToNext();
                }
                return results;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /***
     * Visszaadja egy adott csoporthoz tartozó kategóriák fájl elérési útját
     *
     * @param lang          Tálaztott nyelv
     * @param categoryGroup Kategória csoport azonosítója
     * @return Kategória azonosító szerinti fájl elérési utak
     */
    public Hashtable<Integer, String> selectPathByCategoryGroup(String lang, int categoryGroup) {
        ArrayList<String> params = new ArrayList<>();
        params.add(lang);
        params.add(Integer.toString(categoryGroup));
        Hashtable<Integer, String> results = new Hashtable<>();
        String sql = "SELECT DISTINCT content_to_category.category, file.path FROM file " +
                "INNER JOIN content_to_category ON file.content_id = content_to_category.content " +
                "WHERE file.lang = ? AND content_to_category.category IN (" +
                " SELECT content_category.id FROM content_category" +
                " WHERE content_category.category_group = ?" +
                ")";
        Cursor cursor = null;
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Integer keyName = cursor.getInt(cursor.getColumnIndex("category"));
                    Log.d(TAG, "categoryId " + keyName);
                    String value = cursor.getString(cursor.getColumnIndex("path"));
                    Log.d(TAG, "path " + value);
                    results.put(keyName, value);
                    cursor.moveToNext();
                }
                return results;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Same approach as selectPathByContentCategoryIds, but files are reached through
     * gps_categories.icon = file.file_id and keyed by gps_category_id. The language filter applies
     * to file.lang here, whereas selectPathByGpsCategoryId filters on gps_categories.lang.
     */
    public Hashtable<Integer, String> selectPathByGpsCategoryIds(String lang, ArrayList<Integer> categoryIds) {
        ArrayList<String> params = new ArrayList<>();
        params.add(lang);
        // Appends -1 to an empty list for the same reason as in selectPathByContentCategoryIds,
        // again changing the caller's list.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }
        for (Integer id : categoryIds) {
            params.add(Integer.toString(id));
        }
        String s = Toolkit.repeatString("?,", categoryIds.size());
        String qMarks = s.substring(0, s.length() - 1);
        Hashtable<Integer, String> results = new Hashtable<>();
        String sql = "SELECT DISTINCT gps_categories.gps_category_id, file.path FROM file " +
                "INNER JOIN gps_categories ON file.file_id = gps_categories.icon " +
                "WHERE file.lang = ? AND gps_categories.gps_category_id IN (%s)";
        sql = String.format(sql, qMarks);
        Cursor cursor = null;
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Integer keyName = cursor.getInt(cursor.getColumnIndex("gps_category_id"));
                    String value = cursor.getString(cursor.getColumnIndex("path"));
                    results.put(keyName, value);
                    cursor.moveToNext();
                }
                return results;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns the table's row count from the single count(*) row, or 0 when the query throws.
     */
    public int count() {
        String sql = "SELECT count(*) FROM " + mTableName;
        Log.d(TAG, sql);
        Cursor cursor = null;
        DatabaseHandler dbHelper = null;
        try {
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) dbHelper.close();
        }
        return 0;
    }

    /**
     * Inserts each model with CONFLICT_REPLACE, so SQLite deletes any row that conflicts on a
     * unique key and stores the new one in its place. This method begins no transaction of its
     * own.
     */
    public void insertAll(List<Files> models) {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
            int progressCounter = 1;
            for (Files files : models) {
                dbHandler.getDb().insertWithOnConflict(mTableName, null, getContentValues(files), SQLiteDatabase.CONFLICT_REPLACE);
                // Progress is reported after each insert, counting 1, 2, … n. An exception stops
                // the remaining inserts and leaves the earlier ones stored.
                Conn.sendProgress(progressCounter++);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Removes every row but keeps the table. Errors are logged and swallowed.
     */
    public void clear() {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            String sql = "DELETE FROM " + mTableName;
            dbHandler.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
