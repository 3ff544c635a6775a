/*
 * Maps rows of the manufacturer_category table to ManufacturerCategory beans and back, and reads,
 * inserts and deletes them. Bean reads and inserts all pass through the getContentValues and
 * initWithContentValues pair, which is the single column mapping. Each read opens the shared
 * DatabaseHandler, walks a Cursor, turns each row into ContentValues with
 * Toolkit.convertToContentValues, and closes both cursor and handler in finally. Exceptions are
 * caught and printed, so callers see null, -1, false or nothing instead of a thrown error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ManufacturerCategory;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ManufacturerCategoryDAO extends DAOBase<ManufacturerCategory> {

	public final static String TABLE = "manufacturer_category";
	/**
	 * id is the primary key, so a second row with the same id is rejected; the other columns may
	 * hold null.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n"
			+ "id integer primary key not null,\r\n" +
			"name text,\r\n" +
			"description text,\r\n" +
			"image_url text,\r\n" +
			"parent_id integer)";

	/**
	 * EMPTY and DELETE_ALL hold the same statement; clear runs EMPTY.
	 */
	public final static String EMPTY = "DELETE FROM " + TABLE;

	public static final String DELETE_ALL = "DELETE from " + TABLE;

	private ManufacturerCategoryDAO(Context context) {
		super(context);
	}

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	static ManufacturerCategoryDAO instance;

	public static ManufacturerCategoryDAO getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton does not hold on to whatever
			// shorter-lived context the first caller passed in.
			instance = new ManufacturerCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	@Override
	public ContentValues getContentValues(ManufacturerCategory item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("name", item.getName());
		values.put("description", item.getDescription());
		values.put("image_url", item.getImageUrl());
		values.put("parent_id", item.getParentId());
		return values;
	}
	
	@Override
	public ManufacturerCategory initWithContentValues(ContentValues values) {
		ManufacturerCategory obj = new ManufacturerCategory();
		obj.setId(values.getAsInteger("id"));
		obj.setName(values.getAsString("name"));
		obj.setDescription(values.getAsString("description"));
		obj.setImageUrl(values.getAsString("image_url"));
		obj.setParentId(values.getAsInteger("parent_id"));
		return obj;
	}

	@Override
	public ManufacturerCategory selectById(int id) {
		ManufacturerCategory ret = null;
		Cursor c = null;
		DatabaseHandler db = null;
		// id is an int, so the concatenated text can only be an optional minus sign and digits.
		String query = "SELECT * FROM " + TABLE + " WHERE id=" + id;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, null);
			// With zero rows ret stays null, so a null result means either no such id or a caught
			// error.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ret = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			// The handler is closed after every query, and the next call reopens it through
			// open().
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}
	/**
	 * Select all rows from manufacturer_category table
	 * 
	 * @return list of categories, or null on error
	 */
	public List<ManufacturerCategory> selectAll() {
		Cursor cursor = null;
		DatabaseHandler db = null;
		String query = "SELECT * FROM " + TABLE;
		// Stays null if the query throws before a cursor exists; when the table is empty the
		// result is an empty list instead.
		List<ManufacturerCategory> contentValues = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				contentValues = new ArrayList<ManufacturerCategory>();
				// A new cursor sits before the first row, so the first moveToNext lands on row 0
				// and the loop stops after the last row.
				while (cursor.moveToNext()) {
					ContentValues value = Toolkit.convertToContentValues(cursor);
					contentValues.add(initWithContentValues(value));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return contentValues;
	}

	/**
	 * Select all category_id's from table manufacturer_category
	 * 
	 * @return List of integers which contains category_ids
	 */
	public List<Integer> selectAllId() {
		Cursor cursor = null;
		DatabaseHandler db = null;
		String query = "SELECT id FROM " + TABLE;
		List<Integer> ids = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				ids = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					ids.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ids;
	}

	/**
	 * Returns the rowid from SQLiteDatabase.insert, or -1 when the insert fails or an exception is
	 * caught; since id is an INTEGER PRIMARY KEY, that rowid equals the bean's id.
	 */
	public long insertCategory(ManufacturerCategory contentValues) {
		long id = -1;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			id = db.getDb().insert(TABLE, null, getContentValues(contentValues));
			// This closes the underlying SQLiteDatabase taken from the handler, not the handler
			// itself.
			db.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Insert objects to database
	 * 
	 * @param contents
	 *            objects to insert
	 */
	public void insertAll(List<ManufacturerCategory> contents) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			ContentValues contentValue = null;
			Conn.sendMax(contents.size());
			int counter = 1;
			for (ManufacturerCategory content : contents) {
				contentValue = getContentValues(content);
				db.getDb().insert(TABLE, null, contentValue);
				Conn.sendProgress(counter++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Boolean delete(int id) {
		String query = "DELETE FROM " + TABLE + " WHERE id=" + id;
		try {
			DatabaseHandler.getInstance(getContext()).open().execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Delete all rows from manufacturer_category table
	 */
	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(EMPTY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
