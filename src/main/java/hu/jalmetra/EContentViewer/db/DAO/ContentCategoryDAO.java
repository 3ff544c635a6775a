/*
 * Reads rows of the content_category table, keyed by id and language, and maps them to and from
 * ContentCategory beans through getContentValues and initWithContentValues. Each query method
 * builds SQL with bound parameters, logs it through Toolkit and opens the shared DatabaseHandler.
 * It then walks the cursor, turning each row into ContentValues and then into a bean, and closes
 * the cursor in finally. Some methods also close the handler, while selectById,
 * selectCategoriesByContentId and selectCategoryByContentId leave it open. Exceptions are caught
 * and printed, so callers get null, an empty or partial list, 0 or false instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentCategoryDAO extends DAOBase<ContentCategory> {

	/**
	 * Log tag for the methods that do not declare a local TAG of their own.
	 */
	public static final String TAG = "ContentCategoryDAO";

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Implementing Singleton:
	// Singleton class
	private static ContentCategoryDAO instance = null;

	/**
	 * Lazily creates the shared instance on first call. It is built from the application context
	 * rather than the caller's context, so the caller's context is not the one handed to the
	 * instance.
	 */
	public static ContentCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ContentCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sets the inherited mTableName, which only selectById reads; the other queries name
	 * content_category directly.
	 */
	public ContentCategoryDAO(Context context) {
		super(context);
		mTableName = "content_category";
	}

	// End Singleton.
	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public ContentValues getContentValues(ContentCategory item) {
		// Column names here must match the keys read back in initWithContentValues; the bean's
		// group is stored under category_group.
		ContentValues args = new ContentValues();
		args.put("id", item.getId());
		args.put("lang", item.getLang());
		args.put("name", item.getName());
		args.put("category_group", item.getGroup());
		args.put("icon_path", item.getIconPath());
		return args;
	}

	@Override
	public ContentCategory initWithContentValues(ContentValues args) {
		// Missing or null columns fall back to 0 for numbers and "" for strings, so a row without
		// icon_path still yields a bean with an empty icon path.
		ContentCategory item = new ContentCategory();
		item.setId(ContentValuesHelper.getAsInteger(args, "id", 0));
		item.setLang(ContentValuesHelper.getAsString(args, "lang", ""));
		item.setName(ContentValuesHelper.getAsString(args, "name", ""));
		item.setGroup(ContentValuesHelper.getAsInteger(args, "category_group", 0));
		item.setIconPath(ContentValuesHelper.getAsString(args, "icon_path", ""));
		return item;
	}

	/**
	 * Looks up one category by id in the current content language from
	 * ApplicationContext.getContentLang(). Returns null when no row matches or the query fails.
	 */
	@Override
	public ContentCategory selectById(int id) {
		String TAG = "ContentCategoryDAO";
		String sql = "";
		ContentCategory item = null;
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";
		params.add(Integer.toString(id));
		params.add(ApplicationContext.getContentLang());

		// Toolkit.getSqlForLogging combines the SQL and its parameters into one loggable string.
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			// When the first query finds nothing, the language parameter at index 1 is set again
			// from ApplicationContext.getContentLang() and the query is rerun. The first cursor is
			// closed before being replaced, so it is not left open.
			if (cursor == null || cursor.getCount() == 0) {
				params.set(1, ApplicationContext.getContentLang());

				if (cursor != null) {
					cursor.close();
				}
				cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));
			}

			// Only the first matching row is read; any further rows are ignored.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ContentValues args = Toolkit.convertToContentValues(cursor);
				item = initWithContentValues(args);
			}
		} catch (Exception e) {
			// On failure the id and SQL are logged, and item stays null.
			Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", id, sql, e.getMessage()));
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return item;
	}

	/**
	 * select ContentCategories by content category-IDs
	 */
	public ArrayList<ContentCategory> selectByContentCategoryIds(ArrayList<Integer> pContentCatIdArray, String pLang) {

		String TAG = "ContentCategoryDAO";
		String sql = "";
		ArrayList<ContentCategory> itemArray = new ArrayList<ContentCategory>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// The language must be added first because the SQL puts lang=? before the IN list, and
		// bound parameters are matched by position.
		params.add(pLang);
		for (Integer catId : pContentCatIdArray) {
			params.add(Integer.toString(catId));
		}
		// Builds one placeholder per id. For example, three ids give "?,?,?," and trimming the
		// last character leaves "?,?,?".
		String delimeter = Toolkit.repeatString("?,", pContentCatIdArray.size());
		delimeter = delimeter.substring(0, (delimeter.length() - 1)); //REMOVE THE LAST COMMA
		sql = String.format("SELECT * FROM content_category WHERE lang=? AND id IN (%s)", delimeter);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			// If there is no translation in the selected language, then load items in default language
			if (cursor == null || cursor.getCount() == 0) {
				// Index 0 holds the language, so this retries the same id list with the content
				// language from ApplicationContext.
				params.set(0, ApplicationContext.getContentLang());

				if (cursor != null) {
					cursor.close();
				}
				cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));
			}

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues args = Toolkit.convertToContentValues(cursor);
					ContentCategory item = initWithContentValues(args);
					itemArray.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Rows converted before an exception stay in itemArray, so a failure can return a
			// partial list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}

		return itemArray;
	}

	public ArrayList<ContentCategory> selectCategoriesByContentId(int contentId, String lang) {
		String TAG = "ContentCategoryDAO";
		String sql = "";
		ArrayList<ContentCategory> itemArray = new ArrayList<ContentCategory>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// Joins content_dynamic_items to find the categories linked to this content as default or
		// optional, sorted by name with the NOCASE and LOCALIZED collations.
		sql = "SELECT * FROM content_category AS cc "
				+ "JOIN content_dynamic_items AS cdi ON cc.id=cdi.category "
				+ "WHERE cdi.content=? AND cc.lang=? AND "
				+ "(cdi.category_default=1 OR cdi.category_optional=1) "
				+ "ORDER BY cc.name COLLATE NOCASE COLLATE LOCALIZED ASC";

		params.add(Integer.toString(contentId));
		params.add(lang);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					ContentValues args = Toolkit.convertToContentValues(cursor);
					ContentCategory item = initWithContentValues(args);
					itemArray.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return itemArray;
	}

	public ContentCategory selectCategoryByContentId(int contentId, String lang) {
		String sql = "";
		ContentCategory item = null;
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// Finds the category linked through content_to_category in the given language. Only the
		// first row is turned into a bean, and null is returned when there is none.
		sql = "SELECT * FROM content_category INNER JOIN content_to_category ON content_category.id "
				+ "= content_to_category.category WHERE content_to_category.content = ? AND "
				+ "content_category.lang = ? ;";

		params.add(Integer.toString(contentId));
		params.add(lang);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ContentValues args = Toolkit.convertToContentValues(cursor);
				item = initWithContentValues(args);
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return item;
	}

	public ArrayList<ContentCategory> selectCategories(String lang) {
		String TAG = "ContentCategoryDAO";
		String sql = "";
		ArrayList<ContentCategory> itemArray = new ArrayList<ContentCategory>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// Lists every category in one language, sorted by name.
		sql = "SELECT * FROM content_category WHERE lang=? "
				+ "ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";

		params.add(lang);

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues args = Toolkit.convertToContentValues(cursor);
					ContentCategory item = initWithContentValues(args);
					itemArray.add(item);
					cursor.moveToNext();
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if(dbHandler != null){
				dbHandler.close();
			}
		}

		return itemArray;
	}

	public ArrayList<ContentCategory> selectCategoriesByGroup(String contentLang,
			int contentCatGroup) {
		// The start time is used for the elapsed-milliseconds log at the end.
		long start = System.currentTimeMillis();
		String TAG = "ContentCategoryDAO";
		String sql = "";
		ArrayList<ContentCategory> itemArray = new ArrayList<ContentCategory>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		sql = "SELECT * FROM content_category WHERE lang=? AND category_group=? "
				+ "ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";

		params.add(contentLang);
		params.add(Integer.toString(contentCatGroup));

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues args = Toolkit.convertToContentValues(cursor);
					ContentCategory item = initWithContentValues(args);
					itemArray.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		Log.d(TAG, "ms: " + (System.currentTimeMillis() - start));
		Log.d(TAG, "result size: " + itemArray.size());
		return itemArray;
	}

	public ArrayList<Integer> selectCategoryIdsByGroup(String contentLang,
			int contentCatGroup) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// Only id is selected, so column 0 of each row is the category id.
		String sql = "SELECT id FROM content_category WHERE lang=? AND category_group=? "
				+ "ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";

		params.add(contentLang);
		params.add(Integer.toString(contentCatGroup));

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still closes the cursor and handler after this return, and result
			// keeps any ids read before the failure.
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}

		return result;
	}

	public ArrayList<Integer> selectCategoryIdsByGroups(String contentLang,
			ArrayList<Integer> filteredGroups) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String sql = "";

		// A null list is replaced, and an empty one gets -1 added, so the IN list is never empty.
		// The -1 is added to the caller's own list when that list is empty. The IN (-1) query then
		// matches only rows whose group is -1.
		if (filteredGroups == null) {
			filteredGroups = new ArrayList<Integer>();
		}
		if (filteredGroups.isEmpty()) {
			filteredGroups.add(-1);
		}

		// Joins the group ids into text, for example [2, 5, 7] gives "2, 5, 7". These values go
		// into the SQL text directly, and only the language is bound.
		String condition = Integer.toString(filteredGroups.get(0));
		for (int i = 1; i < filteredGroups.size(); i++) {
			condition += ", " + filteredGroups.get(i);
		}
		sql = "SELECT id FROM content_category WHERE lang = ? AND category_group IN ("
				+ condition + ");";
		// The plain SQL is logged because only the language is a bound parameter.
		Log.d(TAG, sql);
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[] { contentLang });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return result;
	}

	public ArrayList<ContentCategory> selectCategoriesByGroups(String contentLang,
			ArrayList<Integer> filteredGroups) {
		ArrayList<ContentCategory> result = new ArrayList<ContentCategory>();
		String sql = "";
		String TAG = "ContentCategoryDAO";

		// Same empty-list handling as selectCategoryIdsByGroups: -1 keeps the IN list valid and is
		// appended to an empty caller list.
		if (filteredGroups == null) {
			filteredGroups = new ArrayList<Integer>();
		}
		if (filteredGroups.isEmpty()) {
			filteredGroups.add(-1);
		}

		String condition = Integer.toString(filteredGroups.get(0));
		for (int i = 1; i < filteredGroups.size(); i++) {
			condition += ", " + filteredGroups.get(i);
		}
		// Same query as selectCategoryIdsByGroups but returning full rows. The results are not
		// ordered by name.
		sql = "SELECT * FROM content_category WHERE lang = ? AND category_group IN ("
				+ condition + ");";
		Log.d(TAG, sql);
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, new String[] { contentLang });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues args = Toolkit.convertToContentValues(cursor);
					result.add(initWithContentValues(args));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return result;
	}

	/**
	 * Returns the category group of the given content's category, 0 if none is found.
	 */
	public int selectCategoryGroupByContentId(int pContentId) {
		// 0 is returned when the content has no linked category or the query fails.
		int contentGroup = 0;
		String sql = "";
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;

		// The join condition is given in WHERE rather than ON; the effect is the same inner join
		// on category id.
		sql = "SELECT content_category.category_group FROM content_category INNER JOIN content_to_category WHERE content_category.id "
				+ "= content_to_category.category AND content_to_category.content = ?";

		params.add(Integer.toString(pContentId));

		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

		DatabaseHandler dbHandler = null;
		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, params.toArray(new String[params.size()]));

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Each row overwrites contentGroup, so if the content is linked to several
				// categories, the group from the last row is returned.
				while (!cursor.isAfterLast()) {
					contentGroup = cursor.getInt(0);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return contentGroup;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}

		return contentGroup;
	}

	public boolean checkIfColumnExists(String columnName) {

		String sql = "";
		DatabaseHandler dbHandler = null;
		Cursor cursor = null;

		// LIMIT 0 returns no rows, but the statement still fails if the column does not exist.
		// That failure reaches the catch block, which returns false.
		sql = "SELECT " + columnName + " FROM content_category LIMIT 0";
		Log.d(TAG, sql);

		try {
			dbHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(sql, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.getColumnIndex(columnName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		// Reaching this point means the query ran without error, which the method takes as proof
		// that the column exists.
		return true;
	}

}
