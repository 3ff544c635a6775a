/*
 * Reads rows of the city table and turns them into City beans through a lazily created shared DAO
 * built on DAOBase. getContentValues and initWithContentValues map bean fields to and from the
 * columns zip_num_key, zip_num, name, county, gps_lat and gps_lng. The select methods bind their
 * arguments, log the SQL through Toolkit and run it on the shared DatabaseHandler. Each full row
 * goes through Toolkit.convertToContentValues and then initWithContentValues. Lookups by key or by
 * name return the first match or null. The category-group queries join
 * content_category_group_to_city and return lists ordered by city name, which are empty when
 * nothing matches or the query fails.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.City;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class CityDAO extends DAOBase<City> {
    public static final String TAG = "CityDAO";
    /**
     * Single cached instance handed out by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static CityDAO instance;

    public static CityDAO getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the cached DAO does
            // not keep a shorter-lived context such as an activity alive.
            instance = new CityDAO(context.getApplicationContext());
        }
        return instance;
    }

    public CityDAO(Context context) {
        super(context);
        // Table name used by every query in this class; it is set right after super, before any
        // select can run.
        mTableName = "city";
    }

    @Override
    public ContentValues getContentValues(City instance) {
        ContentValues values = new ContentValues();
        values.put("zip_num_key", instance.getZipNumKey());
        values.put("zip_num", instance.getZipNum());
        values.put("name", instance.getName());
        values.put("county", instance.getCounty());
        values.put("gps_lat", instance.getGpsLat());
        values.put("gps_lng", instance.getGpsLng());
        return values;
    }

    @Override
    public City initWithContentValues(ContentValues values) {
        City item = new City();

        // Each read passes a fallback as its last argument: empty text for county and name, and 0
        // or 0.0 for the numbers.
        item.setCounty(ContentValuesHelper.getAsString(values, "county", ""));
        item.setGpsLat(ContentValuesHelper.getAsDouble(values, "gps_lat", 0.0));
        item.setGpsLng(ContentValuesHelper.getAsDouble(values, "gps_lng",0.0));
        item.setName(ContentValuesHelper.getAsString(values, "name", ""));
        item.setZipNum(ContentValuesHelper.getAsInteger(values, "zip_num", 0));
        item.setZipNumKey(ContentValuesHelper.getAsInteger(values, "zip_num_key", 0));

        return item;
    }

    @Override
    public City selectById(int id) {

        City result = null;

        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(id));

        // The id is matched against zip_num_key, so selectById(1011) binds "1011" and finds the
        // city whose key is 1011.
        String sql_query = "SELECT * FROM " + mTableName + " WHERE zip_num_key = ?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));

        Cursor c = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            if (null == c || c.getCount() == 0) {
                args.set(1,ApplicationContext.getContentLang());
                if (null != c) {
                    c.close();
                }
                c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            }
            // When several rows share the key, only the first one is used; result stays null when
            // none match.
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(c));
            }
        } catch (Exception e) {
            // Any exception is logged with the id and the SQL, and the method then returns null as
            // if nothing had matched.
            Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", id, sql_query, e.getMessage()));
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Finds a city by name without regard to ASCII letter case under SQLite NOCASE, so "szeged"
     * matches "Szeged". It returns the first match or null, and errors are only printed.
     */
    public City selectByName(String name) {

        City result = null;

        ArrayList<String> args = new ArrayList<>();
        args.add(name);

        String sql_query = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";

        Log.d(TAG, Toolkit.getSqlForLogging(sql_query, args));

        Cursor c = null;
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            if (null == c || c.getCount() == 0) {
                args.set(1,ApplicationContext.getContentLang());
                if (null != c) {
                    c.close();
                }
                c = databaseHandler.rawQuery(sql_query, args.toArray(new String[args.size()]));
            }
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns each city linked to the given category group through content_category_group_to_city,
     * with its city columns mapped. The list is empty when no city is linked or the query fails.
     */
    public ArrayList<City> selectByCategoryGroup(int categoryGroup) {
        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(categoryGroup));

        Cursor c = null;
        DatabaseHandler databaseHandler = null;

        ArrayList<City> result = new ArrayList();

        // SELECT * also returns the join table's columns, but initWithContentValues reads only the
        // six city keys.
        String sql = "SELECT * FROM " + mTableName + " INNER JOIN content_category_group_to_city " +
                "ON city.zip_num_key = content_category_group_to_city.city " +
                "WHERE content_category_group_to_city.category_group = ? " +
                "ORDER BY city.name COLLATE NOCASE COLLATE LOCALIZED ASC";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                // Walks the cursor from the first row until it is past the last, adding one City
                // per row in name order.
                while (!c.isAfterLast()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return result;
    }

    /**
     * A lighter form of selectByCategoryGroup. The group filter sits in the ON clause, which gives
     * the same rows for an inner join, and only name and coordinates are fetched.
     */
    public ArrayList<City> selectByCategoryGroup2(int categoryGroup) {
        System.currentTimeMillis();

        ArrayList<String> args = new ArrayList<>();
        args.add(Integer.toString(categoryGroup));

        Cursor c = null;
        DatabaseHandler databaseHandler = null;

        ArrayList<City> result = new ArrayList();

        String sql = "SELECT city.name, city.gps_lat, city.gps_lng FROM " + mTableName + " INNER JOIN content_category_group_to_city " +
                "ON city.zip_num_key = content_category_group_to_city.city AND " +
                "content_category_group_to_city.category_group = ? " +
                "ORDER BY city.name COLLATE NOCASE COLLATE LOCALIZED ASC";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, args));
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            c = databaseHandler.rawQuery(sql, args.toArray(new String[args.size()]));
            if (null != c && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Columns are looked up by name in the three-column result, so the SELECT list
                    // must keep name, gps_lat and gps_lng.
                    String name = c.getString(c.getColumnIndex("name"));
                    double gps_lat = c.getDouble(c.getColumnIndex("gps_lat"));
                    double gps_lng = c.getDouble(c.getColumnIndex("gps_lng"));

                    // Only name and coordinates are set; the zip and county fields stay as a new
                    // City has them.
                    City city = new City();
                    city.setName(name);
                    city.setGpsLat(gps_lat);
                    city.setGpsLng(gps_lng);
                    result.add(city);

                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        // Logs how many cities were found, which is 0 when the query matched nothing or failed.
        Log.d(TAG, "result size: " + result.size());
        return result;
    }
}
