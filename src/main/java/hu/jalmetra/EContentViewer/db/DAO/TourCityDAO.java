/*
 * Keeps named city positions, latitude and longitude, in tour_city and looks them up by name or
 * lists them all. The table has no key, so inserting the same name twice stores two rows, and
 * selectByName returns the first row the cursor gives. Access goes through the shared
 * DatabaseHandler; failures are logged and give null or an empty list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TourCityDAO extends DAOBase<TourCity> {

    /**
     * No primary key or unique column, so nothing stops duplicate names; clear before insertAll to
     * replace the data.
     */
    public static final String CREATE_TOURCITY_TABLE = "CREATE TABLE IF NOT EXISTS tour_city (name text, latitude double, longitude double)";
    public static final String DELETE_ALL = "DELETE FROM tour_city";
    private static final String TAG = "TourCityDAO";
    /**
     * Az egyke DAO példány
     */
    private static TourCityDAO instance;

    /**
     * Sets the table name that the queries below build their SQL from.
     */
    public TourCityDAO(Context context) {
        super(context);
        mTableName = "tour_city";
    }

    /**
     * Egyke példány elkészítése és megadása
     *
     * @param context
     * @return példány
     */
    public static TourCityDAO getInstance(Context context) {
        // Lazily created; later context arguments are ignored.
        if (instance == null) {
            instance = new TourCityDAO(context);
        }

        return instance;
    }

    @Override
    public TourCity selectById(int id) {
        return null;
    }

    @Override
    public ContentValues getContentValues(TourCity city) {

        ContentValues cv = new ContentValues();

        cv.put("name", city.getName());
        cv.put("latitude", city.getLatitude());
        cv.put("longitude", city.getLongitude());

        return cv;

    }

    @Override
    public TourCity initWithContentValues(ContentValues cv) {

        TourCity city = new TourCity();

        city.setName(cv.getAsString("name"));
        city.setLatitude(cv.getAsDouble("latitude"));
        city.setLongitude(cv.getAsDouble("longitude"));

        return city;

    }

    public TourCity selectByName(String name) {

        TourCity city = null;
        // The name is bound to the placeholder, and COLLATE NOCASE makes the compare case-blind
        // for ASCII letters, so "szeged" finds "Szeged"; SQLite's NOCASE does not fold accented
        // letters.
        String sql = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";
        Cursor cursor = null;

        try {

            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{name});

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first match is used; with none the method returns null.
                cursor.moveToFirst();
                city = new TourCity();

                city.setName(cursor.getString(cursor.getColumnIndex("name")));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return city;

    }

    public List<TourCity> selectAll() {
        List<TourCity> list = new ArrayList<TourCity>();

        String sql = "SELECT * FROM " + mTableName;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<TourCity>();

                while (cursor.moveToNext()) {
                    TourCity city = new TourCity();

                    city.setName(cursor.getString(cursor.getColumnIndex("name")));
                    city.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    city.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

                    list.add(city);
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // Empty rather than null when the table is empty or the query fails.
        return list;
    }

    public void insertAll(List<TourCity> list) {

        try {

            // open is called once and its handler reused for all inserts; no transaction wraps
            // them, so rows inserted before a failure remain.
            DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();

            for (TourCity city : list) {

                handler.getDb().insert(mTableName, null, getContentValues(city));
            }
            // Reached only when every insert succeeds; an exception skips it.
            handler.getDb().close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    public void clear() {

        try {

            // Runs DELETE_ALL through the application-wide context from ApplicationContext.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

}
