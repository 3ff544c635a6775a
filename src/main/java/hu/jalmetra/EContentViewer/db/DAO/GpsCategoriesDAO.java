/*
 * Maps rows of the gps_categories table to GpsCategories beans and back, and runs the SQLite
 * queries that fetch those rows by key, project, category group, content ids or language. Each
 * select method builds parameterized SQL, gets a handle through
 * DatabaseHandler.getInstance(...).open(), and walks the cursor from moveToFirst until
 * isAfterLast. It turns every row into a bean via Toolkit.convertToContentValues and
 * initWithContentValues, while getContentValues is the reverse mapping used when inserting.
 * Failures are logged and swallowed, so callers get null, -1, false, or an empty or partly filled
 * list instead of an exception. Only selectByCategoryIds, selectIcon and both selectAll overloads
 * close the DatabaseHandler in their finally blocks; the other queries leave it open.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GpsCategoriesDAO extends DAOBase<GpsCategories> {
	public static final String TAG = "GpsCategoriesDAO";
	
	/**
	 * Shared instance returned by getInstance; it is created on the first call and reused by every
	 * later call.
	 */
	private static GpsCategoriesDAO instance;
	
	/**
	 * Singleton implementálás
	 * @param context Android Context
	 * @return GpsCategoriesDAO példány
	 */
	public static GpsCategoriesDAO getInstance(Context context) {
		if(instance == null) {
			// The application context is stored rather than the caller's context, so the cached
			// instance does not keep whatever context was passed in.
			instance = new GpsCategoriesDAO(context.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Public as well, so direct construction gives a separate instance beside the singleton;
	 * mTableName set here is the table that delete, getContentValues-based inserts and clear work
	 * on.
	 */
	public GpsCategoriesDAO(Context context) {
		super(context);
		mTableName = "gps_categories";
	}
	
	@Override
	public Boolean delete(int gpsCategoryID) {
		// Only the id is matched, not lang, so every language variant of the category is removed
		// together.
		String whereClause = "gps_category_id=?";
		String[] whereParams = new String[] { Integer.toString(gpsCategoryID) };
		Log.d(TAG, "DELETE FROM " + mTableName + " WHERE gps_category_id=" + gpsCategoryID);
		try {		
			// The affected-row count from delete is ignored, so true is returned even when no row
			// had this id; false only means an exception was thrown.
			DatabaseHandler.getInstance(getContext()).open().getDb().delete(mTableName, whereClause, whereParams);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}
		
		return true;
	}
	
	@Override
	public ContentValues getContentValues(GpsCategories object) {
		// Keys are the exact column names, which lets insertAll pass this map straight to
		// insertWithOnConflict.
		ContentValues cv = new ContentValues();
		cv.put("gps_category_id", object.getGpsCategoryId());
		cv.put("project_id", object.getProjectId());
		cv.put("lang", object.getLang());
		cv.put("name", object.getName());
		cv.put("icon", object.getIcon());
		cv.put("icon_path", object.getIconPath());
		return cv;
	}

	@Override
	public GpsCategories initWithContentValues(ContentValues contentValues) {
		GpsCategories gpsCategories = new GpsCategories();		
		// The third argument of each helper call is the fallback passed for that column: 0 for the
		// integer columns and "" for the text ones.
		gpsCategories.setGpsCategoryId(ContentValuesHelper.getAsInteger(contentValues, "gps_category_id", 0));
		gpsCategories.setProjectId(ContentValuesHelper.getAsInteger(contentValues, "project_id", 0));
		gpsCategories.setLang(ContentValuesHelper.getAsString(contentValues, "lang", ""));
		gpsCategories.setName(ContentValuesHelper.getAsString(contentValues, "name", ""));
		gpsCategories.setIcon(ContentValuesHelper.getAsInteger(contentValues, "icon", 0));		
		gpsCategories.setIconPath(ContentValuesHelper.getAsString(contentValues, "icon_path", ""));
		
		return gpsCategories;
	}
	
	/**
	 * @deprecated Használd helyette a selectByPriKey függvényt.
	 */
	@Override
	@Deprecated
	public GpsCategories selectById(int id) {
		// Delegates with the language from ApplicationContext.getContentLang(), because a category
		// id alone can match one row per language.
		return this.selectByPriKey(id, ApplicationContext.getContentLang());
	}

	/**
	 * A row is identified by id plus language; returns the first matching row's bean, or null when
	 * nothing matches or the query throws.
	 */
	public GpsCategories selectByPriKey(int id, String contentLang) {
		GpsCategories result = null;
		Cursor cursor = null;
		
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = "SELECT * FROM gps_categories WHERE gps_category_id=? AND lang=?"; 
		
		whereParams.add(Integer.toString(id));
		whereParams.add(contentLang);
			
		Log.d(TAG, sql);
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));
			
			// The count is checked before moveToFirst so that an empty result leaves result as
			// null instead of reading a missing row.
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(cursor));
			}
		}
		catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns every category of the project in the given language, sorted by name with the
	 * collations in the SQL; empty list when none match or on error.
	 */
	public ArrayList<GpsCategories> selectByProjectId(int projectId, String contentLang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = "SELECT * FROM gps_categories WHERE project_id=? AND lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC"; 
		
		whereParams.add(Integer.toString(projectId));
		whereParams.add(contentLang);
		
		// getSqlForLogging receives the parameter list together with the SQL; the SQL passed to
		// rawQuery still uses ? placeholders.
		Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Each row is copied into a bean before moveToNext, because convertToContentValues
				// reads the cursor's current position.
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}

		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * The inner join keeps only categories that have at least one gps_coordinates row; DISTINCT
	 * collapses the repeats, e.g. a category with three coordinates would otherwise come back
	 * three times.
	 */
	public ArrayList<GpsCategories> selectByProjectIdWithoutWalkItems(int projectId, String contentLang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = 
				"SELECT DISTINCT gps_categories.* FROM gps_categories INNER JOIN gps_coordinates ON gps_categories.gps_category_id=gps_coordinates.gps_category_id where gps_categories.project_id=? and gps_categories.lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC";		
				
				whereParams.add(Integer.toString(projectId));
				whereParams.add(contentLang);
							
				Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
				
				try {
					cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
	
					if(cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
							cursor.moveToNext();
						}
					}
	
			}
			catch (SQLException se) {
				Log.e(TAG, String.valueOf(se.getMessage()));
				se.printStackTrace();
			}
			catch (IOException ioe) {
				Log.e(TAG, String.valueOf(ioe.getMessage()));
				ioe.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
			return result;
			
			
	}
	
	/**
	 * Finds contents whose content_to_category links point at a content_category in the group,
	 * then returns the categories of coordinates attached to those contents; project_id is not
	 * part of the filter.
	 */
	public ArrayList<GpsCategories> selectByCategoryGroup(int categoryGroupId, String contentLang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = 
				"SELECT DISTINCT gps_categories.* FROM gps_categories INNER JOIN gps_coordinates ON gps_categories.gps_category_id = gps_coordinates.gps_category_id" +
				" WHERE gps_coordinates.content_id IN (SELECT content.id FROM content, content_to_category, content_category" +
				" WHERE content_to_category.content = content.id AND content_to_category.category = content_category.id AND content_category.category_group = ?)" +
				" AND gps_categories.lang = ? ORDER BY gps_categories.name COLLATE NOCASE COLLATE LOCALIZED ASC";	
		
				whereParams.add(Integer.toString(categoryGroupId));
				whereParams.add(contentLang);
			
				Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
				try {
					cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));
					if(cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
							cursor.moveToNext();
						}
					}
	
			}
			catch (SQLException se) {
				Log.e(TAG, String.valueOf(se.getMessage()));
				se.printStackTrace();
			}
			catch (IOException ioe) {
				Log.e(TAG, String.valueOf(ioe.getMessage()));
				ioe.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
			return result;
			
			
	}
	
	/**
	 * Runs the same SQL with the same parameters as selectByProjectId.
	 */
	public ArrayList<GpsCategories> selectByProjectIdOrderedByName(int projectId, String contentLang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = "SELECT * FROM gps_categories WHERE project_id=? AND lang=? ORDER BY name COLLATE NOCASE COLLATE LOCALIZED ASC"; 
		
		whereParams.add(Integer.toString(projectId));
		whereParams.add(contentLang);
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Takes icons in the name order of selectByProjectId and keeps each value once, at its first
	 * appearance; e.g. icons 3, 5, 3 give [3, 5].
	 */
	public ArrayList<Integer> selectIconsByProjectId(int projectId, String contentLang) {
		ArrayList<GpsCategories> categories = selectByProjectId(projectId, contentLang);

		ArrayList<Integer> result = new ArrayList<Integer>();
		for(GpsCategories category : categories) {
			if(!result.contains(category.getIcon())) {
				result.add(category.getIcon());
			}
		}
		
		return result;
	}
	
	public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String contentLang)
	{
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		ArrayList<String> whereParams = new ArrayList<String>();
		
		// an empty IN () list is invalid SQL, so use an id that matches nothing
		if(contentIds.size() == 0) {
			// The -1 is added to the list the caller passed in, so the caller's list holds it
			// after the call.
			contentIds.add(-1);
		}
		
		for(Integer contentId : contentIds) {
			whereParams.add(Integer.toString(contentId));
		}
		
		whereParams.add(contentLang);
		
		// Builds one placeholder per id: three ids give "?,?,?," and the substring drops the
		// trailing comma, giving "?,?,?". The ids were added to whereParams first and lang last,
		// matching the order of the ? marks in the SQL.
		String inStatement = Toolkit.repeatString("?,", contentIds.size());
		inStatement = inStatement.substring(0, inStatement.length()-1);
		
		// There is no ORDER BY here, so unlike the project queries the result order is not sorted
		// by name.
		String sql = String.format("SELECT DISTINCT cat.* FROM gps_categories cat INNER JOIN gps_coordinates coords ON cat.gps_category_id=coords.gps_category_id" +
				" WHERE coords.content_id IN (%s) AND cat.lang=?", inStatement); 

		Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}				
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Joins content_dynamic_items on its category column and keeps only links flagged
	 * category_default=1 for the given content and language; SELECT * brings both tables' columns,
	 * but initWithContentValues reads only the gps_categories keys.
	 */
	public  ArrayList<GpsCategories> selectDefaultCategoriesByContentId(int content, String contentLang) {
		
		ArrayList<GpsCategories> categories = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		ArrayList<String> whereParams = new ArrayList<String>();
		String sql = "SELECT * FROM gps_categories" +
					" INNER JOIN content_dynamic_items" +
					" ON gps_categories.gps_category_id=content_dynamic_items.category" +
					" where content=? and lang=? and content_dynamic_items.category_default=1";
		
		whereParams.add(Integer.toString(content));
		whereParams.add(contentLang);
		
		// Only the SQL with ? placeholders is logged here, not the bound content id and language.
		Log.d(TAG, sql);
		
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					categories.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return categories;
	}
	
	
	/**
	 * Fetches categories by a list of ids in one language, using the same placeholder building as
	 * selectByContentIds; ids must not be null, and an empty list also receives the added -1.
	 */
	public ArrayList<GpsCategories> selectByCategoryIds(ArrayList<Integer> ids, String contentLang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;
		ArrayList<String> whereParams = new ArrayList<String>();
		
		// an empty IN () list is invalid SQL, so use an id that matches nothing
		if(ids.size() == 0) {
			ids.add(-1);
		}
		
		for(Integer id : ids) {
			whereParams.add(Integer.toString(id));
		}
		
		whereParams.add(contentLang);
		
		String inStatement = Toolkit.repeatString("?,", ids.size());
		inStatement = inStatement.substring(0, inStatement.length()-1);
		
		String sql = String.format("SELECT * FROM gps_categories WHERE gps_category_id IN (%s) AND lang=?", inStatement); 
		Log.d(TAG, Toolkit.getSqlForLogging(sql, whereParams));
		
		// Kept in a variable so the finally block can close the handler after the cursor is
		// closed.
		DatabaseHandler databaseHandler = null;
		
		try {
			databaseHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = databaseHandler.rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}				
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			if (databaseHandler != null)
			{
				databaseHandler.close();
			}
		}
		
		return result;
	}
	 
	/**
	 * Returns the icon of the first row for this id and language, or -1 when no row matches or the
	 * query fails.
	 */
	public int selectIcon(int gpsCategoryId, String lang)
	{
		int result = -1;
		ArrayList<String> whereParams = new ArrayList<String>();
		
		whereParams.add(Integer.toString(gpsCategoryId));
		whereParams.add(lang);
		
		String sql = "SELECT icon FROM gps_categories WHERE gps_category_id=? AND lang=?";
		
		Log.d(TAG, "SELECT icon FROM gps_categories WHERE gps_category_id=" + gpsCategoryId + " AND lang=" + lang);
		
		Cursor cursor = null;
		DatabaseHandler databaseHandler = null;
		
		try {
			databaseHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = databaseHandler.rawQuery(sql, whereParams.toArray(new String[whereParams.size()]));
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ContentValues cv =Toolkit.convertToContentValues(cursor);
				// If getAsInteger yields null, unboxing it into the int throws, the catch logs it
				// and -1 is returned.
				result = cv.getAsInteger("icon");
			}
		}
		catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		finally {
			
			if(cursor != null) {
				cursor.close();
			}
			
			if (databaseHandler != null)
			{
				databaseHandler.close();
			}
		}
		
		Log.d(TAG, "result: " + result);
		
		return result;
	}
	
	/**
	 * Reads every row of every language with no filter or ordering, closing the handler
	 * afterwards.
	 */
	public ArrayList<GpsCategories> selectAll() {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;

		String sql = "SELECT * FROM gps_categories";

		DatabaseHandler databaseHandler = null;
		
		try {
			databaseHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = databaseHandler.rawQuery(sql, null);				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			if (databaseHandler != null)
			{
				databaseHandler.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Same as selectAll() but bound to one language through a single ? parameter.
	 */
	public ArrayList<GpsCategories> selectAll(String lang) {
		ArrayList<GpsCategories> result = new ArrayList<GpsCategories>();
		Cursor cursor = null;

		String sql = "SELECT * FROM gps_categories WHERE lang=?"; 

		DatabaseHandler databaseHandler = null;
		
		try {
			databaseHandler = DatabaseHandler.getInstance(getContext()).open();
			cursor = databaseHandler.rawQuery(sql, new String[] { lang });				
			
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		}
		catch (SQLException se) {
			Log.e(TAG, String.valueOf(se.getMessage()));
			se.printStackTrace();
		}
		catch (IOException ioe) {
			Log.e(TAG, String.valueOf(ioe.getMessage()));
			ioe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			if (databaseHandler != null)
			{
				databaseHandler.close();
			}		
		}
		
		return result;
	}
	
	/**
	 * Calls getDb() without open(), unlike the queries, so the handler's database must already be
	 * open when this runs.
	 */
	public void insertAll(List<GpsCategories> list) {
		try {		
			
			// One-based counter: a list of three categories sends progress 1, 2 and 3, one per row
			// after its insert.
			int progress = 1;
			
			DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext());
			
			for(GpsCategories object : list) {
				ContentValues initialValues = getContentValues(object);
				/*
				 * INSERT POLICY: CONFLICT_REPLACE
				 */
				databaseHandler.getDb().insertWithOnConflict(mTableName, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
				
				Conn.sendProgress(progress++);
			}
		}
		catch (Exception e) {
			// An exception stops the loop at the failing row and is only logged; rows written
			// before it are not undone here.
			Log.e(TAG, "", e);
		}
	}
	
	public void clear() {
		try {
			// Removes all rows in every language; this uses ApplicationContext.getAppContext()
			// rather than the context held by the DAO.
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL("DELETE FROM "+mTableName);
		}
		catch (Exception e) {			
			Log.e(TAG, "", e);
		}
	}
}
