/*
 * Maps NationalValue beans to and from rows of the national_value SQLite table and runs the
 * queries the app needs over it. getContentValues and initWithContentValues are the two halves of
 * that mapping: scalar fields go to columns one to one, while the urls, galleries and links lists
 * are stored as JSON text through Gson. Each query opens the shared DatabaseHandler, turns every
 * cursor row into ContentValues with Toolkit.convertToContentValues, and rebuilds a bean through
 * initWithContentValues. Bulk loading goes through insertAll inside one transaction and reports
 * progress through Conn, while delete, deleteAll and clear remove rows again.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NationalValueDAO extends DAOBase<NationalValue>
{
    /**
     * The constructor also copies this into mTableName, so methods that use mTableName and those
     * that use TABLE work on the same table.
     */
    public static final String        TABLE               = "national_value";
    //@formatter:off
    public static final String        CREATE_NATIONAL_VALUE_TABLE = "CREATE TABLE IF NOT EXISTS national_value(\r\n"+ //
                                                                     "id integer primary key not null,\r\n"+ //
                                                                     "lid integer,\r\n"+ //
                                                                     "name text,\r\n"+ //
                                                                     "language text,\r\n"+ //
                                                                     "type integer,\r\n" +
                                                                     "sight_id integer,\r\n"+ //
                                                                     "category_id integer,\r\n"+ //
                                                                     "decree text,\r\n"+ //
                                                                     "database text,\r\n"+ //
                                                                     "database_url text,\r\n"+ //
                                                                     "reason text,\r\n" +
                                                                     "source text,\r\n"+ //
                                                                     "short_description text,\r\n"+ //
                                                                     "long_description text,\r\n"+ //
                                                                     "postCode text,\r\n"+ //
                                                                     "country text,\r\n" +
                                                                     "city text,\r\n"+ //
                                                                     "address text,\r\n"+ //
                                                                     "location_description text,\r\n"+ //
                                                                     "latitude real,\r\n" + //
                                                                     "longitude real,\r\n"+ //
                                                                     "thumbnail text,\r\n"+ //
                                                                     "params text,\r\n" + //
                                                                     "nv_group text,\r\n" +
                                                                     "updated_at text,\r\n" +
                                                                     "urls text,\r\n" +
																	 "galleries text,\r\n" +
                                                                     "links text)";
    public static final String        DELETE_ALL          = "DELETE from " + TABLE;
    private static final String       TAG                 = "NationalValueDAO";
    /**
     * Stays null until getInstance is first called.
     */
    private static NationalValueDAO   instance            = null;


    public NationalValueDAO(final Context pContext)
    {
        super(pContext);
        this.mTableName = TABLE;
    }


    /**
     * Creates the instance lazily from the first caller's Context and hands back that same object
     * afterwards, whatever Context later callers pass.
     */
    public static NationalValueDAO getInstance(final Context pContext)
    {
        if (instance == null)
        {
            instance = new NationalValueDAO(pContext);
        }
        return instance;
    }


    /**
     * The keys match the column names of CREATE_NATIONAL_VALUE_TABLE, so the result can go
     * straight to SQLiteDatabase.insert, as insertAll does.
     */
    @Override
    public ContentValues getContentValues(final NationalValue pData)
    {
        final ContentValues cv = new ContentValues();
        cv.put("id", pData.getId());
        cv.put("lid", pData.getLid());
        cv.put("name", pData.getName());
        cv.put("language", pData.getLanguage());
        cv.put("type", pData.getType());
        cv.put("sight_id", pData.getSightid());
        cv.put("category_id", pData.getCategoryId());
        cv.put("decree", pData.getDecree());
        cv.put("database", pData.getDatabase());
        cv.put("database_url", pData.getDatabaseUrl());
        cv.put("reason", pData.getReason());
        cv.put("source", pData.getSource());
        cv.put("short_description", pData.getShortDescription());
        cv.put("long_description", pData.getLongDescription());
        cv.put("postcode", pData.getPostcode());
        cv.put("country", pData.getCountry());
        cv.put("city", pData.getCity());
        cv.put("address", pData.getAddress());
        cv.put("location_description", pData.getLocationDescription());
        cv.put("latitude", pData.getLatitude());
        cv.put("longitude", pData.getLongitude());
        cv.put("thumbnail", pData.getThumbnail());
        cv.put("params", pData.getParams());
        cv.put("nv_group", pData.getGroup());
        cv.put("updated_at", pData.getUpdatedAt());
        
		// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
		// write and later read List<Url> as a list of Url objects rather than of raw maps.
		Type listType = new TypeToken<List<Url>>() {}.getType();
		cv.put("urls", new Gson().toJson(pData.getUrls(), listType));
		
		listType = new TypeToken<List<ImageGallery>>() {}.getType();
		cv.put("galleries", new Gson().toJson(pData.getGalleries(), listType));
		
		listType = new TypeToken<List<NationalValue.Link>>() {}.getType();
		cv.put("links", new Gson().toJson(pData.getLinks(), listType));
        
        return cv;
    }


    /**
     * Reverses getContentValues column by column. getAsInteger and getAsDouble return null for a
     * column that is missing or NULL, and that null is passed on to the setters as it is.
     */
    @Override
    public NationalValue initWithContentValues(final ContentValues pData)
    {
        final NationalValue nv = new NationalValue();
        nv.setId(pData.getAsInteger("id"));
        nv.setLid(pData.getAsInteger("lid"));
        nv.setName(pData.getAsString("name"));
        nv.setLanguage(pData.getAsString("language"));
        nv.setType(pData.getAsInteger("type"));
        nv.setSightid(pData.getAsInteger("sight_id"));
        nv.setCategoryId(pData.getAsInteger("category_id"));
        nv.setDecree(pData.getAsString("decree"));
        nv.setDatabase(pData.getAsString("database"));
        nv.setDatabaseUrl(pData.getAsString("database_url"));
        nv.setReason(pData.getAsString("reason"));
        nv.setSource(pData.getAsString("source"));
        nv.setShortDescription(pData.getAsString("short_description"));
        nv.setLongDescription(pData.getAsString("long_description"));
        nv.setPostcode(pData.getAsString("postCode"));
        nv.setCountry(pData.getAsString("country"));
        nv.setCity(pData.getAsString("city"));
        nv.setAddress(pData.getAsString("address"));
        nv.setLocationDescription(pData.getAsString("location_description"));
        nv.setLatitude(pData.getAsDouble("latitude"));
        nv.setLongitude(pData.getAsDouble("longitude"));
        nv.setThumbnail(pData.getAsString("thumbnail"));
        nv.setParams(pData.getAsString("params"));
        nv.setGroup(pData.getAsString("nv_group"));
        nv.setUpdatedAt(pData.getAsString("updated_at"));
        
		// Uses the same TypeToken types as getContentValues so the JSON text parses back into
		// typed lists. A NULL column gives a null string, and Gson returns null for it, so the
		// bean gets a null list.
		Type listType = new TypeToken<List<Url>>() {}.getType();
		List<Url> urls = new Gson().fromJson(pData.getAsString("urls"), listType);
		nv.setUrls(urls);
		
		listType = new TypeToken<List<ImageGallery>>() {}.getType();
		List<ImageGallery> galleries = new Gson().fromJson(pData.getAsString("galleries"), listType);
		nv.setGalleries(galleries);
		
		listType = new TypeToken<List<NationalValue.Link>>() {}.getType();
		List<NationalValue.Link> links = new Gson().fromJson(pData.getAsString("links"), listType);
		nv.setLinks(links);
        
        return nv;
    }
    

    @Override
    public NationalValue selectById(int from)
    {
        return null;
    }
    
    /**
     * The language is bound as a parameter, while the int id is written into the SQL text
     * directly. Only the first row of the cursor is read. Returns null when nothing matches or the
     * query throws, because the exception is only logged.
     */
    public NationalValue selectByIdAndLang(int from, final String lang)
    {
        NationalValue res = null;
        final String query = "SELECT * FROM " + mTableName + " WHERE id = " + from + " AND language = ?";
        Cursor c = null;
        try
        {
            final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(query, new String[] { lang });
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
            // Only the cursor is closed here, on both the success path and the exception path; the
            // handler is left as it is.
            if (c != null)
            {
                c.close();
            }
        }
        return res;
    }

    /**
     * Returns every bean in the given language, in cursor order. Exceptions are printed and the
     * list built so far is returned, so callers get an empty or partial list instead of an
     * exception.
     */
    public List<NationalValue> selectAll(final String lang){

		List<NationalValue> res = new ArrayList<NationalValue>();
		final String query = "SELECT * FROM " + TABLE + " WHERE language=?";

		Cursor c = null;
		try
		{
			final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(query, new String[] { lang });
			if (c != null && c.getCount() > 0)
			{
				// The cursor starts before the first row, so moveToNext alone visits every row,
				// including the first.
				while (c.moveToNext())
				{
					final ContentValues cv = Toolkit.convertToContentValues(c);
					final NationalValue data = initWithContentValues(cv);
					res.add(data);
				}
			}
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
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
	 * Works the same way as selectAll with one more filter. For example, sightId 12 gives WHERE
	 * sight_id=12 AND language=?, with the language bound as the parameter.
	 */
	public List<NationalValue> selectAllBySight(int sightId, final String lang){
		List<NationalValue> res = new ArrayList<NationalValue>();
		final String query = "SELECT * FROM " + TABLE + " WHERE sight_id=" + sightId + " AND language=?";

		Cursor c = null;
		try
		{
			final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(query, new String[] { lang });
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					final ContentValues cv = Toolkit.convertToContentValues(c);
					final NationalValue data = initWithContentValues(cv);
					res.add(data);
				}
			}
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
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
	 * Matches on a substring of city. For example, Eger becomes the pattern %Eger%, which matches
	 * any city that contains it. city is not escaped here, so % or _ inside it keep their LIKE
	 * meaning.
	 */
	public List<NationalValue> selectAllByCity(String city, final String lang){
		List<NationalValue> res = new ArrayList<NationalValue>();
		final String query = "SELECT * FROM " + TABLE + " WHERE city LIKE ? AND language=?";

		Cursor c = null;
		try
		{
			final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(query, new String[] { "%" + city + "%", lang });
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					final ContentValues cv = Toolkit.convertToContentValues(c);
					final NationalValue data = initWithContentValues(cv);
					res.add(data);
				}
			}
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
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
     * Returns matching ids, not beans. Null texts become empty strings, whose pattern %% matches
     * any non-NULL value. The patterns go through escapeLike with '/', the same character the
     * ESCAPE clauses declare. The inner join leaves out values whose category_id has no row in
     * national_value_category. Errors are logged and an empty or partial list is returned.
     */
    public ArrayList<Integer> selectBySearchWordAndCity(ArrayList<Integer> catIds, final String lang, String searchWord, String city, String order)
    {
        ArrayList<Integer> res = new ArrayList<Integer>();
        if (searchWord == null)
        {
            searchWord = "";
        }
        
        if (city == null)
        {
            city = "";
        }
        
        // Joins the ids into a comma list: for example, [3, 7] becomes 3,7 for the IN clause. A
        // null or empty list leaves the string empty.
        String catIdsStr = "";
        if (catIds != null && !catIds.isEmpty())
        {
            catIdsStr = TextUtils.join(",", catIds);
        }
        
        String query = 
        "SELECT DISTINCT national_value.id FROM national_value "+ //
        "INNER JOIN national_value_category ON "+ //
        "national_value.category_id = national_value_category.id "+ //
        "WHERE national_value.language = ? "+ //
        "AND national_value.name LIKE ? ESCAPE '/' "+ //
        "AND national_value.database LIKE ? ESCAPE '/' ";
        
        // The whole query is rebuilt with the IN filter only when there are ids, so an empty id
        // list means no category filter rather than an IN clause with nothing in it.
        if (!TextUtils.isEmpty(catIdsStr))
        {
            query = 
            "SELECT DISTINCT national_value.id FROM national_value "+ //
            "INNER JOIN national_value_category ON "+ //
            "national_value.category_id = national_value_category.id "+ //
            "WHERE national_value.language = ? "+ //
            "AND national_value.name LIKE ? ESCAPE '/' "+ //
            "AND national_value.database LIKE ? ESCAPE '/' "+ //
            "AND national_value.category_id IN (" + catIdsStr + ")";
        }

        // With no order given, results sort by name using UNICODE, a collation that Android's
        // SQLite provides. Otherwise the caller's order text is used as the sort expression.
        if(Toolkit.isNullOrEmpty(order)){
        	query += " ORDER BY national_value.name COLLATE UNICODE";
        }else{
        	query += "ORDER BY " + order + " COLLATE UNICODE";
        }
        
        Cursor c = null;
        DatabaseHandler dbHandler = null;
        try
        {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(query, new String[]
            {
                lang, "%" + escapeLike(searchWord, '/') + "%", "%" + escapeLike(city, '/') + "%"
            });
            // Only the id column is read, through the index looked up by its name.
            if (c != null && c.getCount() != 0)
            {
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    final int value = c.getInt(c.getColumnIndex("id"));
                    res.add(value);
                    c.moveToNext();
                }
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
            // This select also closes the handler once the reading is done.
            if (dbHandler != null)
            {
                dbHandler.close();
            }
        }

        return res;
    }
    
    /**
     * Progress goes to Conn: the maximum is the list size, 1 is sent before the loop, and each
     * insert then sends the value count had before it was incremented. For 3 beans this sends 1,
     * then 1, 2 and 3. SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so
     * such a row does not stop the loop.
     */
    public void insertAll(final List<NationalValue> from)
    {
        try
        {
            final DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            Conn.sendMax(from.size());
            int count = 1;
            Conn.sendProgress(count);
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            try
            {
                for (final NationalValue data : from)
                {
                    dbHandler.getDb().insert(mTableName, null, getContentValues(data));
                    Conn.sendProgress(count++);
                }
                // This line is reached only when the loop finishes without an exception. If the
                // loop throws, it is skipped, and endTransaction runs in finally without the batch
                // having been marked successful.
                DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
            }
            finally
            {
                DatabaseHandler.getInstance(getContext()).endTransaction();
                // Closes the underlying database after the batch, whether or not the batch was
                // marked successful.
                dbHandler.getDb().close();
            }
        }
        catch (final Exception e)
        {
            Log.e(TAG, "", e);
        }
    }
    
    /**
     * Returns false only if executing the statement throws, so deleting an id that does not exist
     * still returns true.
     */
    @Override
    public Boolean delete(int id)
    {
        String query = "DELETE FROM national_value WHERE id=" + id;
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
     * Deletes the ids one at a time, each with its own statement. The results are ignored, so a
     * failure on one id does not stop the rest, and a null list does nothing.
     */
    public void deleteAll(List<Integer> ids)
    {
        if(ids != null){
        	for(Integer id : ids){
        		delete(id);
        	}
        }
    }
    
    /**
     * Uses the application Context rather than this DAO's Context. Errors are only logged.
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
