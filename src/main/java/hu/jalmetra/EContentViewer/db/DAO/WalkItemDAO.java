/*
 * Stores and reads walk items in the walk_item SQLite table through one shared DAO instance.
 * getContentValues and initWithContentValues map a WalkItem bean to and from a row keyed by column
 * name. Each query turns its cursor rows into ContentValues through Toolkit and then into beans.
 * The query methods open the database handler, build a list, and close the cursor and handler in
 * finally. Errors are logged and swallowed, so callers get an empty or partly filled list, not an
 * exception. insertAll writes rows with replace-on-conflict and reports a running count through
 * Conn, and clear deletes every row.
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
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class WalkItemDAO extends DAOBase<WalkItem> {

    public static final String TAG = "WalkItemDAO";
    /**
     * Set only by getInstance; objects made with the public constructor are separate from this
     * cached one.
     */
    private static WalkItemDAO instance = null;

    public static WalkItemDAO getInstance(Context ctx) {
        if (instance == null)
            instance = new WalkItemDAO(ctx.getApplicationContext());
        return instance;
    }

    public WalkItemDAO(Context pContext) {
        super(pContext);
        // Table name used by the queries, inserts and clear; selectAll writes the same name as a
        // literal.
        mTableName = "walk_item";
    }

    @Override
    public ContentValues getContentValues(WalkItem obj) {
        // Keys match the column names that initWithContentValues reads back, so the two methods
        // must change together.
        ContentValues mContentValue = new ContentValues();
        mContentValue.put("walk_item_id", obj.getWalk_item_id());
        mContentValue.put("lang", obj.getLang());
        mContentValue.put("project_id", obj.getProject_id());
        mContentValue.put("content_id", obj.getContent_id());
        mContentValue.put("gps_category_id", obj.getGps_category_id());
        mContentValue.put("title", obj.getTitle());
        mContentValue.put("description", obj.getDescription());
        mContentValue.put("url", obj.getUrl());
        mContentValue.put("gps_lat", obj.getGps_lat());
        mContentValue.put("gps_lng", obj.getGps_lng());
        mContentValue.put("weight", obj.getWeight());
        return mContentValue;
    }

    @Override
    public WalkItem selectById(int id) {
        return null;
    }

    @Override
    public WalkItem initWithContentValues(ContentValues cv) {
        WalkItem obj_ = new WalkItem();
        // The fallbacks passed here are 0 for ids and weight, an empty string for text, and 0.0
        // for coordinates.
        obj_.setWalk_item_id(ContentValuesHelper.getAsInteger(cv, "walk_item_id", 0));
        obj_.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
        obj_.setProject_id(ContentValuesHelper.getAsInteger(cv, "project_id", 0));
        obj_.setContent_id(ContentValuesHelper.getAsInteger(cv, "content_id", 0));
        obj_.setGps_category_id(ContentValuesHelper.getAsInteger(cv, "gps_category_id", 0));
        obj_.setTitle(ContentValuesHelper.getAsString(cv, "title", ""));
        obj_.setDescription(ContentValuesHelper.getAsString(cv, "description", ""));
        obj_.setUrl(ContentValuesHelper.getAsString(cv, "url", ""));
        obj_.setGps_lat(ContentValuesHelper.getAsDouble(cv, "gps_lat", 0.0));
        obj_.setGps_lng(ContentValuesHelper.getAsDouble(cv, "gps_lng", 0.0));
        obj_.setWeight(ContentValuesHelper.getAsInteger(cv, "weight", 0));
        return obj_;
    }

    public ArrayList<WalkItem> selectAll() {
        ArrayList<WalkItem> modifItemList = new ArrayList<>();
        DatabaseHandler mDb = null;
        Cursor mCursor = null;
        try {
            mDb = DatabaseHandler.getInstance(getContext()).open();
            String sql = "SELECT * FROM " + "walk_item";
            mCursor = mDb.rawQuery(sql, null);
            // An empty result skips the loop, and the method returns an empty list.
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    // Each row goes through ContentValues, so it uses the same column mapping as
                    // initWithContentValues.
                    WalkItem obj_ = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    modifItemList.add(obj_);
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A failure, even partway through the loop, is only logged, and rows read before it
            // stay in the returned list.
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            // Closing in finally releases the cursor and handler on both the success and the
            // failure path.
            if (mCursor != null)
                mCursor.close();
            if (mDb != null)
                mDb.close();
        }
        return modifItemList;
    }

    public ArrayList<WalkItem> selectByContentId(int contentId, int projectId, String language) {
        ArrayList<String> argList = new ArrayList<>();
        argList.add(Integer.toString(contentId));
        argList.add(Integer.toString(projectId));
        argList.add(language);
        ArrayList<WalkItem> modifItemList = new ArrayList<>();
        // Rows come back sorted by weight, lowest first. Arguments bind in argList order, so the
        // three adds above must stay as content_id, project_id, lang. For contentId 5, projectId 2
        // and "en" the bound values are "5", "2", "en".
        String sql = "SELECT * FROM " + mTableName + " WHERE content_id=? AND project_id=? AND lang=? ORDER BY weight";
        // Logs the statement together with its arguments for debugging; the query itself still
        // binds them as parameters.
        Log.d(TAG, Toolkit.getSqlForLogging(sql, argList));
        Cursor mCursor = null;
        DatabaseHandler mDb = null;
        try {
            mDb = DatabaseHandler.getInstance(getContext()).open();
            mCursor = mDb.rawQuery(sql, argList.toArray(new String[argList.size()]));
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    WalkItem obj_ = initWithContentValues(Toolkit.convertToContentValues(mCursor));
                    modifItemList.add(obj_);
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WalkItemDAO", String.valueOf(e.getMessage()));
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (mDb != null)
                mDb.close();
        }
        return modifItemList;
    }

    /**
     * Returns the distinct GPS category ids of the given content in the given language.
     */
    public ArrayList<Integer> selectGpsCategoryIds(int contentId, String language) {
        ArrayList<String> argList = new ArrayList<>();
        argList.add(Integer.toString(contentId));
        argList.add(language);
        ArrayList<Integer> modifItemList = new ArrayList<>();
        // DISTINCT returns one row per category id; with no ORDER BY, the order is whatever SQLite
        // returns.
        String sql = "SELECT DISTINCT gps_category_id FROM " + mTableName + " where content_id=? AND lang=?;";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, argList));
        Cursor mCursor = null;
        DatabaseHandler mDb = null;
        try {
            mDb = DatabaseHandler.getInstance(getContext()).open();
            mCursor = mDb.rawQuery(sql, argList.toArray(new String[argList.size()]));
            if (mCursor != null && mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    // Column 0 is the only selected column, the category id.
                    modifItemList.add(mCursor.getInt(0));
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WalkItemDAO", String.valueOf(e.getMessage()));
        } finally {
            if (mCursor != null)
                mCursor.close();
            if (mDb != null)
                mDb.close();
        }
        return modifItemList;
    }

    public void insertAll(List<WalkItem> objList_) {
        try {
            // Starts at 1, so a three-item list reports 1, 2, 3: the number of rows written so
            // far.
            int num = 1;
            DatabaseHandler mDb = DatabaseHandler.getInstance(getContext());
            for (WalkItem obj_ : objList_) {
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique key and
                // inserts the new one, so re-importing the same items updates them rather than
                // failing.
                mDb.getDb().insertWithOnConflict(mTableName, null, getContentValues((obj_)), SQLiteDatabase.CONFLICT_REPLACE);
                Conn.sendProgress(num++);
            }
        } catch (Exception e) {
            // An exception ends the loop; rows already written stay in the table.
            Log.e(TAG, "", e);
        }
    }

    public void clear() {
        try {
            DatabaseHandler mDb = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            // Removes every row, whatever its project, content or language.
            mDb.execSQL("DELETE FROM " + mTableName);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
