/*
 * Maps game_type rows (id, name, description) to GameType beans and back, and provides a lookup by
 * id, a full listing, bulk insertion and clearing of the table. Reads open the database through
 * DatabaseHandler, convert each row with Toolkit.convertToContentValues and build beans with
 * initWithContentValues. Failures are logged or printed, and the method then yields null, an empty
 * list or no change.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameTypeDAO extends DAOBase<GameType> {
    private static final String TAG = "GameTypeDAO";
    private static GameTypeDAO instance;
    public static final String TABLE = "game_type",
            DELETE_ALL = "DELETE from " + TABLE,
            CREATE_GAME_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
                    "id integer primary key not null," +
                    "\r\nname text," +
                    "\r\ndescription text)";

    public GameTypeDAO(Context context) {
        super(context);
        mTableName = "game_type";
    }

    /**
     * The context argument is not used. The single shared instance is always built on
     * ApplicationContext.getAppContext().
     */
    public static GameTypeDAO getInstance(Context context) {
        if (instance == null){
            instance = new GameTypeDAO(ApplicationContext.getAppContext());
        }
        return instance;
    }

    @Override
    public ContentValues getContentValues(GameType pT) {
        ContentValues cv = new ContentValues();
        cv.put("id", pT.getId());
        cv.put("name", pT.getName());
        cv.put("description", pT.getDescription());
        return cv;
    }

    @Override
    public GameType initWithContentValues(ContentValues pCV) {
        GameType type = new GameType();
        type.setId(pCV.getAsInteger("id"));
        type.setName(pCV.getAsString("name"));
        type.setDescription(pCV.getAsString("description"));
        return type;
    }

    @Override
    public GameType selectById(int pId) {
        Cursor cr = null;

        String sql = "SELECT * FROM " + mTableName + " WHERE id=" + pId;
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            // When no row exists, control falls through to return null. The same happens after an
            // exception, which is only printed.
            if (cr != null && cr.getCount() != 0) {
                cr.moveToFirst();
                return initWithContentValues(Toolkit.convertToContentValues(cr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return null;
    }

    public ArrayList<GameType> selectAll() {
        Cursor cr = null;

        ArrayList<GameType> types = new ArrayList<>();

        // The result is never null: it is an empty list when the table has no rows or the query
        // fails.
        String sql = "SELECT * FROM " + TABLE;
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (cr!= null && cr.getCount()>0){
                while (cr.moveToNext()){
                    types.add(initWithContentValues(Toolkit.convertToContentValues(cr)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "",e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return types;
    }

    public void insertAll(List<GameType> list){
        try {
            DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
            // Rows are inserted one at a time without a transaction. SQLiteDatabase.insert reports
            // a failure, such as a duplicate id, by returning -1 rather than throwing, so such a
            // row is skipped silently and the loop carries on.
            for (GameType type: list) {
                ContentValues cv = getContentValues(type);
                handler.getDb().insert(mTableName, null, cv);
            }
            // The database is closed only after every row has been attempted. An exception raised
            // inside the loop jumps past this close.
            handler.getDb().close();
        } catch (Exception e){
            Log.e(TAG, "", e);
        }
    }

    public void clear() {
        try {
            // Deletes every row but keeps the table, so CREATE_GAME_TYPE_TABLE is not needed
            // before inserting again.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
