/*
 * Stores key/value pairs attached to a sight in sight_gadget, whose primary key (sight_id, key)
 * allows one value per key per sight. insertAll writes a whole map for one sight,
 * selectBySightAndKey reads a single value back, and deleteBySightId removes all of a sight's
 * pairs. Each of these logs its exceptions instead of throwing them.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.SightGadget;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.Map;

public class SightGadgetDAO extends DAOBase<SightGadget> {
	public static final String TAG = "SightGadgetDAO";
	public static final String TABLE = "sight_gadget";

	private static SightGadgetDAO instance;

	public static final String CRETE_SIGHT_GADGET_TABLE = "CREATE TABLE IF NOT EXISTS sight_gadget("
			+ "\r\nsight_id integer not null," + "\r\nkey text not null,"
			+ "\r\nvalue text not null,"
			+ "\r\nPRIMARY KEY(sight_id, key))";

	public static final String DELETE_ALL = "DELETE FROM sight_gadget";

	public SightGadgetDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	public static SightGadgetDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightGadgetDAO(context);
		}

		return instance;
	}

	@Override
	public ContentValues getContentValues(SightGadget gadget) {

		ContentValues result = new ContentValues();
		result.put("sight_id", gadget.getSightId());
		result.put("key", gadget.getKey());
		result.put("value", gadget.getValue());

		return result;
	}

	@Override
	public SightGadget initWithContentValues(ContentValues values) {
		SightGadget result = new SightGadget();
		result.setSightId(values.getAsInteger("sight_id"));
		result.setKey(values.getAsString("key"));
		result.setValue(values.getAsString("value"));

		return result;
	}

	@Override
	public SightGadget selectById(int id) {
		return null;
	}

	/**
	 * Returns the stored value, or null when the pair is missing or the query fails; the primary
	 * key means at most one row can match.
	 */
	public String selectBySightAndKey(int sightId, String key) {

		String result = null;

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(
							"SELECT value FROM sight_gadget WHERE sight_id = ? AND key = ?",
							new String[] { Integer.toString(sightId), key });

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				// Column 0 is value, the only column selected.
				result = cursor.getString(0);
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

	/**
	 * True unless delete throws; the number of rows removed is not checked, so a sight with no
	 * pairs also gives true.
	 */
	public boolean deleteBySightId(int sightId) {
		try {
			// Uses getDb() directly, without the open() call the other methods make first.
			DatabaseHandler.getInstance(getContext()).getDb()
					.delete(TABLE, "sight_id = ?",
							new String[] { Integer.toString(sightId) });
			return true;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}

	}

	/**
	 * Each map entry becomes one row; e.g. sightId 7 with {"hours": "9-17"} inserts (7, "hours",
	 * "9-17"). An empty map inserts nothing, and an exception stops the loop with earlier rows
	 * kept.
	 */
	public void insertAll(int sightId, Map<String, String> gadgetList) {

		try {

			for (Map.Entry<String, String> g : gadgetList.entrySet()) {
				SightGadget sightGadget = new SightGadget();
				sightGadget.setSightId(sightId);
				sightGadget.setKey(g.getKey());
				sightGadget.setValue(g.getValue());
				// Inserts through the shared instance's inherited insert method.
				getInstance(getContext()).insert(sightGadget);
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
