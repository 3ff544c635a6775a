/*
 * Reads and writes key/value parameters scoped by a content id in the page_param table. A row is
 * looked up by content id plus key, or by content id plus value, and mapped to a PageParam through
 * initWithContentValues, with missing columns defaulting to an empty string or zero. The getInt,
 * getIntArray and safeGetInt helpers parse the raw text returned by selectValueByKey into numbers.
 * Query methods open the shared DatabaseHandler, log or print exceptions instead of throwing, and
 * return null when nothing is found. The KEY_ constants name the keys callers pass in.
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
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class PageParamDAO extends DAOBase<PageParam> {
    public static final String TAG = "PageParamDAO";
    /**
     * Known parameter keys. These strings are compared against the key column, so renaming one
     * stops lookups from matching rows stored under the old text.
     */
    public static final String KEY_HEADER_ID = "set_header";
    public static final String KEY_CONTENT_LIST_PAGE = "content_list_page";
    public static final String KEY_CONTENT_FULL_PAGE = "content_full_page";
    public static final String KEY_CONTENT_FULL_PAGE_SIGHT = "content_full_page_sight";
    public static final String KEY_CONTENT_FULL_PAGE_EVENT = "content_full_page_event";
    public static final String KEY_CONTENT_FULL_PAGE_TOUR = "content_full_page_tour";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CONTENT_LIST_ITEM_PAGE = "content_list_item_page";
    public static final String KEY_CONTENT_ITEM_LIST_ITEM_PAGE = "content_item_list_item_page";
    public static final String KEY_CONTENT_LIST_ITEM_PAGE_SIGHT = "content_list_item_page_sight";
    public static final String KEY_CONTENT_LIST_ITEM_PAGE_EVENT = "content_list_item_page_event";
    public static final String KEY_CONTENT_LIST_ITEM_PAGE_TOUR = "content_list_item_page_tour";
    public static final String KEY_CONTENT_ITEM_FULL_PAGE = "content_item_full_page";
    public static final String KEY_TOWN_NAME = "town_name";
    public static final String KEY_CONTENT_CATEGORIES = "content_categories";
    public static final String KEY_GPX_FILE_ID = "gpx_file_id";
    public static final String KEY_RSS_FEED_IDS = "rss_feed_ids";
    public static final String KEY_MAP_MY_POSITION_ENABLED = "map_myposition_enabled";

    private static PageParamDAO instance;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an Activity. Later calls return the same instance whatever argument they pass.
     */
    public static PageParamDAO getInstance(Context context) {
        if (instance == null) {
            instance = new PageParamDAO(context.getApplicationContext());
        }
        return instance;
    }

    public PageParamDAO(Context context) {
        super(context);
        mTableName = "page_param";
    }

    @Override
    public ContentValues getContentValues(PageParam param) {
        ContentValues content = new ContentValues();
        content.put("key", param.getKey());
        content.put("value", param.getValue());
        content.put("content_id", param.getContentId());
        return content;
    }


    @Override
    public PageParam initWithContentValues(ContentValues content) {
        PageParam param = new PageParam();
        param.setKey(ContentValuesHelper.getAsString(content, "key", ""));
        param.setValue(ContentValuesHelper.getAsString(content,"value", ""));
        param.setContentId(ContentValuesHelper.getAsInteger(content, "content_id", 0));
        return param;
    }


    @Override
    public PageParam selectById(int id) {
        return null;
    }

    /**
     * Returns the first row matching both content id and key, or null when none matches or the
     * query fails. The SQL and its arguments are logged at debug level, and both the cursor and
     * the handler are closed afterwards.
     */
    public PageParam selectByKey(int contentId, String key) {
        PageParam param = null;

        ArrayList<String> argList = new ArrayList<String>();
        argList.add(contentId + "");
        argList.add(key);
        String sql = "SELECT * FROM " + mTableName + " WHERE " +
                "content_id=? AND " +
                "key=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, argList));

        Cursor cursor = null;
        DatabaseHandler databaseHandler = null;
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, argList.toArray(new String[argList.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                param = initWithContentValues(contentValues);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return param;
    }

    /**
     * Returns only the raw text of the value column for the first match, or null when no row
     * matches or the query fails.
     */
    public String selectValueByKey(int contentId, String key) {
        String value = null;
        String sql = "SELECT value FROM " + mTableName + " WHERE " +
                "content_id = ? AND " +
                "key = ?";

        Cursor cursor = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();

            cursor = databaseHandler.rawQuery(sql, new String[]{Integer.toString(contentId), key});

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }


    /**
     * Integer.parseInt throws NumberFormatException both for a missing row (a null value) and for
     * non-numeric text such as "abc".
     */
    public int getInt(int contentId, String key) throws NumberFormatException {
        return Integer.parseInt(selectValueByKey(contentId, key));
    }


    /**
     * Parses a comma-separated value: "3,7,12" becomes {3, 7, 12}, and a missing row gives an
     * empty array. No trimming is done, so entries with spaces such as "3, 7", or an empty stored
     * string, throw NumberFormatException.
     */
    public int[] getIntArray(int contentId, String key) throws NumberFormatException {
        String value = selectValueByKey(contentId, key);

        if (value == null) {
            return new int[0];
        }
        String[] stringValues = value.split(",");
        int[] intValues = new int[stringValues.length];
        for (int i = 0; i < stringValues.length; i++) {
            intValues[i] = Integer.parseInt(stringValues[i]);
        }
        return intValues;
    }


    /**
     * Any failure, whether a missing row or unparsable text, yields defaultValue; for example, a
     * stored "abc" with default 5 returns 5.
     */
    public int safeGetInt(int contentId, String key, int defaultValue) {
        try {
            return getInt(contentId, key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Finds a row by content id and value. If nothing matches, the query is repeated with the
     * current content language from ApplicationContext substituted for the value. Errors are
     * printed rather than logged, and null is returned when neither query matches.
     */
    public PageParam selectByValue(int contentId, String value) {
        PageParam param = null;

        ArrayList<String> argList = new ArrayList<>();
        argList.add(contentId + "");
        argList.add(value);
        String sql = "SELECT * FROM " + mTableName + " WHERE " +
                "content_id=? AND " +
                "value=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, argList));

        Cursor cursor = null;
        DatabaseHandler databaseHandler = null;
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(sql, argList.toArray(new String[argList.size()]));
            // No match: retry with the current content language as the value
            if (cursor == null || cursor.getCount() == 0) {
                // Index 1 holds the value argument, while index 0 stays the content id.
                argList.set(1, ApplicationContext.getContentLang());
                // The first cursor is closed before being replaced, because the finally block only
                // closes the last one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = databaseHandler.rawQuery(sql, argList.toArray(new String[argList.size()]));
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                param = initWithContentValues(contentValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return param;
    }

    /**
     * Maps every row to a PageParam. Returns null, not an empty list, when the table is empty or
     * the query fails.
     */
    public ArrayList<PageParam> selectAll() {
        ArrayList<PageParam> list = null;
        String query = "SELECT * FROM " + mTableName;
        DatabaseHandler dbh = null;
        Cursor cursor = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, null);
            if (cursor != null && cursor.getCount() != 0) {
                list = new ArrayList<PageParam>();
                while (cursor.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                    PageParam param = initWithContentValues(contentValues);
                    list.add(param);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbh != null) {
                dbh.close();
            }
        }
        return list;
    }

    /**
     * Inserts each param with CONFLICT_REPLACE, so a row that clashes with an existing unique or
     * primary key replaces it. There is no transaction: an exception stops the loop, earlier rows
     * stay written, and the error is only logged.
     */
    public void insertAll(List<PageParam> params) {
        try {
            final DatabaseHandler db = DatabaseHandler.getInstance(getContext());

            for (PageParam param : params) {
                db.getDb().insertWithOnConflict(mTableName, null, getContentValues(param), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
