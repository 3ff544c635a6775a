/*
 * Holds the behaviour shared by the table DAOs. A subclass sets mTableName and supplies selectById
 * and the conversion between its bean and ContentValues. The base methods use these to insert,
 * upsert, count rows and copy a table between databases. Database access goes through
 * DatabaseHandler.getInstance with a mode number, taken from mDBMode for normal writes and counts.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public abstract class DAOBase<T extends BeanBase> {
	Context mCtx = null;
	protected String mTableName = "";
	/**
	 * Mode handed to DatabaseHandler by insert, insertOrUpdate and getCount; it stays 1 unless a
	 * subclass changes it.
	 */
	protected int mDBMode = 1;

	public DAOBase(Context ctx)
	{
		mCtx = ctx;
	}

	public Exception getError() {
		return error;
	}

	private static final String TAG = "DAOBase";

	protected Exception error = null;
	
	/**
	 * The default returns false without querying; a subclass has to override it to check its
	 * table.
	 */
	public Boolean checkIfExist(int id) {
		
		return false;
	}
	
	public Boolean delete(int id)
	{
		return false;
	}
	
	public abstract T selectById(int id);
	
	public abstract ContentValues getContentValues(T item);
	
	public abstract T initWithContentValues(ContentValues values);

	public final Context getContext() {
		return this.mCtx;
	}
	
	/**
	 * Returns true once the insert call completes, and false only when an exception is raised,
	 * which is logged.
	 */
	public Boolean insert(T item){
		try {
			SQLiteDatabase conn = DatabaseHandler.getInstance(this.getContext(), mDBMode).open().getDb();

			ContentValues values = getContentValues(item);

			conn.insert(mTableName, null, values);

			return true;
		}
		catch(Exception ex)
		{
			Log.d(this.getClass().getName(), "",ex);
			return false;
		}
	}

	public Boolean insertOrUpdate(T item) {
		try {
			ContentValues values = getContentValues(item);

			// The choice between inserting and updating is left to DatabaseHandler.
			DatabaseHandler.getInstance(this.getContext(), mDBMode).execInsertUpdateSql(mTableName, values);

			return true;

		}
		catch (Exception ex)
		{
			Log.e(this.getClass().getName(), "", ex);
			return false;
		}
	}

	public int getCount() {
		int result = 0;
		// The alias c names the count column so it can be read back under that key from the
		// converted ContentValues.
		String query = String.format("SELECT COUNT(*) c FROM %s", mTableName);

		Cursor c = null;
		DatabaseHandler conn = null;
		try {
			conn = DatabaseHandler.getInstance(this.getContext(), mDBMode).open();
			c = conn.rawQuery(query, null);
			if(c != null && c.getCount() != 0) {
				c.moveToFirst();
				result = Toolkit.convertToContentValues(c).getAsInteger("c");
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "", e);
		}
		finally {
			if (c != null)
				c.close();

			// The handler is closed after counting; a result of 0 also comes back when the query
			// fails.
			if (conn != null)
				conn.close();
		}

		return result;
	}

	/**
	 * Copies every row of the table from database mode 1 into database mode 2.
	 */
	public Boolean backupAll() {
		Cursor c = null;
		try {

			ArrayList<T> items = new ArrayList<T>();
			// All rows are read from mode 1 and the cursor is closed before anything is written to
			// mode 2.
			c = DatabaseHandler.getInstance(this.getContext(), 1)
			.rawQuery(String.format("SELECT * FROM %s", mTableName), null);

			if(c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Rows pass through initWithContentValues and then getContentValues, so only
					// the columns these two map are copied.
					items.add(initWithContentValues(Toolkit.convertToContentValues(c)));
					c.moveToNext();
				}
			}

			if (c != null)
				c.close();
			// Clearing the reference keeps finally from closing the cursor a second time.
			c = null;

			DatabaseHandler db = DatabaseHandler.getInstance(this.getContext(), 2);
			for (T item : items) {
				ContentValues values = getContentValues(item);
				db.execInsertUpdateSql(mTableName, values);
			}
		}
		catch (Exception e)
		{
			Log.e("DAOBase", "", e);
			return false;
		}
		finally {
			if (c != null)
				c.close();
			c = null;
		}
		return true;
	}

	/**
	 *
	 * @param value - The value to be escaped, in which the '_' and '%' special characters and the escape character itself are escaped.
	 * @param escapeChar - The escape character to be used.
	 * @return - Returns the escaped value string which is to be used in the SQL query statement.
	 */
	public String escapeLike( String value, Character escapeChar) {
		// The escape character is doubled first, so the escapes added later for _ and % are not
		// doubled themselves; with '!' the value "10%_x" becomes "10!%!_x".
		return value.replace( escapeChar.toString() , escapeChar.toString() + escapeChar.toString()).replace( "_", escapeChar + "_").replace(  "%", escapeChar + "%");
	}
}
