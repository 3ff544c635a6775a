/*
 * Maps rows of the gps_coordinates table to GpsCoordinates beans and back, and runs the queries
 * that fetch them by content, language, project, category, parent content, id or distance from a
 * location. Most query methods follow one path: open the shared DatabaseHandler, run raw SQL with
 * positional arguments, walk the cursor from first row to last, turn each row into ContentValues
 * through Toolkit and build a bean with initWithContentValues. Caught exceptions are printed or
 * logged, and the method returns what it holds at that point: an empty or partial list, null, 0 or
 * a blank bean. One process-wide instance is kept in a static field, and insertAll writes rows
 * with replace-on-conflict while reporting progress through Conn.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GpsCoordinatesDAO extends DAOBase<GpsCoordinates> {
	public static final String TAG = "GpsCoordinatesDAO";
	/**
	 * Set by the first getInstance call and handed back unchanged by every later call.
	 */
	private static GpsCoordinatesDAO instance = null;

	public static GpsCoordinatesDAO getInstance(Context ctx) {
		if (instance == null) {
			// The application context is stored rather than ctx itself, so the cached instance
			// does not keep the caller's own context alive.
			instance = new GpsCoordinatesDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	public GpsCoordinatesDAO(Context ctx) {
		super(ctx);
		// delete and insertAll address the table through this field.
		mTableName = "gps_coordinates";
	}

	@Override
	public Boolean checkIfExist(int priKey) {
		return false;
	}

	@Override
	public Boolean delete(int priKey) {

		try {
			// The id is bound as a selection argument. The count of deleted rows is not checked,
			// so true also comes back when no row had this id; false means only that an exception
			// was thrown.
			String wharClause = "gps_coordinate_id=?";
			Log.d(TAG, "DELETE FROM gps_coordinates WHERE gps_coordinate_id="+priKey);
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			handler.getDb().delete(this.mTableName, wharClause,new String[] { Integer.toString(priKey) });
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
			return false;
		}
		return true;
	}

	@Override
	public ContentValues getContentValues(GpsCoordinates dataclass) {
		// Keys are the table's column names, the same ones initWithContentValues reads back, so a
		// bean survives a write and a read. The id is included, so under insertAll's
		// CONFLICT_REPLACE a row that clashes on a unique key is replaced, not duplicated.
		ContentValues data = new ContentValues();
		data.put("gps_coordinate_id", dataclass.getGpsCoordinateId());
		data.put("content_id", dataclass.getContentId());
		data.put("gps_lat", dataclass.getGpsLat());
		data.put("gps_lng", dataclass.getGpsLng());
		data.put("gps_category_id", dataclass.getGpsCategoryId());
		data.put("project_id", dataclass.getProjectId());
		data.put("lang", dataclass.getLang());
		data.put("title", dataclass.getTitle());
		data.put("description", dataclass.getDescription());
		data.put("type", dataclass.getType());
		data.put("info_bubble", dataclass.getInfoBubble());

		return data;
	}

	@Override
	public GpsCoordinates initWithContentValues(ContentValues data) {
		// Each column is read through ContentValuesHelper with a third argument of 0, 0.0 or the
		// empty string as its fallback. The query methods use this rather than
		// cursorToGpsCoordinates, so those fallbacks apply to their results.
		GpsCoordinates dataclass = new GpsCoordinates();
		dataclass.setGpsCoordinateId(ContentValuesHelper.getAsInteger(data,
				"gps_coordinate_id", 0));

		dataclass.setContentId(ContentValuesHelper.getAsInteger(data,
				"content_id", 0));
		dataclass.setGpsLng(ContentValuesHelper.getAsDouble(data, "gps_lng",
				0.0));
		dataclass.setGpsLat(ContentValuesHelper.getAsDouble(data, "gps_lat",
				0.0));
		dataclass.setGpsCategoryId(ContentValuesHelper.getAsInteger(data,
				"gps_category_id", 0));
		dataclass.setProjectId(ContentValuesHelper.getAsInteger(data,
				"project_id", 0));
		dataclass.setLang(ContentValuesHelper.getAsString(data, "lang", ""));
		dataclass.setTitle(ContentValuesHelper.getAsString(data, "title", ""));
		dataclass.setDescription(ContentValuesHelper.getAsString(data,
				"description", ""));
		dataclass.setType(ContentValuesHelper.getAsInteger(data, "type", 0));
		dataclass
				.setInfoBubble(ContentValuesHelper.getAsInteger(data, "info_bubble", 0));
		return dataclass;

	}
	
	/**
	 * Reads the cursor's current row directly, with no ContentValues step, so the caller must
	 * already have moved the cursor onto a row. Every listed column must be present in the result
	 * set. Only selectAll(String) uses it.
	 */
	public GpsCoordinates cursorToGpsCoordinates(Cursor cursor)
	{
		GpsCoordinates gc = new GpsCoordinates();
		gc.setGpsCoordinateId(cursor.getInt(cursor.getColumnIndex("gps_coordinate_id")));
		gc.setLang(cursor.getString(cursor.getColumnIndex("lang")));
		gc.setProjectId(cursor.getInt(cursor.getColumnIndex("project_id")));
		gc.setContentId(cursor.getInt(cursor.getColumnIndex("content_id")));
		gc.setGpsCategoryId(cursor.getInt(cursor.getColumnIndex("gps_category_id")));
		gc.setInfoBubble(cursor.getInt(cursor.getColumnIndex("info_bubble")));
		gc.setType(cursor.getInt(cursor.getColumnIndex("type")));
		gc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		gc.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		gc.setGpsLat(cursor.getDouble(cursor.getColumnIndex("gps_lat")));
		gc.setGpsLng(cursor.getDouble(cursor.getColumnIndex("gps_lng")));
		
		return gc;
	}

	public List<GpsCoordinates> selectByContentIds(List<Integer> contentIds, String lang) {
		long t1 = System.currentTimeMillis();
		ArrayList<String> selectionArgs = new ArrayList<String>();
		// An empty list would produce "IN ()". A -1 placeholder gives the IN clause one argument,
		// and the list is otherwise left as passed in once the -1 is taken out below. With ids [5,
		// 7] and lang "en" the arguments become ["5", "7", "en"].
		if (contentIds.size() == 0) {
			contentIds.add(-1);
		}
		for (Integer id : contentIds) {
			selectionArgs.add(Integer.toString(id));
		}
		// Arguments bind by position, and lang=? follows the IN list in the SQL, so lang has to
		// come last.
		selectionArgs.add(lang);
		String sql = "SELECT * FROM gps_coordinates WHERE content_id IN (%s) AND lang=?";
		// One "?," per id with the trailing comma cut off. For two ids that is "?,?", giving
		// "content_id IN (?,?) AND lang=?".
		String likeString = Toolkit.repeatString("?,", contentIds.size());
		likeString = likeString.substring(0, likeString.length() - 1);
		// The placeholder came from the empty case, so removing it hands the caller's list back as
		// it was passed in.
		contentIds.remove(Integer.valueOf(-1));
		sql = String.format(sql, likeString);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		List<GpsCoordinates> list = new ArrayList<GpsCoordinates>();
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			// An empty cursor leaves the list empty. An exception part way through the loop is
			// caught below, and the rows already added are still returned.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Elapsed milliseconds and the row count are only logged; they do not affect the result.
		long t2 = System.currentTimeMillis();
		long t = t2-t1;
		Log.d(TAG,"ms: "+t);
		Log.d(TAG, "result size: "+list.size());
		return list;
	}
	
	/**
	 * The ids and categories are written into the SQL text as numbers, and only lang is bound.
	 * Both lists need at least one element, because get(0) runs before the try. DISTINCT stops a
	 * coordinate from appearing once per matching category link.
	 */
	public ArrayList<GpsCoordinates> selectByContentIdsAndCategories(ArrayList<Integer> contentIds, String lang, ArrayList<Integer> categories) {
		String sql = "SELECT DISTINCT gps_coordinates.* "
				+ "FROM gps_coordinates "
				+ "INNER JOIN content_to_category ON gps_coordinates.content_id = content_to_category.content AND gps_coordinates.lang = ? AND gps_coordinates.content_id IN ("+Integer.toString(contentIds.get(0));
		// With contentIds [3, 4] and categories [9], the SQL ends "content_id IN (3, 4) AND
		// content_to_category.category IN (9) ".
		for (int i = 1; i < contentIds.size(); i++) {
			sql = sql + ", "+contentIds.get(i);
		}
		sql = sql + ") AND content_to_category.category IN ("+Integer.toString(categories.get(0));
		for (int i = 1; i < categories.size(); i++) {
			sql = sql + ", "+categories.get(i);
		}
		sql = sql + ") ";
		
		ArrayList<GpsCoordinates> list = new ArrayList<GpsCoordinates>();

		Log.d(TAG, sql);
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					new String[] { lang });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues itemdata = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(itemdata));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}
	
	/**
	 * Runs the same join as selectByContentIdsAndCategories, further limited to a box of 0.09
	 * degrees on each side of baseLoc in both latitude and longitude. The same non-empty
	 * precondition on both lists holds.
	 */
	public ArrayList<GpsCoordinates> selectByContentIdsAndCategories2(ArrayList<Integer> contentIds, String lang, ArrayList<Integer> categories, Location baseLoc) {
		String sql = "SELECT DISTINCT gps_coordinates.* "
				+ "FROM gps_coordinates "
				+ "INNER JOIN content_to_category ON gps_coordinates.content_id = content_to_category.content AND gps_coordinates.lang = ? AND gps_coordinates.content_id IN ("+Integer.toString(contentIds.get(0));
		for (int i = 1; i < contentIds.size(); i++) {
			sql = sql + ", "+contentIds.get(i);
		}
		sql = sql + ") AND content_to_category.category IN ("+Integer.toString(categories.get(0));
		for (int i = 1; i < categories.size(); i++) {
			sql = sql + ", "+categories.get(i);
		}
		// The bounds are concatenated as double text. For a base latitude of 47.5, the latitude
		// test runs from about 47.41 to 47.59.
		sql = sql + ") AND gps_coordinates.gps_lat BETWEEN " +(baseLoc.getLatitude()-0.09) +" AND " +(baseLoc.getLatitude()+0.09) +" AND gps_coordinates.gps_lng BETWEEN " +(baseLoc.getLongitude()-0.09) +" AND " +(baseLoc.getLongitude()+0.09);
		
		ArrayList<GpsCoordinates> list = new ArrayList<GpsCoordinates>();

		Log.d(TAG, sql);
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					new String[] { lang });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues itemdata = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(itemdata));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}
	
	/**
	 * No language filter, so the row returned is whichever one SQLite yields first among all
	 * languages for that content. The result is null when nothing matches or an error occurs.
	 */
	public GpsCoordinates selectFirstByContentId(int contentId) {
		String sql = "SELECT * FROM gps_coordinates WHERE content_id=?";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(contentId));
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		GpsCoordinates gc = null;
		ContentValues cv = null;
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				cv = Toolkit.convertToContentValues(cursor);
				gc = initWithContentValues(cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return gc;
	}

	/**
	 * Same as selectFirstByContentId but restricted to one language. The result is null when no
	 * row matches.
	 */
	public GpsCoordinates selectByContentId(int contentId, String lang) {
		String sql = "SELECT * FROM gps_coordinates WHERE content_id=? AND lang=?";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(contentId));
		selectionArgs.add(lang);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		GpsCoordinates gc = null;
		ContentValues cv = null;
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				cv = Toolkit.convertToContentValues(cursor);
				gc = initWithContentValues(cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return gc;
	}

	/**
	 * Selects the coordinate by id in the content language, falling back to
	 * the project's default language.
	 */
	@Override
	public GpsCoordinates selectById(int id) {
		String sql = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add( Integer.toString(id) );
		selectionArgs.add( ApplicationContext.getContentLang() );
		
		// The result starts as a blank bean, so this method never returns null. With no match at
		// all the caller gets an empty GpsCoordinates, not null.
		GpsCoordinates gc = new GpsCoordinates();
		ContentValues cv = null;
		Cursor cursor = null;
		try {
			sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?";
			Log.d("SQL", sql);
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
			.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			// A second attempt runs the same query when the first one finds nothing.
			if (cursor == null || cursor.getCount() == 0) {
				// Retry with the content language:
				selectionArgs.set(1, ApplicationContext.getContentLang());
				// The previous cursor is closed before the variable is pointed at a new query, so
				// only the last cursor is left for the finally block.
				if (cursor != null) cursor.close();
				cursor = handler.rawQuery(
						sql,
						selectionArgs.toArray(new String[selectionArgs
						                                            .size()]));
			}
			// Last step: fetch the row in any language to learn its project, then query again in
			// that project's default language.
			if (cursor == null || cursor.getCount() == 0) {
				// At last try to get the default lang from the project table:
				selectionArgs.remove(1);
				if (cursor != null) cursor.close();
				sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? LIMIT 1";
				cursor = handler.rawQuery(
						sql,
						selectionArgs.toArray(new String[selectionArgs
						                                            .size()]));
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					// This any-language row stays the result if the default-language query below
					// finds nothing.
					gc = this.initWithContentValues(Toolkit.convertToContentValues(cursor));
				}
				
				// ProjectDAO supplies the default language, which goes back in as the second
				// argument for the two-placeholder query that follows.
				selectionArgs.add( ProjectDAO.getInstance(mCtx).selectByIdNoLang( gc.getProjectId() ).getDefault_lang() );
				if (cursor != null) cursor.close();
				cursor = handler.rawQuery(
						"SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?",
						selectionArgs.toArray(new String[selectionArgs
						                                            .size()]));
			}
			// Whichever cursor is still open here is the result of the last query that ran. A row
			// in it replaces gc.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				cv = Toolkit.convertToContentValues(cursor);
				gc = this.initWithContentValues( cv );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return gc;
	}
	
	/**
	 * The next free coordinate id: one above the largest stored one, 1 in an empty table.
	 */
	public int selectNextId() {
		int id = 1;
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT MAX(gps_coordinate_id) FROM gps_coordinates", null);
			if (cursor != null && cursor.moveToFirst()) {
				// MAX over an empty table still returns one row holding NULL, and getInt reads
				// that as 0, which gives 1. With stored ids 4 and 9 the result is 10. On an
				// exception the result also stays 1.
				id = cursor.getInt(0) + 1;
			}
		} catch (Exception ex) {
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return id;
	}

	/**
	 * Selects the coordinate by id in the given language.
	 */
	public GpsCoordinates selectByPriKey(int id, String lang) {
		String sql = "SELECT * FROM gps_coordinates WHERE gps_coordinate_id=? AND lang=?";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(id));
		selectionArgs.add(lang);
		Log.d("SQL", sql);
		// As in selectById, no match yields a blank bean, not null.
		GpsCoordinates gc = new GpsCoordinates();
		ContentValues cv = null;
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				cv = Toolkit.convertToContentValues(cursor);
				gc = initWithContentValues(cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return gc;
	}

	public ArrayList<GpsCoordinates> selectByProjectId(int projectid,
			String lang) {
		// GROUP BY gps_lat, gps_lng returns one row per distinct position. SQLite fills the other
		// columns of that row from one of the rows in the group.
		String sql = "SELECT DISTINCT * FROM gps_coordinates WHERE project_id=? AND lang=? GROUP BY gps_lat, gps_lng";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(projectid));
		selectionArgs.add(lang);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		ArrayList<GpsCoordinates> glist = new ArrayList<GpsCoordinates>();
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					GpsCoordinates gps = initWithContentValues(cv);
					// Rows whose title is "coordBottomRight", in any letter case, are left out of
					// the result.
					if (!gps.getTitle().equalsIgnoreCase("coordBottomRight")) { 
						glist.add(gps);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return glist;
	}
	
	/**
	 * Counts the coordinates of the given contents in one language, with the same -1 placeholder
	 * trick for an empty list as selectByContentIds.
	 */
	public int selectCountByContentIDs(ArrayList<Integer> contentIDs, String lang){
		int result = 0;
		
		String sql = "SELECT COUNT(*) AS counter FROM gps_coordinates WHERE content_id IN (%s) AND lang=?";
		
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if (contentIDs.size() == 0) {
			contentIDs.add(-1);
		}
		for (Integer id : contentIDs) {
			selectionArgs.add(Integer.toString(id));
		}
		selectionArgs.add(lang);
		String likeString = Toolkit.repeatString("?,", contentIDs.size());
		likeString = likeString.substring(0, likeString.length() - 1);
		sql = String.format(sql, likeString);
		 
		Log.d(TAG, sql + " lang: " + lang);
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(this.getContext()).open();
			cursor = handler.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
			// COUNT(*) returns exactly one row, so the loop reads the "counter" column once and
			// breaks.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					result = cv.getAsInteger("counter");
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure returns 0, which callers cannot tell apart from "no coordinates".
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}

	/**
	 * Matches on gps_category_id, not on content categories. It uses the same placeholder handling
	 * as selectByContentIds and the same one-row-per-position grouping as selectByProjectId.
	 */
	public List<GpsCoordinates> selectByCategoryIds(List<Integer> gpscatid,
			String lang) {
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if (gpscatid.size() == 0) {
			gpscatid.add(-1);
		}
		for (Integer id : gpscatid) {
			selectionArgs.add(Integer.toString(id));
		}
		selectionArgs.add(lang);
		String likeString = Toolkit.repeatString("?,", gpscatid.size());
		likeString = likeString.substring(0, likeString.length() - 1);
		gpscatid.remove(Integer.valueOf(-1));

		ArrayList<GpsCoordinates> glist = new ArrayList<GpsCoordinates>();
		String sql = "SELECT * FROM gps_coordinates WHERE gps_category_id IN (%s) AND lang=? GROUP BY gps_lat, gps_lng";
		sql = String.format(sql, likeString);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					GpsCoordinates gps = initWithContentValues(cv);
					glist.add(gps);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return glist;
	}

	/**
	 * check content has gps coordinates at list items and return only with
	 * found true or false
	 */
	public Boolean checkListItemsHasGps(int contentid, String lang) {
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(contentid));
		selectionArgs.add(lang);
		// Counts coordinates attached to child contents of the given parent through
		// content_to_content. One row is enough to return true.
		String sql = "SELECT * FROM gps_coordinates INNER JOIN content_to_content ON content_to_content.child_id=gps_coordinates.content_id WHERE content_to_content.parent_id=? AND gps_coordinates.lang=?";
		Log.d("SQL", sql+" - "+contentid+" "+lang);
		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(sql,selectionArgs.toArray(new String[selectionArgs.size()]));
			// The answer is true as soon as the cursor has a row. false comes back both when there
			// are no rows and after an exception.
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * return content gps list base on group items
	 */
	public ArrayList<GpsCoordinates> selectByParent(int contentid, String lang) {
		ArrayList<GpsCoordinates> list = new ArrayList<GpsCoordinates>();
		ContentValues cv = null;
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(contentid));
		selectionArgs.add(lang);
		
		// Unlike the join in checkListItemsHasGps, this one also requires the link row's lang to
		// equal the coordinate's lang.
		String sql = "SELECT * FROM gps_coordinates INNER JOIN content_to_content ON content_to_content.child_id=gps_coordinates.content_id AND gps_coordinates.lang=content_to_content.lang WHERE content_to_content.parent_id=? AND gps_coordinates.lang=?";
		
		Log.d("SQL", sql+" - "+contentid+" "+lang);
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cv = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(cv));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
			// The handler is closed after the query, as selectAll() and selectWithDistance also
			// do. The other methods leave it open.
			if(handler != null){
				handler.close();
			}
		}
		return list;
	}
	
	public ArrayList<GpsCoordinates> selectContentPageGpsByProjectId(int projectid, String lang) {
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(projectid));
		selectionArgs.add(lang);
		// Keeps only coordinates whose joined content row has type 1. Like selectByProjectId, it
		// skips "coordBottomRight" titles.
		String sql = "SELECT * FROM gps_coordinates INNER JOIN content ON gps_coordinates.content_id=content.id WHERE gps_coordinates.project_id=? AND gps_coordinates.lang=? AND content.type=1";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		ArrayList<GpsCoordinates> glist = new ArrayList<GpsCoordinates>();
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					GpsCoordinates gps = initWithContentValues(cv);
					if (!gps.getTitle().equalsIgnoreCase("coordBottomRight")) { 
						glist.add(gps);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return glist;
	}
	
	/**
	 * Returns one content id per matching coordinate row, with no DISTINCT, so a content with
	 * several coordinates in the categories appears several times.
	 */
	public ArrayList<Integer> selectContentIdsByGpsCategoryIds(ArrayList<Integer> gpsCategories, String lang) {
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if (gpsCategories.size() == 0) {
			gpsCategories.add(-1);
		}
		for (Integer id : gpsCategories) {
			selectionArgs.add(Integer.toString(id));
		}
		selectionArgs.add(lang);
		String likeString = Toolkit.repeatString("?,", gpsCategories.size());
		likeString = likeString.substring(0, likeString.length() - 1);
		gpsCategories.remove(Integer.valueOf(-1));

		ArrayList<Integer> contentIds = new ArrayList<Integer>();
		// Only content_id is selected, so the loop reads just that key from each row's
		// ContentValues.
		String sql = "SELECT content_id FROM gps_coordinates WHERE gps_category_id IN (%s) AND lang=?";
		sql = String.format(sql, likeString);
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		Cursor cursor = null;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext())
					.open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs
							.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					contentIds.add(cv.getAsInteger("content_id"));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contentIds;
	}
	
	/**
	 * selects all of the records in DB with the given language
	 * @return ArrayList of GpsCoordinates
	 */
	public ArrayList<GpsCoordinates> selectAll(String lang)
	{
		ArrayList<GpsCoordinates> toReturn = new ArrayList<GpsCoordinates>();
		String sql = "SELECT * FROM gps_coordinates WHERE " +
				"lang=?";
		Cursor c = null;
		try {
			// Rows are built with cursorToGpsCoordinates, so the ContentValuesHelper fallbacks of
			// initWithContentValues do not apply here.
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] {lang});
			if( c != null && c.getCount() != 0 ) {
				c.moveToFirst();
				while( !c.isAfterLast() ) {
					toReturn.add( cursorToGpsCoordinates( c ) );
					c.moveToNext();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e(TAG,String.valueOf(ex.getMessage()));
		} finally {
			if(c!=null) c.close();
		}
		return toReturn;
	}
	
	public ArrayList<GpsCoordinates> selectAll()
	{
		ArrayList<GpsCoordinates> toReturn = new ArrayList<GpsCoordinates>();
		// Every row in every language is returned.
		String sql = "SELECT * FROM gps_coordinates";
		Cursor c = null;
		DatabaseHandler dbhandler = null;
		try {
			dbhandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbhandler.rawQuery(sql, null);
			if( c != null && c.getCount() != 0 ) {
				c.moveToFirst();
				while( !c.isAfterLast() ) {
					toReturn.add(initWithContentValues( Toolkit.convertToContentValues(c) ));
					c.moveToNext();
				}
			}
		}catch (SQLException sqlex) {
			Log.e(TAG,String.valueOf(sqlex.getMessage()));
			sqlex.printStackTrace();
		} catch (IOException ioex) {
			Log.e(TAG,String.valueOf(ioex.getMessage()));
			ioex.printStackTrace();
		} catch(Exception ex) {
			// Any other exception is printed without a log entry, and the rows gathered so far are
			// returned.
			ex.printStackTrace();
		} finally {
			if(c!=null) c.close();
			if(dbhandler!=null) dbhandler.close();
		}
		return toReturn;
	}
	
	/**
	 * Inserts all of the given objects.
	 * @param objectlist
	 */
	public void insertAll(List<GpsCoordinates> objectlist)
	{
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			int n = 1;
			// Rows go in one by one with CONFLICT_REPLACE. n reports 1, 2, 3 and so on after each
			// row. This code opens no transaction, so an exception stops the remaining rows while
			// earlier inserts stay written.
			for( GpsCoordinates l : objectlist ) {
				handler.getDb().insertWithOnConflict(mTableName, null, getContentValues(l), SQLiteDatabase.CONFLICT_REPLACE);
				Conn.sendProgress(n++);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Finds the coordinates of a parent's child contents in the selected categories within a
	 * square around baseLoc, sorted nearest first. kmLevel scales the square.
	 */
	public ArrayList<GpsCoordinates> selectWithDistance(int parentId, String lang, ArrayList<Integer> gpsCategoriesSelected, Location baseLoc, int kmLevel) {

		// The value returned here goes into the SQL text for the content_to_content.ordering
		// comparison.
		int alapRendezes = ApplicationContext.getAlapRendezes(parentId, lang);
		
		long t0 = System.currentTimeMillis();

		// Bound arguments in SQL order: lang for "gps_coordinates.lang = ?", parentId for
		// "parent_id = ?", then one entry per category for the IN list.
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(lang);
		selectionArgs.add(Integer.toString(parentId));
		
		// An empty category list gets a -1 placeholder, so the IN clause has one argument. It is
		// removed again after the placeholder string is built.
		if (gpsCategoriesSelected.size() == 0) {
			gpsCategoriesSelected.add(-1);
		}
		for (Integer id : gpsCategoriesSelected) {
			selectionArgs.add(Integer.toString(id));
		}
		
		// tav is the squared difference in degrees, with latitude and longitude weighted alike.
		// For base 47.5, 19.0 and a point at 47.6, 19.1 it is about 0.01 + 0.01 = 0.02. ORDER BY
		// tav puts the smallest first. The %s slots are filled by String.format, and each "?" is
		// bound at query time.
		String sql = "SELECT gps_coordinates.*, ((gps_coordinates.gps_lat-(%s))*(gps_coordinates.gps_lat-(%s))) + ((gps_coordinates.gps_lng-(%s))*(gps_coordinates.gps_lng-(%s))) AS tav, gps_coordinates.gps_lat, gps_coordinates.gps_lng "
				+ "FROM content, gps_coordinates, content_to_content, content_to_category "
				+ "WHERE gps_coordinates.content_id = content_to_content.child_id AND content.id = content_to_content.child_id AND content_to_content.child_id = content_to_category.content "
				+ "AND gps_coordinates.lang = ? AND content_to_content.parent_id = ? AND content_to_content.ordering = %s "
				+ "AND gps_coordinates.gps_lat BETWEEN %s AND %s AND gps_coordinates.gps_lng BETWEEN %s AND %s "
				+ "AND content_to_category.category IN (%s) ORDER BY tav";
		
		double degreesPer10Km = 0.095;
		// Half-width of the search square in degrees. With kmLevel 20 it is 0.095 * 20 / 10 =
		// 0.19, so a base latitude of 47.5 gives a latitude range of 47.31 to 47.69.
		double gpsDiff = degreesPer10Km*kmLevel/10; 
		
		double minLat = baseLoc.getLatitude() - gpsDiff;
		double maxLat = baseLoc.getLatitude() + gpsDiff;
		double minLng = baseLoc.getLongitude() - gpsDiff;
		double maxLng = baseLoc.getLongitude() + gpsDiff;
		
		double lat = baseLoc.getLatitude();
		double lng = baseLoc.getLongitude();
		
		String likeString = Toolkit.repeatString("?,", gpsCategoriesSelected.size());
		likeString = likeString.substring(0, likeString.length() - 1);
		gpsCategoriesSelected.remove(Integer.valueOf(-1));
		
		// Arguments follow the order of the %s slots: the coordinates for tav, the ordering value,
		// the four bounds, then the placeholder list. %s formats a double through its toString, so
		// the decimal separator is a point whatever the default locale.
		sql = String.format(sql, lat, lat, lng, lng, alapRendezes, minLat, maxLat, minLng, maxLng, likeString);
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, selectionArgs));
		ArrayList<GpsCoordinates> list = new ArrayList<GpsCoordinates>();
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(
					sql,
					selectionArgs.toArray(new String[selectionArgs.size()]));
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(cv));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}finally {
			if (cursor != null)
				cursor.close();
			if(handler!=null)
				handler.close();
		}
		
		// The timing and row count are only logged.
		long t1 = System.currentTimeMillis();
		Log.d(TAG,"ms: " + (t1-t0));
		
		Log.d(TAG, "result size: "+list.size());
		
		return list;
		
	}
}
