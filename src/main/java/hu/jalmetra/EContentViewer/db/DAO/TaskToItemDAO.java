/*
 * Stores and reads task-to-item links in the task_to_item table, where each row ties a task id to
 * an item id on a level id. Reads open the database through the shared DatabaseHandler, copy each
 * Cursor row with Toolkit.convertToContentValues and build a TaskToItem with
 * initWithContentValues. Writes go the other way through getContentValues, so these two methods
 * and the CREATE statement must use the same column names. Errors are caught and logged, so
 * callers get an empty list or null rather than an exception. One instance is shared through
 * getInstance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.TaskToItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to game item összerendelések adatbázis műveleteit végző osztály.
 */
public class TaskToItemDAO extends DAOBase<TaskToItem> {

    /**
     * Az egyke DAO példány
     */
    private static TaskToItemDAO instance;
    /**
     * The primary key is (item_id, level_id), so each item can have only one row per level; a
     * second row with the same pair breaks the key and is not stored.
     */
    public static final String CREATE_TASK_TO_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS task_to_item (task_id integer,item_id integer,level_id integer,PRIMARY KEY(item_id,level_id))";
    public static final String TABLE = "task_to_item";
    /**
     * Removes every row but keeps the table, so it can be filled again without recreating it; used
     * by clear.
     */
    public static final String DELETE_ALL = "DELETE FROM " + TABLE;
    private static final String TAG = "TaskToItemDAO";

    public TaskToItemDAO(Context context) {
        super(context);
        // Points the inherited table name at this table so the queries below that use mTableName
        // hit task_to_item.
        mTableName = TABLE;
    }

    /**
     * Egyke példány elkészítése és megadása
     *
     * @param context
     * @return példány
     */
    public static TaskToItemDAO getInstance(Context context) {
        // Created lazily on the first call; later calls ignore their context argument and return
        // the instance built with the first one.
        if (instance == null) {
            instance = new TaskToItemDAO(context);
        }

        return instance;
    }

    /**
     * Az adatbázisból az összes feladat-elem összerendelést visszaadja
     *
     */
    public List<TaskToItem> selectAll() {

        List<TaskToItem> list = new ArrayList<TaskToItem>();

        String sql = "SELECT * FROM " + TABLE;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    // Copying the row into ContentValues lets the same initWithContentValues
                    // mapping build the object from a query row.
                    ContentValues cv = Toolkit.convertToContentValues(cursor);

                    TaskToItem taskToItem = initWithContentValues(cv);

                    list.add(taskToItem);

                }

            }

        } catch (SQLException e) {
            // Both handlers only print the stack trace; if a failure happens mid-loop, the rows
            // already added are still returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Never null: an empty table or a failed query gives an empty list.
        return list;

    }

    /**
     * Az elsődleges kulcs alapján kikeresi a megfelelő feladat-elem összerendelést
     *
     * @param task_id
     * @param item_id
     * @param level_id
     * @return TaskToItem
     */
    public TaskToItem selectByPrimaryKey(int task_id,int item_id,int level_id) {

        TaskToItem item = null;
        // The three int values are written straight into the SQL and all must match; for example
        // (2, 5, 1) gives "WHERE task_id = 2 AND item_id = 5 AND level_id = 1". The result stays
        // null when no row matches.
        String sql = "SELECT * FROM " + mTableName + " WHERE task_id = " + task_id + " AND item_id = " + item_id + " AND level_id = " + level_id;
        Cursor cursor = null;

        try {

            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                ContentValues contentValues = Toolkit.convertToContentValues(cursor);

                item = initWithContentValues(contentValues);

            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;

    }

    /**
     * Listában kapott feladat-elem összerendeléseket lementi az adatbázisba
     *
     * @param list
     */
    public void insertAll(List<TaskToItem> list) {

        try {

            // open is called once so that getDb in the loop returns an opened database; no
            // transaction is started, so a failure partway leaves the earlier rows stored.
            DatabaseHandler.getInstance(getContext()).open();

            // A null list throws here, and the catch below only logs it.
            for (TaskToItem item : list) {

                DatabaseHandler.getInstance(getContext()).getDb().insert(mTableName, null, getContentValues(item));
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    @Override
    public TaskToItem selectById(int id) {
        return null;
    }

    @Override
    public ContentValues getContentValues(TaskToItem item) {

        ContentValues cv = new ContentValues();

        cv.put("task_id", item.getTaskId());
        cv.put("item_id", item.getGameItemId());
        cv.put("level_id", item.getGameLevelId());

        return cv;

    }

    @Override
    public TaskToItem initWithContentValues(ContentValues cv) {

        TaskToItem item = new TaskToItem();

        item.setTaskId(cv.getAsInteger("task_id"));
        item.setGameItemId(cv.getAsInteger("item_id"));
        item.setGameLevelId(cv.getAsInteger("level_id"));

        return item;

    }

    public void clear() {
        try {

            // Uses the application-wide context from ApplicationContext, not the context this DAO
            // was built with.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

}
