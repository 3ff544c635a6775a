/*
 * Stores and reads key/value project parameters in the "project_param" table through the shared
 * DatabaseHandler, with getContentValues and initWithContentValues converting between rows and
 * ProjectParam beans. Each lookup opens the handler, runs a parameterized query, converts matching
 * rows and closes the cursor and handler in its finally block; on an exception it returns its
 * initial value (null, or an empty list for menu items). Menu entries are rows whose keys follow a
 * fixed pattern, and their values are split into icon, title and params fields. insertAll writes
 * through the handler's database object and reports progress after each row.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ProjectParamDAO extends DAOBase<ProjectParam> {

    public static final String TAG = "ProjectParamDAO";

    public static final String KEY_CONTENT_FULL_PAGE_RSSITEM = "content_full_page_rss_item";
    public static final String KEY_CONTENT_FULL_PAGE_SIGHT = "content_full_page_sight";
    public static final String KEY_CONTENT_FULL_PAGE_TOUR = "content_full_page_tour";
    public static final String KEY_CONTENT_FULL_PAGE_EVENT = "content_full_page_event";
    public static final String KEY_CONTENT_FULL_PAGE_OFFER = "content_full_page_offer";
    public static final String KEY_QR_TOUR_ITEM_PAGE = "qr_tour_item_page";
    public static final String KEY_QR_SIGHT_PAGE = "qr_sight_page";
    public static final String KEY_CATEGORY_FILE_PAIRS = "category_file_pairs";

    /**
     * Created on the first getInstance call and reused afterwards; the constructor is public, so
     * other instances can still be made directly.
     */
    private static ProjectParamDAO ourInstance;

    public static ProjectParamDAO getInstance(Context context) {
        if (ourInstance == null) {
            // The application context is cached rather than the caller's, so the shared DAO does
            // not hold on to a short-lived context.
            ourInstance = new ProjectParamDAO(context.getApplicationContext());
        }
        return ourInstance;
    }

    public ProjectParamDAO(Context context) {
        super(context);
        // Every query below builds its SQL from this table name.
        this.mTableName = "project_param";
    }

    @Override
    public ProjectParam selectById(int fav_id) {
        return null;
    }

    @Override
    public ContentValues getContentValues(ProjectParam param) {
        // The "key" and "value" column names must match those read back in initWithContentValues
        // and used in the WHERE clauses below.
        ContentValues cv = new ContentValues();
        cv.put("key", param.getKey());
        cv.put("value", param.getValue());
        return cv;
    }

    @Override
    public ProjectParam initWithContentValues(ContentValues cv) {
        ProjectParam projectParam = new ProjectParam();
        // Missing columns fall back to an empty string, so a bean built here never carries a null
        // key or value.
        projectParam.setKey(ContentValuesHelper.getAsString(cv, "key", ""));
        projectParam.setValue(ContentValuesHelper.getAsString(cv, "value", ""));
        return projectParam;
    }

    /**
     * Returns the row whose key column equals the argument, or null when nothing matches or the
     * query throws.
     */
    public ProjectParam selectByKey(String key) {
        ProjectParam ret = null;
        Cursor c = null;
        DatabaseHandler dbh = null;
        ArrayList<String> bindParams = new ArrayList<>();
        bindParams.add(key);
        String sqlString = "SELECT * FROM " + mTableName + " WHERE key=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sqlString, bindParams));
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            c = dbh.rawQuery(sqlString, bindParams.toArray(new String[bindParams.size()]));
            if (null != c) {
                if (c.getCount() != 0) {
                    // If several rows share the key, only the first one the cursor returns is
                    // used.
                    c.moveToFirst();
                    ret = initWithContentValues(Toolkit.convertToContentValues(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) c.close();
            if (null != dbh) dbh.close();
        }
        return ret;
    }

    /**
     * Despite the parameter name, the argument is matched against the value column.
     */
    public ProjectParam selectByValue(String key) {
        ProjectParam ret = null;
        Cursor c = null;
        DatabaseHandler dbh = null;
        ArrayList<String> bindParams = new ArrayList<>();
        bindParams.add(key);
        String sqlString = "SELECT * FROM " + mTableName + " WHERE value=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sqlString, bindParams));
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            c = dbh.rawQuery(sqlString, bindParams.toArray(new String[bindParams.size()]));
            // When nothing matches, the query is retried with the current content language as the
            // value; the first cursor is closed before it is replaced.
            if (null == c || (null != c && c.getCount() == 0)) {
                bindParams.set(0, ApplicationContext.getContentLang());
                if (null != c) c.close();
                c = dbh.rawQuery(sqlString, bindParams.toArray(new String[bindParams.size()]));
            }
            if (null != c) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    ret = initWithContentValues(Toolkit.convertToContentValues(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) c.close();
            if (null != dbh) dbh.close();
        }
        return ret;
    }

    /**
     * Returns null rather than an empty list when the table has no rows or the query fails.
     */
    public ArrayList<ProjectParam> selectAll() {
        ArrayList<ProjectParam> ret = null;
        Cursor c = null;
        DatabaseHandler dbh = null;
        String sqlString = "SELECT * FROM " + mTableName;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            c = dbh.rawQuery(sqlString, null);
            if (null != c) {
                if (c.getCount() != 0) {
                    ret = new ArrayList<>();
                    // A fresh cursor sits before the first row, so moveToNext visits every row,
                    // starting with the first.
                    while (c.moveToNext()) {
                        ret.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) c.close();
            if (null != dbh) dbh.close();
        }
        return ret;
    }

    /**
     * Each item is inserted with CONFLICT_REPLACE, so a row that breaks a table constraint
     * replaces the existing row instead of failing; an exception ends the loop but keeps rows
     * already written.
     */
    public void insertAll(List<ProjectParam> list) {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext());
            int progress = 1;
            for (ProjectParam item : list) {
                dbh.getDb().insertWithOnConflict(mTableName, null, getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
                // Progress is sent after each insert as 1, 2, 3 and so on, up to the list size.
                Conn.sendProgress(progress++);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Deletes every row in the table; failures are only logged.
     */
    public void clear() {
        try {
            String sql = "DELETE FROM " + mTableName;
            DatabaseHandler dbh = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            dbh.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public boolean hasMenuItems(String menuName) {
        Cursor cursor = null;
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            // matches keys of the form "menu_items_??_<menuName>", '/' escapes the literal underscores
            String[] args = new String[]{"menu/_items/___/_" + menuName};
            // EXISTS always yields one row holding 1 or 0; with menuName "main" the pattern
            // matches a key such as "menu_items_en_main".
            cursor = dbh.rawQuery("SELECT EXISTS(SELECT 1 FROM " + mTableName + " WHERE key LIKE ? ESCAPE '/')", args);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 1) {
                    // Returning from inside try still runs the finally block, so the cursor and
                    // handler are closed.
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "", ex);
        } finally {
            if (null != cursor) cursor.close();
            if (null != dbh) dbh.close();
        }
        return false;
    }

    public List<MenuItem> getMenuItems(String menuName) {
        List<MenuItem> ret = new ArrayList<>();
        Cursor cursor = null;
        DatabaseHandler dbh = null;
        // menu item values are stored as "iconId{#}title{#}params"
        final String delimiter = "\\{#\\}";
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            String[] args = new String[]{"menu/_items/___/_" + menuName};
            // ORDER BY key fixes the order of the returned list by key.
            cursor = dbh.rawQuery("SELECT value FROM " + mTableName + " WHERE key LIKE ? ESCAPE '/' ORDER BY key", args);
            if (null != cursor && cursor.getCount() > 0) {
                String value;
                while (cursor.moveToNext()) {
                    value = cursor.getString(0);
                    // For example "home{#}Start{#}x" yields ["home", "Start", "x"]; split drops
                    // trailing empty strings, so "home{#}Start{#}" yields only two parts.
                    String[] itemValues = value.split(delimiter);
                    // Rows with fewer than three parts are skipped, and any parts after the third
                    // are ignored.
                    if (itemValues.length >= 3) {
                        MenuItem item = new MenuItem();
                        item.setIconId(itemValues[0]);
                        item.setTitle(itemValues[1]);
                        item.setParams(itemValues[2]);
                        ret.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        } finally {
            if (null != cursor) cursor.close();
            if (null != dbh) dbh.close();
        }
        return ret;
    }

    public int getInt(String key) {
        ProjectParam param = selectByKey(key);
        // The key must exist and hold a decimal integer; otherwise selectByKey returns null and
        // this line throws NullPointerException, or parseInt throws NumberFormatException.
        return Integer.parseInt(param.getValue());
    }
}
