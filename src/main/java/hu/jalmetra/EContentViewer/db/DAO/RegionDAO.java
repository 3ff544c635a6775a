/*
 * Stores Region beans in a table with id, name and lang columns and reads them back. Reads go
 * through Toolkit.convertToContentValues and initWithContentValues and writes through
 * getContentValues, so the three column keys must stay in step with CREATE_TABLE. Every database
 * call fetches the handler from the DatabaseHandler singleton and logs failures under TAG instead
 * of throwing.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RegionDAO extends DAOBase<Region> {

    public static final String TAG = "RegionDAO";
    public static final String TABLE = "region";
    /**
     * id is the primary key, so at most one row exists per region id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            "id integer primary key not null," +
            "name text," +
            "lang text" +
            ")";

    public static final String DELETE_ALL = "DELETE FROM " + TABLE;

    public RegionDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    private static RegionDAO instance;

    /**
     * Lazily creates one shared instance from the Context it is first given; later calls return
     * that instance whatever Context they pass.
     */
    public static RegionDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RegionDAO(context);
        }
        return instance;
    }


    @Override
    public ContentValues getContentValues(Region entity) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(entity.getId()));
        values.put("name", entity.getName());
        values.put("lang", entity.getLang());
        return values;
    }

    @Override
    public Region initWithContentValues(ContentValues cv) {
        Region region = new Region();
        region.setId(cv.getAsInteger("id"));
        region.setName(cv.getAsString("name"));
        region.setLang(cv.getAsString("lang"));
        return region;
    }

    /**
     * Returns the single row with the given id, or null when none exists or the query fails.
     */
    @Override
    public Region selectById(int regionId) {
        String sql = "SELECT * FROM " + mTableName + " WHERE id = ?";
        Cursor c = null;
        Region region = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{Integer.toString(regionId)});
            if (c != null) {
                if (c.getCount() > 0) {
                    // The cursor starts before the first row, so it must be moved before the row
                    // is converted.
                    c.moveToFirst();
                    region = initWithContentValues(Toolkit.convertToContentValues(c));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (c != null) c.close();
        }
        return region;
    }

    /**
     * Unlike QuizDAO.selectAll, this returns an empty list, never null, when the table is empty or
     * the query fails.
     */
    public List<Region> selectAll() {
        List<Region> list = new ArrayList<>();
        String sql = "SELECT * FROM " + mTableName;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        list.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    public void insertAll(List<Region> regions) {
        DatabaseHandler handler = null;
        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            for (Region region : regions) {
                // SQLiteDatabase.insert reports a failed row, such as a duplicate primary key, by
                // returning -1 rather than throwing, so that region is skipped and the loop
                // continues with the rest.
                handler.getDb().insert(mTableName, null, getContentValues(region));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // The database is closed once the loop ends, whether or not an insert threw.
            if (handler != null) handler.getDb().close();
        }
    }

    public void clear(){
        try {
            // Deletes every row but keeps the table, so insertAll can refill it afterwards.
            DatabaseHandler.getInstance(getContext()).open().execSQL(DELETE_ALL);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
