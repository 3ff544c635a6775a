/*
 * Maps Poi beans to and from rows of the "poi" table and runs two read queries against it.
 * getContentValues and initWithContentValues use the same column keys, and both selectors turn
 * each cursor row into ContentValues and then into a Poi through initWithContentValues. Each query
 * opens the shared DatabaseHandler, closes its cursor in a finally block and returns whatever list
 * it collected, even after an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Poi;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class PoiDAO extends DAOBase<Poi> {

    public static final String TAG = "PoiDAO";
    private static PoiDAO instance;

    // Singleton pattern
    public static PoiDAO getInstance(Context c) {
        if (PoiDAO.instance == null) {
            // The application context is stored, so the cached instance does not keep the caller's
            // own context alive.
            PoiDAO.instance = new PoiDAO(c.getApplicationContext());
        }
        return PoiDAO.instance;
    }

    public PoiDAO(Context context) {
        super(context);
        // Every query below builds its SQL from this table name.
        this.mTableName =  "poi";
    }

    @Override
    public ContentValues getContentValues(Poi poi) {
        final ContentValues values = new ContentValues();
        // These keys are the column names, and initWithContentValues reads back exactly the same
        // keys.
        values.put("poi_id", poi.getPoiId());
        values.put("lang", poi.getLang());
        values.put("project_id", poi.getProjectId());
        values.put("gps_category_id", poi.getGpsCategoryId());
        values.put("title", poi.getTitle());
        values.put("description", poi.getDescription());
        values.put("gps_lat", poi.getGpsLat());
        values.put("gps_lng", poi.getGpsLng());
        return values;
    }

    @Override
    public Poi initWithContentValues(ContentValues contentValues) {
        // The last argument of each helper call is the default for that field: 0, empty string or
        // 0.0.
        return new Poi(ContentValuesHelper.getAsInteger(contentValues, "poi_id", 0),
                ContentValuesHelper.getAsString(contentValues, "lang", ""),
                ContentValuesHelper.getAsInteger(contentValues, "project_id", 0),
                ContentValuesHelper.getAsInteger(contentValues, "gps_category_id", 0),
                ContentValuesHelper.getAsString(contentValues, "title", ""),
                ContentValuesHelper.getAsString(contentValues, "description", ""),
                ContentValuesHelper.getAsDouble(contentValues, "gps_lat", 0.0),
                ContentValuesHelper.getAsDouble(contentValues, "gps_lng", 0.0));
    }

    /**
     * Not in use
     */
    @Override
    public Poi selectById(int id) {
        // This always returns null, so lookup by id gives no result here.
        return null;
    }

    /**
     * Select POIs by project ID and language
     *
     * @param projectId project ID
     * @param lang language
     * @return A list of all the found POIs. If nothing found empty list.
     */
    public ArrayList<Poi> selectByProjectId(int projectId, String lang) {
        final ArrayList<String> whereArgs = new ArrayList<>();
        // The argument order must follow the placeholders: project_id first, then lang.
        whereArgs.add(Integer.toString(projectId));
        whereArgs.add(lang);
        final String sql = "SELECT * FROM " + mTableName + " WHERE project_id=? AND lang=?";
        final ArrayList<Poi> pois = new ArrayList<>();
        Log.d(TAG, Toolkit.getSqlForLogging(sql, whereArgs));

        Cursor c = null;
        try {
            final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).open().getDb();
            c = db.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));

            // An empty result skips the loop and leaves the returned list empty.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    pois.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller gets a possibly partial list rather than an
            // exception.
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pois;
    }

    /**
     * Select POIs by a list of category IDs
     *
     * @param categoryIds A list of category IDs
     * @param lang language
     * @return A list of all the found POIs. If nothing found empty list.
     */
    public List<Poi> selectByCategoryIds(List<Integer> categoryIds, String lang) {
        final List<String> whereArgs = new ArrayList<>();
        // The -1 keeps the IN clause from being empty. An empty list gives one placeholder and the
        // arguments ["-1", lang]. The caller's list is changed while this runs.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }
        for (Integer id : categoryIds) {
            whereArgs.add(Integer.toString(id));
        }
        whereArgs.add(lang);

        // The placeholder count is taken before the -1 is removed. For three ids, "?,?,?," loses
        // its trailing comma and becomes "?,?,?".
        String s = Toolkit.repeatString("?,", categoryIds.size());
        s = s.substring(0, s.length() - 1);
        categoryIds.remove(new Integer(-1));

        final ArrayList<Poi> pois = new ArrayList<>();
        // Grouping by gps_lat and gps_lng returns one row for each distinct coordinate pair, so
        // POIs at the same position appear only once.
        final String sql = String.format(
                "SELECT * FROM " + mTableName + " WHERE gps_category_id IN (%s) AND lang=? " +
                        "GROUP BY gps_lat, gps_lng", s);

        Cursor c = null;
        try {
            final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).open().getDb();
            c = db.rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    pois.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // As in selectByProjectId, a failure returns the rows read so far.
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pois;
    }
}
