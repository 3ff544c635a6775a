/*
 * Reads and writes rows of the rss_feeds table as RssFeed objects. getContentValues turns a feed
 * into column values for writes. Each read turns the current cursor row into ContentValues with
 * Toolkit.convertToContentValues and then into a feed with initWithContentValues. Several lookups
 * that take a language query first with that language and, when the cursor is empty, query again
 * with ApplicationContext.getContentLang(). Every method catches exceptions and logs them instead
 * of throwing, so a failure reaches the caller as an empty list, null, false or an unchanged
 * value. Callers usually share one instance through getInstance.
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
import hu.jalmetra.EContentViewer.db.Bean.RssFeed;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for RssFeed rows. The table name lives in mTableName, which comes from DAOBase and is set in
 * the constructor, although a few queries below write rss_feeds literally.
 */
public class RSSFeedDAO extends DAOBase<RssFeed> {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static RSSFeedDAO instance = null;
    private static final String TAG = "RSSFeedDAO";

    /**
     * Stores the application context rather than the caller's context, so the long-lived shared
     * DAO does not hold on to an Activity or other short-lived context.
     */
    public static RSSFeedDAO getInstance(Context c) {
        if (instance == null) {
            instance = new RSSFeedDAO(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * The constructor is public, so code can also build its own instances beside the shared one.
     * Queries built from mTableName depend on the value set here.
     */
    public RSSFeedDAO(Context c) {
        super(c);
        mTableName = "rss_feeds";
    }

    /**
     * Deletes every row with this rss_feed_id, in all languages, because the where clause does not
     * filter on lang. The result is true unless opening or deleting throws, so deleting an id with
     * no rows still returns true.
     */
    @Override
    public Boolean delete(int rss_feed_id) {
        Boolean retVal = true;		
        String whereClause = "rss_feed_id=?";        
        Log.d(TAG, "DELETE FROM " + mTableName + " WHERE rss_feed_id=" + rss_feed_id);
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());		
            SQLiteDatabase db = dbHelper.open().getDb();
            // The id is bound as a where argument; the debug log above only inlines it for
            // reading.
            db.delete(mTableName, whereClause, new String[] {Integer.toString(rss_feed_id)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            retVal = false;
        } 
		return retVal;
    }

    /**
     * Maps each RssFeed field to the column of the same name, including rss_feed_id, so a written
     * row carries the feed's own id. insertAll passes these values to insertWithOnConflict with
     * CONFLICT_REPLACE.
     */
    @Override
    public ContentValues getContentValues(RssFeed object) {
        ContentValues values = new ContentValues();
        values.put("rss_feed_id", object.getRss_feed_id());
        values.put("project_id", object.getProject_id());
        values.put("lang", object.getLang());
        values.put("title", object.getTitle());
        values.put("url", object.getUrl());
        values.put("type", object.getType());
        return values;
    }
    /**
     * Returns every feed whose lang equals ApplicationContext.getContentLang(). The list is empty
     * when nothing matches or a query throws.
     */
    public ArrayList<RssFeed> getRssFeedsByDefaultAppLang() {
    ArrayList<RssFeed> itemsList = new ArrayList<RssFeed>();
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(ApplicationContext.getContentLang());
        String query = "SELECT * FROM " + mTableName + " WHERE " + "lang" + "=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        Cursor cur = null;
        DatabaseHandler db = null;
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
            cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cur.getCount() == 0) {
                sqlParams.set(0, ApplicationContext.getContentLang());
                query = "SELECT * FROM " + mTableName + " WHERE " + "lang" + "=?";
                cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            }
            // moveToFirst runs only when rows exist. The loop then converts one row per pass and
            // advances with moveToNext; for three rows it reads positions 0, 1 and 2, and for zero
            // rows its body never runs.
            if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();
            }
            for (int count = 0; count < cur.getCount(); count++) {
                ContentValues element = Toolkit.convertToContentValues(cur);
                itemsList.add(initWithContentValues(element));
                cur.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return itemsList;
    }

    /**
     * Same lookup as getRssFeedsByDefaultAppLang, narrowed to rows whose type is 1. The type is
     * written into the SQL as a literal rather than bound.
     */
    public ArrayList<RssFeed> getType1RssFeedsByDefaultAppLang() {
        ArrayList<RssFeed> mrssFeeds = new ArrayList<RssFeed>();
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(ApplicationContext.getContentLang());
        String query = "SELECT * FROM " + mTableName + " WHERE " + "lang" + "=? and type=1";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        Cursor cur = null;
        DatabaseHandler db = null;
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
            cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cur.getCount() == 0) {
                sqlParams.set(0, ApplicationContext.getContentLang());
                query = "SELECT * FROM " + mTableName + " WHERE " + "lang" + "=? and type=1";
                cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            }
            if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();
            }
            for (int count = 0; count < cur.getCount(); count++) {
                ContentValues element = Toolkit.convertToContentValues(cur);
                mrssFeeds.add(initWithContentValues(element));
                cur.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return mrssFeeds;
    }
    /**
     * Uses ApplicationContext.getRssLang() as the language and falls back to the content language
     * when that returns no rows. For example, if the RSS language has no feeds and the content
     * language is "en", the list holds the "en" feeds instead.
     */
    public ArrayList<RssFeed> getRssFeedsByLang(){
        ArrayList<RssFeed> itemsList = new ArrayList<RssFeed>();
		ArrayList<String> sqlParams = new ArrayList<String>();
		sqlParams.add(ApplicationContext.getRssLang());
        String query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=?";
		Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
		Cursor cur = null;
		DatabaseHandler db = null;
		try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
			cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
			// The query has a single placeholder, so the fallback language replaces index 0.
			if (cur.getCount()==0){
				sqlParams.set(0,ApplicationContext.getContentLang());
				query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=?";
				cur = db.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
			}
			// The empty branch leaves the cursor before its first row; the loop below then runs
			// zero times because getCount is 0.
			if (cur == null || cur.getCount() == 0) {
			} else {
				cur.moveToFirst();
			}
			for (int i = 0; i < cur.getCount(); i++) {
                ContentValues cv = Toolkit.convertToContentValues(cur);
                RssFeed o = initWithContentValues(cv);
                itemsList.add(o);
                cur.moveToNext();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
        return itemsList;
    }

    /**
     * Works like getRssFeedsByLang() with a language chosen by the caller, including the fallback
     * to the content language. Unlike that method, it also closes the handler in finally, after
     * the cursor.
     */
    public ArrayList<RssFeed> getRssFeedsByLang(String p_lang){
        ArrayList<RssFeed> itemsList = new ArrayList<RssFeed>();
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(p_lang);
        String query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        Cursor cur = null;
        DatabaseHandler dbHelper = null;
        try {
            // open() returns the DatabaseHandler that runs both queries and is closed in finally.
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cur = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cur.getCount()==0){
                sqlParams.set(0, ApplicationContext.getContentLang());
                query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=?";
                cur = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            }
            if (cur == null || cur.getCount() == 0) {
            } else {
                cur.moveToFirst();
            }
            for (int i = 0; i < cur.getCount(); i++) {
                ContentValues cv = Toolkit.convertToContentValues(cur);
                RssFeed o = initWithContentValues(cv);
                itemsList.add(o);
                cur.moveToNext();
            }
        } catch (Exception e){
            // Passing the throwable to Log.e writes its stack trace to the Android log.
            Log.e(TAG, "", e);
        } finally {
            if (cur != null)
                cur.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return itemsList;
    }

    /**
     * Returns type 1 feeds in the RSS language, or in the content language when the RSS language
     * has no type 1 rows.
     */
    public ArrayList<RssFeed> getType1RssFeedsByLang(){
        ArrayList<RssFeed> mrssFeeds = new ArrayList<RssFeed>();
        ArrayList<String> sqlParams = new ArrayList();
        sqlParams.add(ApplicationContext.getRssLang());
        String query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=? and type=1";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        Cursor cur = null;
        DatabaseHandler sd = null;
        try {
            DatabaseHandler dh = DatabaseHandler.getInstance(getContext());
            sd = dh.open();
            cur = sd.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cur.getCount()==0){
                sqlParams.set(0,ApplicationContext.getContentLang());
                query = "SELECT * FROM "+mTableName+" WHERE "+"lang"+"=? and type=1";
                cur = sd.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            }
            if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();
            }
            for (int i = 0; i < cur.getCount(); i++) {
                ContentValues cv = Toolkit.convertToContentValues(cur);
                RssFeed o = initWithContentValues(cv);
                mrssFeeds.add(o);
                cur.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return mrssFeeds;
    }
    /**
     * Lists each distinct lang value in the table through GROUP BY, one array slot per returned
     * row. The result is null, not an empty array, when the table has no rows or the query throws.
     */
    public CharSequence[] getRSSLangStringArray(){
        Cursor cur = null;
        DatabaseHandler db = null;
        CharSequence[] retArray=null;
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
			cur = db.rawQuery("SELECT lang FROM rss_feeds GROUP BY lang",
                    null);
			if (cur != null && cur.getCount() != 0) {
				
                retArray = new CharSequence[cur.getCount()];
                cur.moveToFirst();
				
				for (int i = 0; i < cur.getCount(); i++) {
                    // lang is the only selected column, so each row yields one entry.
                    String lang= cur.getString(cur.getColumnIndex("lang"));
                        retArray[i] = lang;
					cur.moveToNext();
				}
			}
		} catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return retArray;
    }
    /**
     * Returns the url of the feed with this id in p_lang, or in the content language when p_lang
     * has no such row. The result is null when neither query finds a row or an exception occurs.
     */
    public String getUrlById(int p_id, String p_lang){
        ArrayList<String> strings = new ArrayList<String>();
		strings.add(Integer.toString(p_id));
		strings.add(p_lang);
        String query = "SELECT * FROM "+mTableName+" WHERE rss_feed_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(query, strings));
		
        Cursor cur = null;
        DatabaseHandler db = null;
		String url = null;
		try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
			cur = db.rawQuery(query, strings.toArray(new String[strings.size()]));
			if (cur.getCount() == 0){//Ha nem találta meg a kijelölt nyelven
				// Index 1 holds the language; index 0 keeps the id, so only the language changes.
				strings.set(1, ApplicationContext.getContentLang());
				query = "SELECT * FROM "+mTableName+" WHERE rss_feed_id=? AND lang=?";
				cur = db.rawQuery(query, strings.toArray(new String[strings.size()]));
			}
			if (cur == null || cur.getCount() == 0) {
				// Returning from inside try still runs the finally block, which closes the cursor.
				return null;
			} else {
				cur.moveToFirst();
				RssFeed rss = initWithContentValues(Toolkit.convertToContentValues(cur));
                cur.close();
                url = rss.getUrl();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return url;
    }
    /**
     * Finds the feed linked to a content row: content.rss_link is matched to rss_feeds.rss_feed_id
     * for the content row whose id is p_id. It uses the same language fallback as getUrlById and
     * returns null when no linked feed is found.
     */
    public String getUrlByContentId(int p_id, String p_lang){
        ArrayList<String> strings = new ArrayList<String>();
		strings.add(Integer.toString(p_id));
		strings.add(p_lang);
        // Only url is selected; after conversion, rss.getUrl() below reads it from the url entry
        // of the row values.
        String query = "SELECT url FROM " + mTableName
                + " AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=?"
                + " AND r.lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(query, strings));
		
        Cursor cur = null;
        DatabaseHandler db = null;
		String url = null;
		try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            db = dbHelper.open();
			cur = db.rawQuery(query, strings.toArray(new String[strings.size()]));
			if (cur.getCount() == 0) {// Ha nem találta meg a kijelölt nyelven
				// The fallback swaps only the language at index 1; the content id at index 0 is
				// kept.
				strings.set(1, ApplicationContext.getContentLang());
                query = "SELECT url FROM " + mTableName
                        + " AS r "
                        + "JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=?"
                        + " AND r.lang=?";
				cur = db.rawQuery(query, strings.toArray(new String[strings.size()]));
			}
			if (cur == null || cur.getCount() == 0) {
				return null;
			} else {
				cur.moveToFirst();
				RssFeed rss = initWithContentValues(Toolkit.convertToContentValues(cur));
                cur.close();
                url = rss.getUrl();
			}
			
		} catch (Exception ex) {
            ex.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return url;
    }

    /**
     * Builds a feed from one row's values and is used by every read in this class. It passes 0 for
     * integer columns and "" for text columns to ContentValuesHelper as fallback values.
     */
    @Override
    public RssFeed initWithContentValues(ContentValues cv) {
        RssFeed o = new RssFeed();
        o.setRss_feed_id(ContentValuesHelper.getAsInteger(cv,"rss_feed_id", 0));
        o.setProject_id(ContentValuesHelper.getAsInteger(cv,"project_id", 0));
        o.setLang(ContentValuesHelper.getAsString(cv,"lang", ""));
        o.setTitle(ContentValuesHelper.getAsString(cv,"title", ""));
        o.setUrl(ContentValuesHelper.getAsString(cv,"url", ""));
        o.setType(ContentValuesHelper.getAsInteger(cv,"type",0));
        return o;
    }

    /**
     * Looks up the row matching both the id and the language, with no content-language fallback.
     * It returns null when no row matches or the query throws, and reads only the first row if
     * several match.
     */
    public RssFeed selectByPriKey(int p_rss_feed_id, String p_lang) {
        RssFeed rss_feed = null;
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(Integer.toString(p_rss_feed_id));
        sqlParams.add(p_lang);

        Cursor cursor = null;
        String query = "SELECT * FROM rss_feeds WHERE rss_feed_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());
            cursor = dbHelper.open().rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                rss_feed = initWithContentValues(cv);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rss_feed;
    }

    /**
     * Always returns null; selectByPriKey looks up a feed by id together with a language.
     */
    @Override
    @Deprecated
    public RssFeed selectById(int id) {
            return null;
    }

    /**
     * Returns the first feed with this type and language. When no row matches, it returns the
     * freshly created empty RssFeed rather than null, so callers must tell an empty feed from a
     * real one.
     */
    public RssFeed selectByTypeAndLang(int p_type, String p_lang) {
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(Integer.toString(p_type));
        sqlParams.add(p_lang);
        RssFeed rss_feed = new RssFeed();

        Cursor cursor = null;
        String query = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        DatabaseHandler dbHelper = null;
        try {
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                rss_feed = initWithContentValues(cv);
            }
        } catch (Exception e){
            e.printStackTrace();
            // Only a thrown exception turns the result into null; the no-match case keeps the
            // empty placeholder.
            rss_feed = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
            	dbHelper.close();
            }
        }
        return rss_feed;
    }

    /**
     * Collects every feed with this type and language, in cursor order. The list is empty when
     * nothing matches or on error, and it closes both the cursor and the handler.
     */
    public ArrayList<RssFeed> selectAllByTypeAndLang(int p_type, String p_lang) {
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(Integer.toString(p_type));
        sqlParams.add(p_lang);
        ArrayList<RssFeed> ret = new ArrayList<RssFeed>();

        Cursor cursor = null;
        String query = "SELECT * FROM rss_feeds WHERE type=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        DatabaseHandler dbHelper = null;
        try {
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The loop ends once moveToNext steps past the last row, which is when isAfterLast
                // becomes true.
                while (!cursor.isAfterLast()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    ret.add(initWithContentValues(cv));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
            	dbHelper.close();
            }
        }
        return ret;
    }

    /**
     * Reads every row of the table regardless of language or type. No arguments are passed because
     * the query has no placeholders.
     */
    public ArrayList<RssFeed> selectAllRssFeed() {
        ArrayList<RssFeed> ret = new ArrayList<RssFeed>();

        Cursor cursor = null;
        String query = "SELECT * FROM rss_feeds";
        DatabaseHandler dbHelper = null;
        try {
            dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(query, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContentValues cv = Toolkit.convertToContentValues(cursor);
                    ret.add(initWithContentValues(cv));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e){
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
            	dbHelper.close();
            }
        }
        return ret;
    }

    /**
     * Returns the feed linked to content row p_id, trying p_lang first and then the content
     * language. It returns null when neither finds a row. SELECT * over the join brings back
     * columns from both tables, and initWithContentValues keeps only the names it reads.
     */
    public RssFeed getRssFeedByContentId(int p_id, String p_lang){
        ArrayList<String> sqlParams = new ArrayList<String>();
        sqlParams.add(Integer.toString(p_id));
        sqlParams.add(p_lang);
        RssFeed rss_feed = null;

        Cursor cursor = null;
        String query = "SELECT * FROM " + mTableName
                + " AS r JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=?"
                + " AND r.lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, sqlParams));
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            if (cursor.getCount()==0){
                // As in getUrlByContentId, only the language at index 1 is replaced before the
                // second query.
                sqlParams.set(1,ApplicationContext.getContentLang());
                query = "SELECT * FROM " + mTableName
                        + " AS r "
                        + "JOIN content AS c ON r.rss_feed_id=c.rss_link WHERE c.id=?"
                        + " AND r.lang=?";
                cursor = dbHelper.rawQuery(query, sqlParams.toArray(new String[sqlParams.size()]));
            }
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                ContentValues cv = Toolkit.convertToContentValues(cursor);
                rss_feed = initWithContentValues(cv);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rss_feed;
    }

    /**
     * Writes each feed with CONFLICT_REPLACE, so a row that conflicts on a key or unique column is
     * replaced by the new values. It uses getDb() without calling open(), so the handler's
     * database must already be open. Conn.sendProgress receives a running count starting at 1;
     * after the third feed it gets 3. No transaction is started here, so an exception stops the
     * loop and keeps the rows already written.
     */
    public void insertAll(List<RssFeed> values) {
        try {
            DatabaseHandler dbHelper = DatabaseHandler.getInstance(getContext());

            int count = 1;
            for (RssFeed object : values) {
                dbHelper.getDb().insertWithOnConflict(mTableName, null, getContentValues(object), SQLiteDatabase.CONFLICT_REPLACE);
                Conn.sendProgress(count++);
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    /**
     * Deletes every row in the table. The handler comes from ApplicationContext.getAppContext()
     * rather than the context given to this DAO.
     */
    public void empty() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL("DELETE FROM " + mTableName);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

	/**
	 * Runs the same DELETE statement as empty(), with the same context and logging.
	 */
	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL("DELETE FROM " + mTableName);
		} catch (Exception e) {
            Log.e(TAG, "", e);
        }
	}
}
