/*
 * Stores RSS feed entries in the rss_feed_items SQLite table and reads them back as RssFeedItems
 * beans. Each query opens the shared DatabaseHandler and walks the cursor row by row. Every row
 * becomes ContentValues through Toolkit and then a bean through initWithContentValues, and the
 * cursor and handler are closed in a finally block. getContentValues is the reverse mapping used
 * by the inserts. Queries that join rss_feeds add the feed title under the organizer alias, which
 * the inserts never write back. Failures are logged and turned into empty lists, default beans,
 * null, false or zero rather than exceptions, so a caller cannot tell an error from an empty
 * table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class RssFeedItemsDAO extends DAOBase<RssFeedItems>
{
	/**
	 * Lazily created shared instance handed out by getInstance. The constructor is public too, so
	 * other instances can also exist.
	 */
	private static RssFeedItemsDAO instance = null;

	/**
	 * Builds the instance on the first call from the application context rather than the caller's
	 * context, so the cached DAO keeps no activity alive. Later calls ignore their argument.
	 */
	public static RssFeedItemsDAO getInstance(Context context)
	{
		if (instance == null)
			instance = new RssFeedItemsDAO(context.getApplicationContext());

		return instance;
	}

	public RssFeedItemsDAO(Context context)
	{
		super(context);
	}

	private static final String TAG = "RssFeedItemsDAO";

	// Database table
	public static final String TABLE_NAME = "rss_feed_items";

	// Table columns
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String DESC = "desc";
	public static final String PUBDATE = "pub_date";
	public static final String RSSFEEDID = "rss_feed_id";
	public static final String IMGPATH = "img_path";
	public static final String ORGANIZER = "organizer";
    public static final String SOURCE = "source";

	// Database creation SQL statement
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
		+ TITLE + " TEXT, "
		+ LINK + " TEXT, "
		+ DESC + " TEXT, "
		+ PUBDATE + " DATETIME, "
		+ IMGPATH + " TEXT, "
        + SOURCE + " TEXT,"
		+ RSSFEEDID + " INTEGER,"
		+ "PRIMARY KEY(" + RSSFEEDID + ", " + TITLE + ", " + PUBDATE + ")"
		+");";

	public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME + ";";
	

	/**
	 * Returns every stored row with no ORDER BY. Because rss_feeds is not joined, organizer stays
	 * the empty default in each bean.
	 */
	public ArrayList<RssFeedItems> selectAll()
	{
		ArrayList<RssFeedItems> result = new ArrayList<>();

		Cursor cursor = null;
		DatabaseHandler handler = null;
		
		try
		{
			handler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			
			cursor = handler.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			
			// The count check skips the loop on an empty result, so the caller gets an empty list.
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					RssFeedItems item = initWithContentValues(cv);
					
					result.add(item);
					cursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			// Both are null-checked because open or rawQuery may throw before they are assigned;
			// the cursor is closed before the handler that produced it.
			if (cursor != null)
				cursor.close();

			if (handler != null)
				handler.close();
		}
		
		return result;
	}

	/**
	 * The feed id is bound as a string parameter, and rows come newest first by pub_date. The LEFT
	 * JOIN keeps items that have no matching rss_feeds row, and their organizer is then left
	 * empty.
	 */
	public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeedId(int rssFeedId)
	{
        ArrayList<String> bindValues = new ArrayList<>();
        bindValues.add(Integer.toString(rssFeedId));
        ArrayList<RssFeedItems> result = new ArrayList<>();

        String sql = "SELECT " + TABLE_NAME + ".*, rss_feeds.title AS " + ORGANIZER
            + " FROM " + TABLE_NAME + " LEFT JOIN rss_feeds"
            + " ON "
            + TABLE_NAME + "." + RSSFEEDID
            + " = "
            + "rss_feeds.rss_feed_id"
            + " WHERE " + TABLE_NAME + "." + RSSFEEDID + " = ? ORDER BY " + PUBDATE + " DESC";

        // Logs the statement with its bound values merged in by Toolkit, for debugging only.
        Log.d(TAG, Toolkit.getSqlForLogging(sql, bindValues));

		Cursor cursor = null;
		DatabaseHandler handler = null;

		try
		{
			handler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			cursor = handler.rawQuery(sql, bindValues.toArray(new String[bindValues.size()]));
			
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					RssFeedItems item = initWithContentValues(cv);
					
					result.add(item);
					cursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			
			if (handler != null)
				handler.close();
		}
		
		return result;
	}

    public ArrayList<RssFeedItems> selectRssFeedItemsByRssFeeds(List<Integer> rssFeedIds)
    {
        ArrayList<String> bindValues = new ArrayList<>();
        ArrayList<RssFeedItems> result = new ArrayList<>();

        // The ids are written straight into the IN list instead of being bound, e.g. [3, 7] gives
        // "IN (3,7)". bindValues therefore stays empty, and the logged SQL is already the final
        // text.
        String sql = "SELECT " + TABLE_NAME + ".*, rss_feeds.title AS " + ORGANIZER
                + " FROM " + TABLE_NAME + " LEFT JOIN rss_feeds"
                + " ON "
                + TABLE_NAME + "." + RSSFEEDID
                + " = "
                + "rss_feeds.rss_feed_id"
                + " WHERE " + TABLE_NAME + "." + RSSFEEDID + " IN (" + TextUtils.join(",", rssFeedIds) + ") ORDER BY " + PUBDATE + " DESC";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, bindValues));

        Cursor cursor = null;
        DatabaseHandler handler = null;

        try
        {
            handler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            cursor = handler.rawQuery(sql, bindValues.toArray(new String[bindValues.size()]));

            if (cursor != null && cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    RssFeedItems item = initWithContentValues(cv);

                    result.add(item);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "", ex);
        }
        finally
        {
            if (cursor != null)
                cursor.close();

            if (handler != null)
                handler.close();
        }

        return result;
    }

	/**
	 * Matches only title and pub_date, not the feed id, so when several feeds share both values
	 * the first returned row wins. When nothing matches or the query fails, the freshly
	 * constructed bean is returned, never null.
	 */
	public RssFeedItems selectByPk(String title, long pubdate)
	{
		RssFeedItems result = new RssFeedItems();

		Cursor cursor = null;
		DatabaseHandler dbhandler = null;
		try
		{
			String sql = "SELECT " + TABLE_NAME + ".*, rss_feeds.title AS " + ORGANIZER
				+ " FROM " + TABLE_NAME + " LEFT JOIN rss_feeds"
				+ " ON "
				+ TABLE_NAME + "." + RSSFEEDID
				+ " = "
				+ "rss_feeds.rss_feed_id"
				+ " WHERE " + TABLE_NAME + "." + TITLE + " = ? AND " + TABLE_NAME + "." + PUBDATE + " = ?";

			dbhandler = DatabaseHandler.getInstance(getContext()).open();
			// pubdate is bound as its decimal text, e.g. 1500 becomes "1500", which SQLite
			// compares with the stored pub_date.
			cursor = dbhandler.rawQuery(sql, new String[] { title, Long.toString(pubdate) });
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(cursor);
				result = initWithContentValues(cv);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			
			if (dbhandler != null)
				dbhandler.close();
		}
		
		return result;
	}
	
	/**
	 * Uses plain insert without a conflict strategy, so a row whose key already exists is not
	 * stored. SQLiteDatabase.insert signals that by returning -1 rather than throwing, and that
	 * result is not checked here.
	 */
	public void insertItem(RssFeedItems item)
	{
		try
		{
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			handler.getDb().insert(TABLE_NAME, null, getContentValues(item));
			handler.getDb().close();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "", ex);
		}
	}


	/**
	 * Missing columns fall back to "" for text and 0 for numbers. That is why beans from queries
	 * without the rss_feeds join get an empty organizer.
	 */
	@Override
	public RssFeedItems initWithContentValues(ContentValues contentValues)
	{
		RssFeedItems feeditem = new RssFeedItems();
		feeditem.setTitle(ContentValuesHelper.getAsString(contentValues, TITLE, ""));
		feeditem.setLink(ContentValuesHelper.getAsString(contentValues, LINK, ""));
		feeditem.setDescription(ContentValuesHelper.getAsString(contentValues, DESC, ""));
		feeditem.setPubDate(ContentValuesHelper.getAsLong(contentValues, PUBDATE, 0L));
		feeditem.setRssFeedId(ContentValuesHelper.getAsInteger(contentValues, RSSFEEDID, 0));
		feeditem.setImgPath(ContentValuesHelper.getAsString(contentValues, IMGPATH, ""));
		feeditem.setOrganizer(ContentValuesHelper.getAsString(contentValues, ORGANIZER, ""));
        feeditem.setSource(ContentValuesHelper.getAsString(contentValues, SOURCE, ""));
		return feeditem;
	}

	/**
	 * Reverse of initWithContentValues for writing. organizer is left out because the table has no
	 * such column.
	 */
	@Override
	public ContentValues getContentValues(RssFeedItems obj)
	{
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(TITLE, obj.getTitle());
		contentValues.put(LINK, obj.getLink());
		contentValues.put(DESC, obj.getDescription());
		contentValues.put(PUBDATE, obj.getPubDate());
		contentValues.put(RSSFEEDID, obj.getRssFeedId());
		contentValues.put(IMGPATH, obj.getImgPath());
        contentValues.put(SOURCE, obj.getSource());
		return contentValues;
	}
	
	/**
	 * Runs CREATE TABLE IF NOT EXISTS, so calling it when the table is already there changes
	 * nothing. The SQL is logged only after it ran without an exception.
	 */
	public void createRssFeedItemsTable()
	{
		try
    	{
			SQLiteDatabase mydatabase = DatabaseHandler.getInstance(getContext()).open().getDb();
			mydatabase.execSQL(CREATE_TABLE);
    		
    		String msg = "sql: " + CREATE_TABLE;
    		Log.d(TAG, msg);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, String.valueOf(e.getMessage()));
    	}
	}
	
	
	/**
	 * Removes the table with all its rows. Selects then fail, are logged and return empty results
	 * until createRssFeedItemsTable runs again.
	 */
	public void dropRssFeedItemsTable()
	{
		try
    	{
			SQLiteDatabase mydatabase = DatabaseHandler.getInstance(getContext()).open().getDb();
			mydatabase.execSQL(DROP_TABLE);
    		
    		String msg = "sql: " + DROP_TABLE;
    		Log.d(TAG, msg);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, String.valueOf(e.getMessage()));
    	}
	}

	/**
	 * Deletes every row but keeps the table definition, unlike dropRssFeedItemsTable.
	 */
	public void emptyRssFeedItemsTable()
	{
		String sql = "delete from " + TABLE_NAME;
		Log.d(TAG, sql);
		
		try
    	{
			SQLiteDatabase mydatabase = DatabaseHandler.getInstance(getContext()).open().getDb();
			mydatabase.execSQL(sql);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, String.valueOf(e.getMessage()));
    	}
	}


	/**
	 * Gathers the image path of every stored item and skips null or empty values. Duplicates are
	 * kept, one entry per row.
	 */
	public ArrayList<String> collectImgPaths()
	{
        ArrayList<String> result = new ArrayList<>();
		String sql = "SELECT " + IMGPATH + " FROM " + TABLE_NAME;
		Log.d(TAG, sql);
		


		DatabaseHandler handlerInstance = null;
		Cursor cursor = null;
		try
    	{
			
			handlerInstance = DatabaseHandler.getInstance(getContext()).open();
			cursor = handlerInstance.rawQuery(sql, null);
			
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
		        while (!cursor.isAfterLast())
		        {
		            String path = cursor.getString(cursor.getColumnIndex(IMGPATH));
		            if(!Toolkit.isNullOrEmpty(path))
		                result.add(path);

		            cursor.moveToNext();
		        }
			}
			cursor.close();
    	}
    	catch(Exception e)
    	{
	    	Log.e(TAG, "", e);
    	}
    	finally
    	{
    		if(handlerInstance != null)
    			handlerInstance.close();
    		if(cursor != null)
    			cursor.close();
    	}

    	return result;
		

	}
	
	
	/**
	 * Looks the table up in sqlite_master by name and type, and any returned row means it exists.
	 * A query that throws also yields false, after the message is logged at debug level.
	 */
	public Boolean checkIfTableExist()
	{
		String sql = "SELECT * FROM sqlite_master WHERE name = '"+TABLE_NAME+"' and type='table'";
		Log.d(TAG, sql);
		


		DatabaseHandler handlerInstance = null;
		Cursor cursor = null;
		try
    	{
			
			handlerInstance = DatabaseHandler.getInstance(getContext()).open();
			cursor = handlerInstance.rawQuery(sql, null);
			
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.close();
				return true;
				
			}
			else
			{
				cursor.close();
				return false;
				
			}
			
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.d(TAG, String.valueOf(e.getMessage()));
		    return false;
    	}
    	finally
    	{
    		if(handlerInstance != null)
    			handlerInstance.close();
    		if(cursor != null)
    			cursor.close();
    	}

    	
		

	}

	/**
	 * Reuses the shared handler without calling open here. It replaces rows with an equal primary
	 * key through CONFLICT_REPLACE, so storing an item again overwrites it instead of being
	 * rejected. Inserts run one at a time with no enclosing transaction, so an exception stops the
	 * loop and keeps the rows already written.
	 */
	public void insertAll(List<RssFeedItems>inesrtList)
	{
		try {
            DatabaseHandler mHandler = DatabaseHandler.getInstance(getContext());
			int count = 1;
            for(RssFeedItems item: inesrtList)
            {
                mHandler.getDb().insertWithOnConflict(mTableName, null, getContentValues(item),SQLiteDatabase.CONFLICT_REPLACE);
                // Reports a 1-based running count after each insert, e.g. three items send 1, 2
                // and 3.
                Conn.sendProgress(count);
				count++;
            }
		}
		catch(Exception ex)
		{
			Log.e(TAG, "", ex);
		}

	}

    /**
     * Deletes every row of the table named by mTableName, through the handler's execSQL rather
     * than the raw database. Errors are only logged.
     */
    public void clear()
    {
        try
        {
            DatabaseHandler mHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            mHandler.execSQL("DELETE FROM " + mTableName);
        }
        catch(Exception ex)
        {
            Log.e(TAG, "", ex);
        }
    }

    /**
     * Items carry a composite key and no single int id, so this lookup returns null for any
     * argument.
     */
    @Override
    public RssFeedItems selectById(int id)
    {
        return null;
    }


	/**
	 * Counts the rows of one feed by selecting them all and reading the cursor's row count. The id
	 * arrives as a string and is bound as given. The result is 0 when nothing matches or the query
	 * fails.
	 */
	public int countRSSfeeditem(String id)
	{
		int result = 0;

		Cursor cursor = null;
		DatabaseHandler handler = null;

		try
		{
			String sql = "SELECT rss_feed_items.* FROM rss_feed_items WHERE rss_feed_items.rss_feed_id = ?";

			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(sql, new String[] { id });

			if (cursor != null && cursor.getCount() > 0)
			{
				result = cursor.getCount();
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();

			if (handler != null)
				handler.close();
		}

		return result;
	}

    /**
     * The source column is TEXT, so the int is bound as its decimal string. Only the first
     * matching row is returned, or null when none match or the query fails. organizer stays empty
     * because rss_feeds is not joined here.
     */
    public RssFeedItems selectRssFeedItemsByRssSource(int rssSource)
    {
        String sql = "";
        RssFeedItems result = null;

        Cursor cursor = null;
        DatabaseHandler handler = null;

        try
        {
            sql = "SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "." + SOURCE + " = ?";

            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, new String[] { Integer.toString(rssSource) });

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                result = initWithContentValues(cv);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "", ex);
        }
        finally
        {
            if (cursor != null)
                cursor.close();

            if (handler != null)
                handler.close();
        }

        return result;
    }

    /**
     * Removes every item of one feed. The int id is appended to the SQL text, e.g. 5 gives "where
     * rss_feed_id =5".
     */
    public void deleteOneFeedItems( int id)
    {
        try
        {
            DatabaseHandler mHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            mHandler.execSQL("DELETE FROM " + TABLE_NAME + " where rss_feed_id =" + id );
        }
        catch(Exception ex)
        {
            Log.e(TAG, "", ex);
        }
    }


}
