/*
 * Stores city names with coordinates in the SQLite table eventCity and reads them back as
 * EventCity beans. Each query gets the shared DatabaseHandler and runs SQL against the table name
 * set in the constructor. It then copies cursor columns into a new bean and closes the cursor in a
 * finally block. Exceptions are logged and swallowed, so callers see a failure only as a null
 * result, an empty list or a missing row. The table defined by CREATE_EVENTCITY_TABLE must exist
 * before any of these calls.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class EventCityDAO extends DAOBase<EventCity> {

    private static final String TAG = "EventCityDAO";

    /**
     * The table declares no key, so inserting the same city twice stores two rows, and
     * selectByName then returns whichever match comes first.
     */
    public static final String CREATE_EVENTCITY_TABLE = "CREATE TABLE IF NOT EXISTS eventCity (" +
            "name text, " +
            "latitude double, " +
            "longitude double)";
    public static final String DELETE_ALL = "DELETE FROM eventCity";

    private static EventCityDAO instance;

    public EventCityDAO(Context context) {
        super(context);
        mTableName = "eventCity";
    }

    /**
     * Lazily creates the shared instance on the first call and keeps the context passed then;
     * contexts passed on later calls are ignored.
     */
    public static EventCityDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventCityDAO(context);
        }
        return instance;
    }

    @Override
    public EventCity initWithContentValues(ContentValues v) {
        EventCity eventCity = new EventCity();
        eventCity.setName(v.getAsString("name"));
        eventCity.setLatitude(v.getAsDouble("latitude"));
        eventCity.setLongitude(v.getAsDouble("longitude"));
        return eventCity;
    }

    @Override
    public ContentValues getContentValues(EventCity eventCity) {
        ContentValues v = new ContentValues();
        v.put("name", eventCity.getName());
        v.put("latitude", eventCity.getLatitude());
        v.put("longitude", eventCity.getLongitude());
        return v;
    }

    @Override
    public EventCity selectById(int id) {
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id;

        EventCity eventCity = null;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so it must be moved before any column
                // is read.
                cursor.moveToFirst();
                eventCity = new EventCity();
                eventCity.setId(cursor.getString(cursor.getColumnIndex("id")));
                eventCity.setName(cursor.getString(cursor.getColumnIndex("name")));
                eventCity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                eventCity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null)
                cursor.close();
        }

        return eventCity;
    }

    /**
     * The name is bound as a parameter, and COLLATE NOCASE makes "szeged" match "Szeged"; SQLite
     * folds only ASCII letters this way. Returns the first match or null, with the id left unset.
     */
    public EventCity selectByName(String name) {
        String sql = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";

        EventCity eventCity = null;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{name});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                eventCity = new EventCity();
                eventCity.setName(cursor.getString(cursor.getColumnIndex("name")));
                eventCity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                eventCity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventCity;
    }

    /**
     * Returns every stored city in cursor order; the result is never null, and it stays an empty
     * list when the table is empty or the query throws.
     */
    public ArrayList<EventCity> selectAll() {
        String sql = "SELECT * FROM " + mTableName;

        ArrayList<EventCity> eventCities = new ArrayList<EventCity>();
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                eventCities = new ArrayList<>();
                // moveToNext starts before the first row, so the first call lands on row one and
                // the loop ends after the last row.
                while (cursor.moveToNext()) {
                    EventCity eventCity = new EventCity();
                    eventCity.setName(cursor.getString(cursor.getColumnIndex("name")));
                    eventCity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    eventCity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

                    eventCities.add(eventCity);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventCities;
    }

    /**
     * Inserts each city as its own row with no transaction. SQLiteDatabase.insert reports a failed
     * row by returning -1, which is not checked, so the loop continues with the next city.
     */
    public void insertAll(List<EventCity> eventCities) {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

            for (EventCity city : eventCities) {
                dbHandler.getDb().insert(mTableName, null, getContentValues(city));
            }

            dbHandler.getDb().close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void clear() {
        try {
            // Deletes every row, getting the handler through the application context instead of
            // the context this instance was built with.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
