/*
 * Persists SightImage records in the sightImage table, tied to a sight by the sightId column.
 * selectImagesOfSight builds beans from cursor columns, and insertAll writes a batch. clear(int)
 * removes one sight's rows, plus its thumbnail file when Conn.SIGHTS_DOWNLOAD_THUMBNAILS is set;
 * clear() empties the table. Exceptions are logged and swallowed.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SightImageDAO extends DAOBase<SightImage> {

	private static final String TAG = "SightImageDAO";

	private static SightImageDAO instance;

	public static final String TABLE = "sightImage";

	public static final String CREATE_SIGHT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS sightImage (id number,"
			+ "sightId text,"
			+ "url text,"
			+ "path text,"
			+ "name text,"
			+ "description" + ")";

	public static final String DELETE_ALL = "DELETE FROM sightImage";

	public SightImageDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	public static SightImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightImageDAO(context);
		}

		return instance;
	}

	@Override
	public ContentValues getContentValues(SightImage object) {
		ContentValues result = new ContentValues();

		result.put("id", object.getId());
		result.put("sightId", object.getSightId());
		result.put("url", object.getUrl());
		result.put("path", object.getPath());
		result.put("name", object.getName());
		result.put("description", object.getDescription());

		return result;
	}

	@Override
	public SightImage initWithContentValues(ContentValues values) {
		SightImage result = new SightImage();

		result.setId(values.getAsInteger("id"));
		result.setSightId(values.getAsString("sightId"));
		result.setUrl(values.getAsString("url"));
		result.setPath(values.getAsString("path"));
		result.setName(values.getAsString("name"));
		result.setDescription(values.getAsString("description"));

		return result;
	}

	@Override
	public SightImage selectById(int id) {
		return null;
	}

	/**
	 * Returns null, not an empty list, when the sight has no images or the query fails, so callers
	 * must check for null.
	 */
	public ArrayList<SightImage> selectImagesOfSight(int sightId) {
		ArrayList<SightImage> result = null;

		// sightId is an int, so it is concatenated directly into the SQL rather than bound.
		String selectQuery = "SELECT * FROM " + mTableName
				+ " WHERE sightId = " + sightId;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(selectQuery, null);

			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<SightImage>();
				// Starting before the first row, moveToNext visits each row exactly once.
				while (cursor.moveToNext()) {
					SightImage si = new SightImage();
					si.setId(cursor.getInt(cursor.getColumnIndex("id")));
					si.setSightId(cursor.getString(cursor
							.getColumnIndex("sightId")));
					si.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					si.setPath(cursor.getString(cursor.getColumnIndex("path")));
					si.setName(cursor.getString(cursor.getColumnIndex("name")));
					si.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					result.add(si);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void insertAll(List<SightImage> sightImages) {
		try {
			// The connection is opened once, and each insert then fetches the database from the
			// same handler; an exception stops the loop with rows already inserted kept.
			DatabaseHandler.getInstance(getContext()).open();
			for (SightImage si : sightImages) {
				DatabaseHandler.getInstance(getContext()).getDb()
						.insert(mTableName, null, getContentValues(si));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * id is a sight id: rows are matched on sightId, not on the image id column.
	 */
	public void clear(int id) {
		try {
			DatabaseHandler.getInstance(getContext()).open().getDb()
					.delete(mTableName, "sightId = ?",
							new String[] { Integer.toString(id) });

			// The thumbnail name is the sight id plus .jpg, e.g. id 42 gives the file 42.jpg in
			// the sights directory.
			if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
				File imageFile = new File(ApplicationContext.getSightsDir()
						+ File.separator + id + ".jpg");

				try {
					// File.delete returns false rather than throwing when the file is absent; any
					// exception here is ignored so it never reaches the outer log.
					imageFile.delete();
				} catch (Exception e) {
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	public void clear() {
		try {
			// Removes every row but leaves thumbnail files in place.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

}
