/*
 * Reads and writes the national_value_category table, whose rows are keyed by id and language
 * together, and maps each row to a Category bean. It offers lookup by id and language,
 * name-ordered lists per language with an optional id filter, bulk insert that reports progress,
 * and deletes by id or of all rows. Every method goes through the DatabaseHandler singleton.
 * Exceptions are logged or printed and then dropped, so callers get null, an empty or partial
 * list, or false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue.Category;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class NationalValueCategoryDAO extends DAOBase<Category> {
	private static final String TAG = "NatValCatDAO";
	
	public static final String TABLE = "national_value_category";
    public static final String DELETE_ALL = "DELETE from national_value_category";

	/**
	 * The composite primary key lets the same id appear once per language.
	 */
	public static final String CREATE_NATIONAL_VALUE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS national_value_category(\r\n" +
		"id integer not null,\r\n" +
		"name text,\r\n" +
		"language text, PRIMARY KEY (id, language))";
	private static NationalValueCategoryDAO instance;
	
	public static NationalValueCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new NationalValueCategoryDAO(context);
		}
		return instance;
	}
	
	public NationalValueCategoryDAO(Context context) {
		super(context);
		// Gives the base class the table name used by its shared operations.
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Category bean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", bean.id);
		contentValues.put("name", bean.name);
		contentValues.put("language", bean.language);

		return contentValues;
	}

	@Override
	public Category initWithContentValues(ContentValues contentValues) {
		int id = contentValues.getAsInteger("id");
        String name = contentValues.getAsString("name");
        String language = contentValues.getAsString("language");

		Category bean = new Category(id, name, language);

		return bean;
	}
	
    @Override
    public Category selectById(int id) {
        return null;
    }

	/**
	 * Returns the first row matching id and language, or null when none matches or the query
	 * fails. Only the cursor is closed here.
	 */
	public Category selectByIdAndLang(int id, String lang) {
		String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND language = ?";
		Cursor c = null;
		Category bean = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] {String.valueOf(lang)});
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				ContentValues contentValues = Toolkit.convertToContentValues(c);
				bean = initWithContentValues(contentValues);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bean;
	}
	
	public List<Category> selectAll(String lang) {
		return selectAll(lang, null);
	}
	
	/**
	 * A null or empty idList adds no id filter. For example, [2, 5] appends "AND id IN ( 2,5)"
	 * before the ORDER BY name.
	 */
	public List<Category> selectAll(String lang, List<Integer> idList) {
		List<Category> beanList = new ArrayList<Category>();
		Cursor c = null;

		String sql = "SELECT * FROM " + TABLE;
		sql += " WHERE language = ? ";
		if (idList != null && !idList.isEmpty()) {
			sql += " AND id IN ( " + TextUtils.join(",", idList) +  ") ";
		}
		sql += " ORDER BY name";
		
		try {
			c = DatabaseHandler.getInstance(getContext().getApplicationContext()).open().rawQuery(sql, new String[] {lang});
			if (c != null && c.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first.
				while (c.moveToNext()) {
					Category bean = initWithContentValues(Toolkit.convertToContentValues(c));
					beanList.add(bean);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return beanList;
	}

	/**
	 * Inserts beans one by one and sends the running count after each insert, so three beans
	 * report 1, 2, 3. The count rises even when insert returns -1 for a failed row. The database
	 * is closed once every bean has been inserted.
	 */
	public void insertAll(List<Category> beanList) {
		try {
			DatabaseHandler mDatabase = DatabaseHandler.getInstance(getContext()).open();
			int dbInsertCount = 0;
			for (Category bean : beanList) {
				mDatabase.getDb().insert(TABLE, null, getContentValues(bean));
				dbInsertCount++;

                Conn.sendProgress(dbInsertCount);

			}
			mDatabase.getDb().close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	@Override
	public Boolean delete(int natValCatId) {
		String sql = "DELETE FROM " + TABLE + " WHERE id=" + natValCatId;
		try {
			DatabaseHandler mDatabase = DatabaseHandler.getInstance(getContext()).open();
			mDatabase.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null list does nothing; each id is deleted on its own and the per-id results are ignored.
	 */
	public void deleteAll(List<Integer> idList) {
		if (idList == null) {
			return;
		}
		for (Integer id : idList) {
			delete(id);
		}
	}

	public void clear() {
		try {
			// Empties the whole table, all languages.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
