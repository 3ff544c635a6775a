/*
 * Maps EventCity beans to rows of the sightCity table (name, latitude, longitude) and reads them
 * back. A single shared instance comes from getInstance. Every query opens the connection through
 * DatabaseHandler, runs SQL against mTableName, copies cursor columns into new beans and closes
 * the cursor in finally. Errors are logged, and the caller gets a null, empty or partial result
 * instead of an exception. insertAll fills the table in bulk and clear empties it.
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

public class SightCityDAO extends DAOBase<EventCity> {

	private static final String TAG = "SightCityDAO";

	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass.
	 */
	private static SightCityDAO instance;
	
	public static final String CREATE_SIGHTCITY_TABLE = "CREATE TABLE IF NOT EXISTS sightCity (" +
			"name text, " +
			"latitude double, " +
			"longitude double" +
			")";
	
	public static final String DELETE_ALL = "DELETE FROM sightCity";
	
	public SightCityDAO(Context context)
	{
		super(context);
		// The query methods in this class build their SQL from this name.
		mTableName = "sightCity";
	}

	public static SightCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightCityDAO(context);
		}

		return instance;
	}
	
	@Override
	public ContentValues getContentValues(EventCity object) {
		ContentValues values = new ContentValues();
		
		values.put("name", object.getName());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		
		return values;
	}

	@Override
	public EventCity initWithContentValues(ContentValues values) {
		EventCity result = new EventCity();
		
		result.setName(values.getAsString("name"));
		result.setLatitude(values.getAsDouble("latitude"));
		result.setLongitude(values.getAsDouble("longitude"));
		
		return result;
	}

	@Override
	public EventCity selectById(int id) {
		EventCity result = null;
		
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE id = " + id;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result =  new EventCity();
				result.setId(cursor.getString(cursor.getColumnIndex("id")));
				result.setName(cursor.getString(cursor.getColumnIndex("name")));
				result.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				result.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	public EventCity selectByName(String name) {
		EventCity result = null;
		
		// The name is bound as a parameter and compared case-insensitively, so "budapest" finds a
		// row stored as "Budapest"; only the first matching row is used.
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE name = ? COLLATE NOCASE";
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, new String[] { name });
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The bean is filled only from name and coordinates, so its id stays unset.
				result =  new EventCity();
				result.setName(cursor.getString(cursor.getColumnIndex("name")));
				result.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
				result.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// Null when no row matches or the query threw.
		return result;
	}
	
	/**
	 * Returns every row in table order; the list is empty, never null, when the table has no rows
	 * or the query fails.
	 */
	public List<EventCity> selectAll() {
		List<EventCity> result = new ArrayList<EventCity>();
		
		String selectQuery = "SELECT * FROM " + mTableName;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<EventCity>();
				while (cursor.moveToNext()) {
					EventCity eventCity = new EventCity();
					eventCity.setName(cursor.getString(cursor.getColumnIndex("name")));
					eventCity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
					eventCity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
					result.add(eventCity);
			    }
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
	
	public void insertAll(List<EventCity> eventCities) {
		try {
			// One connection is opened for the whole loop; an exception stops the loop, and rows
			// already inserted remain.
			DatabaseHandler conn = DatabaseHandler.getInstance(getContext()).open();
			
			for(EventCity e : eventCities) {
				conn.getDb().insert(mTableName, null, getContentValues(e));
			}
			
			// The underlying database is closed once every row has been inserted.
			conn.getDb().close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	public void clear() {
		try {
			// Uses the application context rather than this DAO's context, and deletes every row.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

}
