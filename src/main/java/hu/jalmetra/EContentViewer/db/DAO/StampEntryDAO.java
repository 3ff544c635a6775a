/*
 * Records stamp entries in the stamp_entry table, each linking an object (id and type) to a race,
 * with a creation time, an optional stop number and an optional tour id. Rows travel both ways
 * through ContentValues: getContentValues for writes, and Toolkit.convertToContentValues plus
 * initWithContentValues for reads. Column names and keys must therefore stay identical.
 * isObjectStamped answers an existence check, while selectByRace and selectAll return lists that
 * are empty rather than null when there are no rows or the query fails.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.StampEntry;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class StampEntryDAO extends DAOBase<StampEntry> {

	/**
	 * The type column is absent here; ADD_TYPE_COLUMN adds it separately.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS stamp_entry("
			+ "\r\nid integer primary key not null,"
			+ "\r\nobject_id integer not null,"
			+ "\r\nobject_type text not null,"
			+ "\r\ncreated_at text not null,"
			+ "\r\nrace_id integer not null,"
			+ "\r\nrace_stop_number integer,"
			+ "\r\ntour_id integer)";

	/**
	 * Rows that already exist when the column is added get "gps_stamp" as their type.
	 */
	public static final String ADD_TYPE_COLUMN = "ALTER TABLE stamp_entry ADD type text not null default \"gps_stamp\"";

	public static final String DELETE_ALL = "DELETE FROM stamp_entry";
	public static final String TAG = "StampEntryDAO";

	public static final String TABLE = "stamp_entry";

	private static StampEntryDAO instance;

	public StampEntryDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	public static StampEntryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new StampEntryDAO(context);
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(StampEntry object) {
		ContentValues values = new ContentValues();

		values.put("id", object.getId());
		values.put("object_id", object.getObjectId());
		values.put("object_type", object.getObjectType());
		values.put("created_at", object.getCreatedAt());

		values.put("race_id", object.getRaceId());
		values.put("race_stop_number", object.getRaceStopNumber());
		values.put("tour_id", object.getTourId());
		values.put("type", object.getType());

		return values;
	}

	@Override
	public StampEntry initWithContentValues(ContentValues values) {
		StampEntry result = new StampEntry();
		result.setId(values.getAsInteger("id"));
		result.setObjectId(values.getAsInteger("object_id"));
		result.setObjectType(values.getAsString("object_type"));
		result.setCreatedAt(values.getAsString("created_at"));
		result.setRaceId(values.getAsInteger("race_id"));
		result.setRaceStopNumber(values.getAsInteger("race_stop_number"));
		result.setTourId(values.getAsInteger("tour_id"));
		result.setType(values.getAsString("type"));

		return result;
	}

	@Override
	public StampEntry selectById(int id) {
		return null;
	}

	/**
	 * False when no row matches all three of object id, type and race id, or when the query fails.
	 */
	public boolean isObjectStamped(String type, int objectId, int raceId) {
		boolean result = false;
		// EXISTS yields exactly one row holding 1 or 0, so only that value needs checking.
		String selectQuery = "SELECT EXISTS(SELECT 1 FROM " + TABLE
				+ " WHERE object_id = ? AND object_type = ? " + "AND race_id = ?)";
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(selectQuery, new String[] {
							Integer.toString(objectId), type,
							Integer.toString(raceId) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(0) == 1;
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

	public List<StampEntry> selectByRace(int raceId) {
		List<StampEntry> result = new ArrayList<StampEntry>();

		Cursor cursor = null;
		try {
			// Newest first by created_at; because the column is text, the order follows string
			// comparison.
			cursor = DatabaseHandler.getInstance(getContext()).open().getDb()
					.query(TABLE, null, "race_id = ?",
							new String[] { Integer.toString(raceId) }, null,
							null, "created_at DESC", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					result.add(initWithContentValues(Toolkit
							.convertToContentValues(cursor)));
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

	public List<StampEntry> selectAll() {
		// Returns every row, in whatever order the database gives them.
		List<StampEntry> result = new ArrayList<StampEntry>();

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().getDb()
					.query(TABLE, null, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					result.add(initWithContentValues(Toolkit
							.convertToContentValues(cursor)));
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

}
