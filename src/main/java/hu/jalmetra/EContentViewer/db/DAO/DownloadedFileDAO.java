/*
 * Stores and reads rows that pair a content id with an image's relative path in a SQLite table,
 * and turns each row into a DownloadedFile bean through getContentValues and
 * initWithContentValues. Each operation gets the shared DatabaseHandler for the context, opens it,
 * runs one statement and closes the handler and any cursor in a finally block. The queries and the
 * delete expect the table to exist; createDownloadedFilesTable creates it, and checkIfTableExist
 * reports whether it is there. Exceptions are printed and swallowed, so queries return their empty
 * defaults while insert and delete return false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * 
 * Database table for storing downloaded files relative paths.
 *
 */
public class DownloadedFileDAO extends DAOBase<DownloadedFile> {

	/**
	 * Table's name.
	 */
	public static final String TABLE_NAME = "downloaded_files";

	/**
	 * Create table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ "content_id INTEGER, " + "img_path TEXT" + ");";

	/**
	 * Drop table.
	 */
	public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME + ";";

	/**
	 * Table field.
	 */
	public static final String CONTENTID = "content_id";

	/**
	 * Table field.
	 */
	public static final String IMGPATH = "img_path";

	/**
	 * Single instance.
	 */
	private static DownloadedFileDAO instance = null;

	/**
	 * Singleton DownloadedFileDAO getter.
	 * 
	 * @param context
	 * 
	 * @return instance
	 */
	public static DownloadedFileDAO getInstance(Context context) {

		// The application context is stored rather than the caller's, so the static field does not
		// hold on to an Activity passed in.
		if (instance == null) {
			instance = new DownloadedFileDAO(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Constructor of DownloadedFileDAO.
	 * 
	 * @param context
	 */
	public DownloadedFileDAO(Context context) {
		super(context);
	}

	@Override
	public ContentValues getContentValues(DownloadedFile downloadedFile) {

		ContentValues contentValues = new ContentValues();
		// These keys must match the column names in CREATE_TABLE, and initWithContentValues reads
		// the same keys back.
		contentValues.put(CONTENTID, downloadedFile.getContentId());
		contentValues.put(IMGPATH, downloadedFile.getImgPath());

		return contentValues;
	}

	@Override
	public DownloadedFile initWithContentValues(ContentValues contentValues) {

		DownloadedFile downloadedFile = new DownloadedFile();

		// The third argument is the fallback passed to the helper, 0 for the content id and an
		// empty string for the path.
		downloadedFile.setContentId(ContentValuesHelper.getAsInteger(contentValues, CONTENTID, 0));
		downloadedFile.setImgPath(ContentValuesHelper.getAsString(contentValues, IMGPATH, ""));

		return downloadedFile;
	}

	/**
	 * CREATE TABLE.
	 */
	public void createDownloadedFilesTable() {

		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			// Because of IF NOT EXISTS, repeated calls leave an existing table and its rows
			// untouched.
			db.getDb().execSQL(CREATE_TABLE);
			Log.d("SQL", CREATE_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * DROP TABLE.
	 */
	public void dropDownloadedFilesTable() {

		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			// This removes every stored path as well. Until the table is created again, the
			// queries fail inside their try blocks and return their empty defaults.
			db.getDb().execSQL(DROP_TABLE);
			Log.d("SQL", DROP_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public DownloadedFile selectById(int id) {
		return null;
	}

	/**
	 * Check if table exist in database.
	 * 
	 * @return if table exist
	 */
	public Boolean checkIfTableExist() {
		
		// Looks the table up in SQLite's schema catalog. The name is written out here and must
		// stay equal to TABLE_NAME.
		final String SQL_TABLE = "SELECT * FROM sqlite_master WHERE name = 'downloaded_files' and type='table'";
		Boolean exist = false;

		Log.d("SQL", SQL_TABLE);

		Cursor cursor = null;
		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			cursor = db.rawQuery(SQL_TABLE, null);

			// One catalog row is enough to mean the table exists. If the query throws, exist keeps
			// its initial false.
			if ((cursor != null) && (cursor.getCount() != 0)) {
				exist = true;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		return exist;
	}

	/**
	 * SELECT 'img_path' FROM downloaded_files WHERE content_id = ?
	 * 
	 * @param id
	 *            content's id in database
	 * @return image relative path String object
	 */
	public String selectImgPathByContentId(int id) {

		// The id is bound as the ? argument after Integer.toString, so 42 is passed as "42".
		String sql = "SELECT " + IMGPATH + " FROM " + TABLE_NAME + " WHERE " + CONTENTID + "=?";
		// This empty string is returned when no row matches or the query fails, so callers get an
		// empty path, not null, in those cases.
		String imgPath = new String();

		Cursor cursor = null;
		DatabaseHandler db = null;

		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(Integer.toString(id));

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			cursor = db.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));

			if ((cursor != null) && (cursor.getCount() != 0)) {
				// Only the first matching row is read. If several rows share this content id, the
				// rest are ignored.
				cursor.moveToFirst();

				imgPath = cursor.getString(cursor.getColumnIndex(IMGPATH));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		return imgPath;
	}

	/**
	 * SELECT 'img_path' FROM downloaded_files
	 * 
	 * @return image relative paths ArrayList<String> object
	 */
	public ArrayList<String> collectImgPaths() {

		ArrayList<String> paths = new ArrayList<String>();
		String sql = "SELECT " + IMGPATH + " FROM " + TABLE_NAME;
		Log.d("SQL", sql);

		Cursor cursor = null;
		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			cursor = db.rawQuery(sql, null);

			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();

				// Adds one path per row in the order the cursor returns them, keeping duplicates.
				// No rows gives an empty list.
				while (cursor.isAfterLast() == false) {
					paths.add(cursor.getString(cursor.getColumnIndex(IMGPATH)));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		return paths;
	}

	@Override
	public Boolean insert(DownloadedFile downloadedFile) {

		DatabaseHandler db = null;

		try {
			// Unlike the other methods here, insert passes the inherited mDBMode when getting the
			// handler.
			db = DatabaseHandler.getInstance(getContext(), mDBMode).open();

			db.getDb().insert(TABLE_NAME, null, getContentValues(downloadedFile));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * DELETE FROM downloaded_files WHERE img_path = ?
	 * 
	 * @param imgPath
	 *            image relative path
	 * @return delete operation successful or not
	 */
	public Boolean delete(String imgPath) {

		// Deletes every row with this exact path, whatever its content id.
		String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + IMGPATH + "=?";

		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(imgPath);
		Log.d("SQL", Toolkit.getSqlForLogging(sql, selectionArgs));

		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			db.executeBatchRawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}

	/**
	 * SELECT * FROM downloaded_files
	 * 
	 * @return all DownloadedFile objects in DownloadedFile table
	 */
	public ArrayList<DownloadedFile> selectAll() {

		String sql = "SELECT * FROM " + TABLE_NAME;
		ArrayList<DownloadedFile> downloadedFiles = new ArrayList<DownloadedFile>();
		DownloadedFile downloadedFile;
		Log.d("SQL", sql);

		Cursor cursor = null;
		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			cursor = db.rawQuery(sql, null);

			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					// Toolkit copies the current row into ContentValues, which
					// initWithContentValues then reads by the same column keys used for writing.
					downloadedFile = initWithContentValues(Toolkit.convertToContentValues(cursor));
					downloadedFiles.add(downloadedFile);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		return downloadedFiles;
	}
}
