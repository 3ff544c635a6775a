/*
 * Keeps a set of names in the national_value_store table and maps each row to a ValueStore bean
 * whose only field is name. Every operation goes through the shared DatabaseHandler, and cursor
 * rows pass through Toolkit.convertToContentValues and initWithContentValues. Names can be looked
 * up one at a time, listed, inserted in bulk with progress sent to Conn, removed singly or by
 * list, or all cleared at once.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.NationalValue.ValueStore;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class NationalValueStoreDAO extends DAOBase<NationalValue.ValueStore>{
	
	public static final String TABLE = "national_value_store";
    //@formatter:off
    public static final String  CREATE_NATIONAL_VALUE_STORE_TABLE = "CREATE TABLE IF NOT EXISTS national_value_store(\r\n"+ //
                                                                     "name text primary key not null)";
    
    public static final String  DELETE_ALL          = "DELETE from " + TABLE;
    private static final String TAG                 = "NationalValueStoreDAO";
    private static NationalValueStoreDAO instance            = null;

    public NationalValueStoreDAO(final Context pContext){
        super(pContext);
        mTableName = TABLE;
    }
    
    /**
     * Creates the instance lazily from the first caller's Context and returns that same object on
     * every later call.
     */
    public static NationalValueStoreDAO getInstance(final Context pContext)
    {
        if (instance == null) {
            instance = new NationalValueStoreDAO(pContext);
        }
        return instance;
    }
    
    @Override
	public ContentValues getContentValues(ValueStore pData) {
		final ContentValues cv = new ContentValues();
        cv.put("name", pData.name);
        
        return cv;
	}

	@Override
	public ValueStore initWithContentValues(ContentValues pData) {
		ValueStore value = new ValueStore();
		value.name = pData.getAsString("name");
		
		return value;
	}
	
	@Override
	public ValueStore selectById(int id) {
		return null;
	}
	
	/**
	 * name is bound as a parameter. Returns null when no row matches or the query throws, because
	 * the exception is only logged.
	 */
	public ValueStore selectByName(String name){
		ValueStore res = null;
        final String query = "SELECT * FROM " + mTableName + " WHERE name =?";
        Cursor c = null;
        try
        {
            final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(query, new String[] { name });
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                final ContentValues cv = Toolkit.convertToContentValues(c);
                res = initWithContentValues(cv);
            }
        }
        catch (final Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return res;
	}
	
	/**
	 * Returns every stored entry. Errors are logged and whatever was read so far is returned.
	 */
	public List<ValueStore> selectAll() {
		List<ValueStore> res = new ArrayList<ValueStore>();
		final String query = "SELECT * FROM " + TABLE;

		Cursor c = null;
		try
		{
			final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(query, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					final ContentValues cv = Toolkit.convertToContentValues(c);
					final ValueStore data = initWithContentValues(cv);
					res.add(data);
				}
			}
		}
		catch (final Exception e)
		{
			Log.e(TAG, "", e);
		}
		return res;
	}
	
	/**
	 * Inserts the rows one at a time with no transaction around them, so rows already written stay
	 * in place if a later step throws. Progress starts at 1 for the first row, and no maximum is
	 * sent. A name that is already stored makes insert return -1 without stopping the loop.
	 */
	public void insertAll(final List<ValueStore> from) {
		try
		{
			final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			int count = 1;
			
			for (ValueStore data : from) {
                dbHandler.getDb().insert(mTableName, null, getContentValues(data));
				Conn.sendProgress(count++);
			}
			dbHandler.getDb().close();
		}
		catch (final Exception e)
		{
			Log.e(TAG, "", e);
		}
	}
	
	@Override
	public Boolean delete(int id)
    {
        String query = "DELETE FROM " + TABLE + " WHERE id=" + id;
        try
        {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.execSQL(query);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return false;
        }
        return true;
    }
	
	/**
	 * String.valueOf turns a null name into the text null, so a null argument targets a row named
	 * null instead of throwing. For example, a'b is written as 'a''b'. Returns false only if
	 * executing the statement throws.
	 */
	public Boolean delete(String name)
    {
        // single quotes are doubled so the name stays inside the string literal
        String query = "DELETE FROM " + TABLE + " WHERE name='" + String.valueOf(name).replace("'", "''") + "'";
        try
        {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.execSQL(query);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return false;
        }
        return true;
    }
    
	/**
	 * Deletes the names one at a time and ignores each result. A null list does nothing.
	 */
	public void deleteAll(List<String> names)
    {
        if(names != null){
        	for(String name : names){
        		delete(name);
        	}
        }
    }
	
	/**
	 * Removes every stored name using the application Context. Errors are only logged.
	 */
	public void clear()
    {
        try
        {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            dbHandler.execSQL(DELETE_ALL);
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
    }
}
