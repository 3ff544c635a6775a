/*
 * Maps SchematicMapLinks beans to and from rows of the schematic_map_links table, keyed by
 * schematic_map_link_id, through one shared instance. getContentValues and initWithContentValues
 * use the same ten column names, so a bean written with the first reads back through the second.
 * selectById and checkIfExist run the same parameterized query through DatabaseHandler and close
 * the cursor in finally, while delete uses the database's delete with a bound argument. Errors are
 * logged and turned into null or false instead of being thrown.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SchematicMapLinksDAO extends DAOBase<SchematicMapLinks> {
	/**
	 * Shared instance handed out by getInstance, built on the first call and reused after that.
	 */
	private static SchematicMapLinksDAO instance;
	private static final String TAG = "SchematicMapLinksDAO";

	/**
	 * Builds the instance from the application context on the first call; later calls return that
	 * same object whatever ctx they pass.
	 */
	public static SchematicMapLinksDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new SchematicMapLinksDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	public SchematicMapLinksDAO(Context context) {
		super(context);
		// Set after super so the queries below, which concatenate mTableName, point at
		// schematic_map_links.
		mTableName = "schematic_map_links";
	}

	@Override
	public Boolean checkIfExist(int id) {
		Boolean result = false;
		Cursor cursor = null;
		ArrayList<String> queryParameters = new ArrayList<String>();
		queryParameters.add(Integer.toString(id));
		final String query = "SELECT * FROM " + mTableName + " WHERE schematic_map_link_id=?";
		Log.d(TAG, Toolkit.getSqlForLogging(query, queryParameters));
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, queryParameters.toArray(new String[queryParameters.size()]));

			if (cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	@Override
	public Boolean delete(int id) {
		try {
			// This string is only logged; the delete itself binds id as an argument.
			String sql = "DELETE FROM " + mTableName + " WHERE schematic_map_link_id=" + id;
			Log.d("SQL", sql);
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(mTableName, "schematic_map_link_id=?", new String[] {Integer.toString(id)});
			// True only means the call did not throw; the deleted row count is not checked, so an
			// id with no row also returns true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	public ContentValues getContentValues(SchematicMapLinks obj) {
		ContentValues values = new ContentValues();
		values.put("schematic_map_link_id", obj.getId());
		values.put("type", obj.getType());
		values.put("name", obj.getName());
		values.put("project_id", obj.getProject_id());
		values.put("lang", obj.getLang());
		values.put("content_id", obj.getContentId());
		values.put("image_id", obj.getImageId());
		values.put("coord_x", obj.getCoordX());
		values.put("coord_y", obj.getCoordY());
		values.put("map_id", obj.getMap_id());

		return values;
	}

	@Override
	public SchematicMapLinks initWithContentValues(ContentValues values) {
		SchematicMapLinks link = new SchematicMapLinks();
		
		// Each field passes a fallback, 0 for numbers and the empty string for text, for a key
		// absent from values.
		link.setId(ContentValuesHelper.getAsInteger(values, "schematic_map_link_id", 0));
		link.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
		link.setName(ContentValuesHelper.getAsString(values, "name", ""));
		link.setProject_id(ContentValuesHelper.getAsInteger(values, "project_id", 0));
		link.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		link.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
		link.setImageId(ContentValuesHelper.getAsInteger(values, "image_id", 0));
		link.setCoordX(ContentValuesHelper.getAsInteger(values, "coord_x", 0));
		link.setCoordY(ContentValuesHelper.getAsInteger(values, "coord_y", 0));
		link.setMap_id(ContentValuesHelper.getAsInteger(values, "map_id", 0));
		
		return link;
	}

	@Override
	public SchematicMapLinks selectById(int id) {
		Cursor cursor = null;
		SchematicMapLinks result = null;
		ArrayList<String> queryParameters = new ArrayList<String>();
		queryParameters.add(Integer.toString(id));
		final String query = "SELECT * FROM " + mTableName + " WHERE schematic_map_link_id=?";
		Log.d(TAG, Toolkit.getSqlForLogging(query, queryParameters));
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, queryParameters.toArray(new String[queryParameters.size()]));
			// Only the first matching row becomes a bean; with no match or an exception the method
			// returns null.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
