/*
 * Maps rows of content_dynamic_items, with columns content, category, category_default and
 * category_optional, to ContentDynamicItems beans through a lazily created shared DAO. Queries
 * bind their arguments, are logged through Toolkit and run on the shared DatabaseHandler, and each
 * finally block closes its cursor. The Boolean checks answer false when no row matches or a query
 * throws, and the list methods return empty lists in those cases. selectById runs no query and
 * returns null.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentDynamicItems;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentDynamicItemsDAO extends DAOBase<ContentDynamicItems>{
    public static final String TAG = "ContentDynamicItemsDAO";
    private static ContentDynamicItemsDAO instance;

    public static ContentDynamicItemsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDynamicItemsDAO(context.getApplicationContext());
        }
        return instance;
    }

    public ContentDynamicItemsDAO(Context context) {
        super(context);
        mTableName = "content_dynamic_items";
    }

    @Override
    public ContentValues getContentValues(ContentDynamicItems instance) {
        ContentValues values = new ContentValues();
        values.put("content", instance.getContent());
        values.put("category", instance.getCategory());
        values.put("category_default", instance.getCategory_default());
        values.put("category_optional", instance.getCategory_optional());
        return values;
    }

    @Override
    public ContentDynamicItems initWithContentValues(ContentValues values) {
        ContentDynamicItems item = new ContentDynamicItems();

        // Each column read passes 0 as the fallback for a missing value.
        item.setContent(ContentValuesHelper.getAsInteger(values, "content", 0));
        item.setCategory(ContentValuesHelper.getAsInteger(values, "category", 0));
        item.setCategory_default(ContentValuesHelper.getAsInteger(values, "category_default", 0));
        item.setCategory_optional(ContentValuesHelper.getAsInteger(values, "category_optional", 0));

        return item;
    }

    @Override
    public ContentDynamicItems selectById(int id) {
        return null;
    }

    /**
     * True when the content has at least one linked category whose content_category row has lang
     * equal to the second argument. GROUP BY collapses repeated categories but does not change
     * whether any row exists.
     */
    public Boolean checkCategory(int content, String category){
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content));
        args.add(category);
        Boolean res = false;
        String sql_query = "SELECT * FROM "+mTableName+" AS cdi JOIN content_category AS cc ON cc.id=cdi.category WHERE (cdi.content=? AND cc.lang=?) GROUP BY cdi.category";
        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));
        Cursor c = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            // Any row count above zero gives true; an exception thrown before res is set leaves it
            // false.
            if(c.getCount()>0){
                c.close();
                res = true;
            }else{
                res = false;
            }
        }catch (Exception e) {
            // e.getMessage() can be null, so it goes through String.valueOf before Log.e.
            Log.e(ContentDynamicItemsDAO.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return res;
    }
    /**
     * Reads category_default for one content and category pair. Only a stored 1 gives true, so 0,
     * 2 or no row all give false.
     */
    public Boolean isDefault(int content_id, int category_id){
        Boolean res = false;
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        args.add(Integer.toString(category_id));
        String sql_query = "SELECT category_default FROM "+mTableName+" WHERE content=? AND category=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));
        Cursor c = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                // Column 0 is category_default, the only column selected; if the pair appears more
                // than once, only the first row counts.
                int category_default = c.getInt(0);
                // Returning from inside try still runs the finally block, so the cursor is closed.
                if(category_default==1)
                    return true;
                else
                    return false;
            }
        }catch (Exception e) {
            Log.e(ContentDynamicItemsDAO.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Same check as isDefault but on category_optional: a stored 1 gives true, and any other
     * value, no row or an exception gives false.
     */
    public Boolean isOptional(int content_id, int category_id){
        Boolean res = false;
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        args.add(Integer.toString(category_id));
        String sql_query = "SELECT category_optional FROM "+mTableName+" WHERE content=? AND category=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));
        Cursor c = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                int category_optional = c.getInt(0);
                if(category_optional==1)
                    return true;
                else
                    return false;
            }
        }catch (Exception e) {
            Log.e(ContentDynamicItemsDAO.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return res;
    }


    /**
     * Collects every row for the content id in the order the database returns them, since the
     * query has no ORDER BY.
     */
    public ArrayList<ContentDynamicItems> selectAllByContentId(int content_id){
        ArrayList<ContentDynamicItems> result = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        Cursor c = null;
        String sql_query = "SELECT * FROM "+mTableName+" WHERE content=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));

        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));

            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.e(ContentDynamicItemsDAO.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns only the category ids of rows with category_default=1. For example, rows (content 5,
     * category 3, default 1) and (content 5, category 4, default 0) give [3] for content 5.
     */
    public ArrayList<Integer> selectDefaultByContentId(int content_id){
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(content_id));
        Cursor c = null;
        String sql_query = "SELECT * FROM "+mTableName+" WHERE content=? and category_default=1";
        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));

        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));

            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Each row is mapped to a full bean only to take its category value.
                    result.add(initWithContentValues(Toolkit.convertToContentValues(c)).getCategory());
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.e(ContentDynamicItemsDAO.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }
}
