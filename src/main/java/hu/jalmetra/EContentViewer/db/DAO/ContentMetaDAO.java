/*
 * Reads and writes the content_meta table, whose rows tie a content id and a key to a value in one
 * language. Every query method follows the same path: it builds SQL with ? placeholders, adds the
 * arguments to a list in placeholder order, and gets the database from the DatabaseHandler
 * singleton through open(). It then runs rawQuery, turns rows into ContentValues with
 * Toolkit.convertToContentValues where whole rows are needed, and closes the cursor in finally.
 * Failures are logged and turned into false, null, an empty string or an empty list instead of
 * being thrown. A few methods also close the DatabaseHandler after querying, and each method calls
 * open() again before its own query.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for ContentMeta beans; mTableName, set in the constructor, is spliced into most of the SQL
 * below.
 */
public class ContentMetaDAO extends DAOBase<ContentMeta> {
	public static final String TAG = "ContentMetaDAO";
	private static ContentMetaDAO instance = null;

	/**
	 * The first call creates the shared instance; later calls return that same instance and ignore
	 * their context argument.
	 */
	public static ContentMetaDAO getInstance(Context context) {
		if (instance == null) {
			// Passing the application context keeps the long-lived singleton from holding a
			// shorter-lived context.
			instance = new ContentMetaDAO(context.getApplicationContext());
		}
		return instance;
	}

	public ContentMetaDAO(Context context) {
		super(context);
		// Inherited field; changing it redirects every query here except searchForMap, which names
		// its table directly.
		mTableName = "content_meta";
	}

	/**
	 * Returns true when at least one row has this content id and key in any language; an exception
	 * also yields false, so false does not prove absence.
	 */
	public Boolean checkIfExist(int contentId, String key) {
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(Integer.toString(contentId));
		paramList.add(key);
		String SQL = "SELECT 1 FROM " + mTableName + " WHERE content_id=? AND key=?";
		Log.d("SQL", SQL);
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if(cursor.getCount() > 0){
				return true;				
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG,  "", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}			
		}
	}
	
	/**
	 * Returns true once the statement runs, even if no row matched; false only when an exception
	 * was caught.
	 */
	public Boolean delete(int contentId, String key){
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(Integer.toString(contentId));
		paramList.add(key);
		String SQL = "DELETE FROM " + mTableName + " WHERE content_id=? AND key=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			db.open().executeBatchRawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			return true;
		} catch (Exception e) {
			Log.e(TAG,  "", e);
			return false;
		}
	}

	@Override
	public ContentValues getContentValues(ContentMeta pBean) {
		ContentValues values;
		values = new ContentValues();
		// The bean's lang field is stored in the "language" column, the name every language filter
		// in this class uses.
		values.put("content_id", pBean.getContent_id());
		values.put("key", pBean.getKey());
		values.put("value", pBean.getValue());
		values.put("language", pBean.getLang());
		return values;
	}

	@Override
	public ContentMeta initWithContentValues(ContentValues values) {
		ContentMeta meta = new ContentMeta();
		// Columns missing from the map fall back to 0 or "" through the defaults passed to
		// ContentValuesHelper.
		meta.setContent_id(ContentValuesHelper.getAsInteger(values, "content_id", 0));
		meta.setKey(ContentValuesHelper.getAsString(values, "key", ""));
		meta.setValue(ContentValuesHelper.getAsString(values, "value", ""));
		meta.setLang(ContentValuesHelper.getAsString(values, "language", ""));
		return meta;
	}

	/**
	 * Language is not part of the filter, so when the pair exists in several languages only the
	 * first returned row is used; SQL gives no order without ORDER BY. Returns null when nothing
	 * matches or on error.
	 */
	public ContentMeta selectByPriKey(int contentId, String key) {
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(Integer.toString(contentId));
		paramList.add(key);
		String SQL = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
		Log.d("SQL", SQL);
		Cursor cursor = null;
		ContentMeta result = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				// The cursor starts before the first row, so it must be moved before reading.
				cursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(cursor));
			} 
			return result;
		} catch (Exception e) {
			Log.e(TAG,  String.format("content_id=%d, key=%s, SQL:%s\nError:%s", contentId, key, SQL, e.getMessage()));
			Log.e(TAG,  "", e);
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}			
		}
	}

	/**
	 * Same lookup as selectByPriKey but returns only the value column; null both when no row
	 * exists and on error.
	 */
	public String getValueByContentIdAndKey(int content_id, String key) {
		String retValue = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(Integer.toString(content_id));
		paramList.add(key);
		String SQL = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=?";
		Log.d("SQL", "SELECT * FROM content_meta WHERE content_id=? AND key=?");
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				retValue = cursor.getString(cursor.getColumnIndex("value"));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retValue;
	}

	/**
	 * Unlike the two-argument overload, a missing row gives "" while an exception gives null, so
	 * callers can tell the two apart.
	 */
	public String getValueByContentIdAndKey(int content_id, String key, String language) {
		String retValue = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(Integer.toString(content_id));
		paramList.add(key);
		paramList.add(language);
		String SQL = "SELECT * FROM " + mTableName + " WHERE content_id=? AND key=? AND language=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				retValue = cursor.getString(cursor.getColumnIndex("value"));
			} else {
				retValue = "";
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
			return retValue;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retValue;
	}

	/**
	 * The key is matched as a substring, so key "img" also returns values stored under "img1" or
	 * "thumb_img"; LIKE wildcards inside key (% and _) widen the match further.
	 */
	public ArrayList<String> getValuesByContentIdAndKey(int content_id, String key, String language) {
		ArrayList<String> retValue = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add("%" + key + "%");
		paramList.add(language);
		// content_id is an int written straight into the SQL text, so only two placeholders
		// remain: the key pattern first, then language.
		String SQL = "SELECT value FROM " + mTableName + " WHERE content_id=" + content_id + " AND key LIKE ? AND language=?";
		Log.d(TAG, SQL);
		Cursor cursor = null;
		DatabaseHandler db = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					retValue.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closes the shared handler after reading.
			if (db != null) {
				db.close();
			}
		}
		return retValue;
	}

	// Search in the value column with the given language
	public ArrayList<Integer> search(String searchStr, String language) {
		ArrayList<Integer> idList = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add("%" + searchStr + "%");
		paramList.add(language);
		// No DISTINCT, so a content with two matching meta rows appears twice in the returned
		// list.
		String SQL = "SELECT content_id FROM " + mTableName + " WHERE value LIKE ? AND language=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues values = Toolkit.convertToContentValues(cursor);
					Integer val = values.getAsInteger("content_id");
					idList.add(val);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return idList;
	}

	// Every value must match; only searchable keys in the given language
	public ArrayList<Integer> searchWithValueArray(ArrayList<String> searchValues, String language) {
		// A null list is treated as empty, which leaves only the language and search-key filters,
		// so every searchable row in that language matches.
		if (searchValues == null) {
			searchValues = new ArrayList<>();
		}
		ArrayList<Integer> contentIds = new ArrayList<>();
		ArrayList<String> paramList   = new ArrayList<>();
		// Each term adds "value LIKE ? AND"; for ["red","car"] the SQL becomes "... WHERE value
		// LIKE ? AND value LIKE ? AND language=? AND key LIKE '%search%'" with arguments "%red%",
		// "%car%", language. All terms must occur in the same row's value, not spread over rows of
		// one content.
		String SQL = String.format("SELECT content_id FROM %s WHERE", mTableName );;
		for(String searchVal : searchValues){
			SQL+=" value LIKE ? AND";
			paramList.add("%" + searchVal + "%");
		}
		// This clause must always follow the loop because it completes the trailing AND left by
		// the last term.
		SQL+= " language=? AND key LIKE '%search%'";
		paramList.add(language);
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues values = Toolkit.convertToContentValues(cursor);
					Integer val = values.getAsInteger("content_id");
					contentIds.add(val);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contentIds;
	}

	// Use key and language params to search
	public ArrayList<Integer> searchWithValueArrayAndKey(ArrayList<String> searchValues, String language, String key) {
		// A null list means no value terms, leaving only the language and exact-key conditions.
		if (searchValues == null) {
			searchValues = new ArrayList<>();
		}
		ArrayList<Integer> contentIds = new ArrayList<>();
		ArrayList<String> paramList   = new ArrayList<>();
		String SQL = String.format("SELECT content_id FROM %s WHERE", mTableName );;
		for(String searchVal : searchValues){
			SQL+=" value LIKE ? AND";
			paramList.add("%" + searchVal + "%");
		}
		// Here the key must match exactly rather than contain "search"; arguments go terms first,
		// then language, then key, matching placeholder order.
		SQL+= " language=? AND key=?;";
		paramList.add(language);
		paramList.add(key);
		Log.d(TAG, SQL);
		Cursor cursor = null;
		DatabaseHandler db = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			cursor = db.rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues values = Toolkit.convertToContentValues(cursor);
					Integer val = values.getAsInteger("content_id");
					contentIds.add(val);
				}
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return contentIds;
	}
	
	/**
	 * Queries the content table directly, not mTableName, matching a substring of content_start in
	 * the lang column and returning its id column.
	 */
	public ArrayList<Integer> searchForMap(String searchStr, String language) {
		ArrayList<Integer> idList = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add("%" + searchStr + "%");
		paramList.add(language);
		String SQL = "SELECT id FROM content WHERE content_start LIKE ? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues values = Toolkit.convertToContentValues(cursor);
					Integer val = values.getAsInteger("id");
					idList.add(val);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return idList;
	}

	// Search in the value column, limited to the given language and content ids
	public ArrayList<Integer> searchInListItems(ArrayList<Integer> contentIds, String searchStr, String language) {
		ArrayList<Integer> result = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(language);
		// Adding -1 keeps at least one placeholder in the IN list; it is added to the caller's
		// list, which therefore grows.
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (Integer cntId : contentIds) {
			paramList.add(Integer.toString(cntId));
		}
		// repeatString gets size()-1 and a final ? is appended, giving one placeholder per id;
		// with the lone -1 the count is 0 and the list is a single ?.
		String SQL = String.format("SELECT content_id FROM %s WHERE language=? AND content_id IN (%s)", mTableName, Toolkit.repeatString("?,", contentIds.size() - 1) + "?" );
		SQL += " AND value LIKE ?";
		// The pattern goes last because the value condition is appended after the IN list;
		// arguments are language, then ids, then the pattern.
		paramList.add("%" + searchStr + "%");
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues cValues = Toolkit.convertToContentValues(cursor);
					result.add(cValues.getAsInteger("content_id"));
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

	// key, value, language
	public ArrayList<Integer> searchWithKeyAndValue(String key, String value, String language) {
		ArrayList<Integer> result = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(key);
		paramList.add(value);
		paramList.add(language);
		// Exact equality on key, value and language; one content id is returned per matching row,
		// so duplicates are possible.
		String SQL = "SELECT content_id FROM " + mTableName + " WHERE key=? AND value=? and language=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()) {
					ContentValues cValues = Toolkit.convertToContentValues(cursor);
					result.add(cValues.getAsInteger("content_id"));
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
	
	/**
	 * Returns true when any listed content has a row in the given language whose key contains
	 * "search". An empty list gets -1 appended to the caller's list, as in searchInListItems.
	 */
	public Boolean checkSearch(ArrayList<Integer> inList, String language) {
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(language);
		if (inList.size() == 0) {
			inList.add(-1);
		}
		for (Integer cnt_id : inList) {
			paramList.add(Integer.toString(cnt_id));
		}
		// Placeholders are built the same way as in searchInListItems; language is the first
		// argument, followed by the ids.
		String SQL = String.format("SELECT * FROM %s WHERE language=? AND content_id IN (%s)", mTableName, Toolkit.repeatString("?,", inList.size() - 1) + "?" );
		SQL += " AND key LIKE '%search%'";
		Log.d("SQL", SQL);
		Cursor cursor = null;
		DatabaseHandler db = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			cursor = db.rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if(cursor.getCount() > 0){
				return true;				
			}
			return false;
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Rows are identified by content id and key, not by a single id, so this always returns null;
	 * selectByPriKey does the keyed lookup.
	 */
	@Override
	@Deprecated
	public ContentMeta selectById(int id) {
		return null;
	}
	
	/**
	 * Reads every row in all languages into memory at once; returns an empty list on error.
	 */
	public ArrayList<ContentMeta> selectAll() {
		ArrayList<ContentMeta> retValue = new ArrayList<>();
		String SQL = "SELECT * FROM " + mTableName;
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, null);
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext())	{
					ContentValues values = Toolkit.convertToContentValues(cursor);
					ContentMeta cur = initWithContentValues(values);
					retValue.add(cur);
				}
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retValue;
	}

	public ArrayList<String> selectAllSearchable(String language) {
		ArrayList<String> retValue = new ArrayList<>();
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(language);
		// Only keys containing "search" are read, the same rows that searchWithValueArray and
		// checkSearch consider.
		String SQL = "SELECT value FROM "+mTableName+" where key LIKE '%search%' AND language=?";
		Log.d(TAG, Toolkit.getSqlForLogging(SQL, paramList));
		
		Cursor cursor = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			cursor = db.open().rawQuery(SQL, paramList.toArray(new String[paramList.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				for (cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext())	{
					retValue.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retValue;
	}

	/**
	 * Gets the database through getDb() rather than open(), unlike the query methods.
	 */
	public void insertAll(List<ContentMeta> pBeans) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			int i = 1;
			for(ContentMeta bean : pBeans) {
				// CONFLICT_REPLACE makes a row that collides with an existing unique key replace
				// it instead of failing.
				db.getDb().insertWithOnConflict(mTableName, null, getContentValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
				// Reports a 1-based running count after each insert; an exception ends the loop at
				// that bean and is logged, not rethrown.
				Conn.sendProgress(i);
				i++;
			}
		} catch (Exception e) {
			Log.e(TAG,  "", e);
		}
	}

	public void clear() {
		try {
			// Removes all rows in every language; uses ApplicationContext rather than getContext()
			// to reach the handler.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL("DELETE FROM " + mTableName);
		} catch (Exception ex) {
			Log.e(TAG,  "", ex);
		}
	}

}
