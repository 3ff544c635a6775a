/*
 * Stores offer categories, one row per category id and language, and creates the offer_to_category
 * link table that OfferDAO fills and joins against. Reads bind the language as a query argument
 * and turn each cursor row into a bean through Toolkit.convertToContentValues and
 * initWithContentValues, while writes map beans back through getContentValues. Every database
 * error is caught and logged, so callers get null, an empty list or nothing rather than an
 * exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class OfferCategoryDAO extends DAOBase<OfferCategory> {

	/**
	 * The composite key lets one category id hold one name per language; inserting an (id, lang)
	 * pair that already exists fails rather than replacing the row.
	 */
	public static final String CREATE_OFFER_CATEGORY_TABLE = 
			  "CREATE TABLE IF NOT EXISTS offer_category (id integer, name text, lang text, PRIMARY KEY (id, lang))";
	
	/**
	 * Link table between offers and categories; its key allows each offer-category pair only once.
	 */
	public static final String CREATE_OFFER_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS offer_to_category"
			+ "(offer_id number, category_id number, PRIMARY KEY(offer_id, category_id))";

	public static final String DELETE_ALL = "DELETE FROM offer_category";
	
	private static OfferCategoryDAO instance = null;
	
	private static final String TAG = "OfferCategoryDAO";
	
	public OfferCategoryDAO(Context pContext) {
		super(pContext);
		mTableName = "offer_category";
	}
	
	/**
	 * Lazily created singleton: the context passed on the first call is kept for all later calls.
	 */
	public static OfferCategoryDAO getInstance(Context context){
		if(instance == null){
			instance = new OfferCategoryDAO(context);
		}
		return instance;
	}

	@Override
	public ContentValues getContentValues(OfferCategory pObject) {
		ContentValues values = new ContentValues();
		values.put("id", pObject.getId());
		values.put("name", pObject.getName());
		values.put("lang", pObject.getLanguage());
		return values;
	}

	@Override
	public OfferCategory initWithContentValues(ContentValues pContentValues) {
		OfferCategory category = new OfferCategory();
		category.setId(pContentValues.getAsInteger("id"));
		category.setName(pContentValues.getAsString("name"));
		category.setLanguage(pContentValues.getAsString("lang"));
		return category;
	}

	@Override
	public OfferCategory selectById(int pId) {
		return null;
	}
	
	/**
	 * The int id is concatenated into the SQL while lang is bound; only the first matching row is
	 * read, and null comes back when nothing matches or the query throws.
	 */
	public OfferCategory selectByIdAndLang(int id, String lang){
		OfferCategory category = null;
		String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang=?";
		Cursor cs = null;
		try {
			cs = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				category = initWithContentValues(Toolkit.convertToContentValues(cs));
			}
		} catch (Exception ex) { Log.e(TAG, "", ex);}
		finally{
			if(cs != null){
				cs.close();
			}
		}
		return category;
	}
	
	/**
	 * Returns an empty, non-null list when no row matches or the query fails.
	 */
	public ArrayList<OfferCategory> selectAllByLang(String lang){
		ArrayList<OfferCategory> categories = new ArrayList<OfferCategory>();
		String query = "SELECT * FROM " + mTableName + " WHERE lang=?";
		Cursor cs = null;
		try {
			cs = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
			if (cs != null && cs.getCount() > 0) {
				categories = new ArrayList<OfferCategory>();
				while (cs.moveToNext()) {
					OfferCategory category = initWithContentValues(Toolkit.convertToContentValues(cs));
					categories.add(category);
				}
			}
		} catch (Exception ex) { Log.e(TAG, "", ex);}
		finally{
			if(cs != null){
				cs.close();
			}
		}
		return categories;
	}
	
	/**
	 * The database is closed after the last insert; an exception stops the loop and is logged,
	 * keeping the rows inserted before it.
	 */
	public void insertAll(List<OfferCategory> categories) {
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(
					getContext()).open();
			
			for (OfferCategory category : categories) {
				database.getDb().insert(mTableName, null, getContentValues(category));
			}
			database.getDb().close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}
	
	public void deleteAllWithOfferId(int offerId){
		
		String query = "DELETE FROM offer_to_category WHERE offer_id=?";
		try{
			DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(query, new Object[]{offerId});
		}catch(Exception ex){
			Log.e(TAG, "", ex);
		}
	}
	
	/**
	 * Uses the application context instead of the stored one, and empties both the category table
	 * and every offer link.
	 */
	public void clear(){
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(
					ApplicationContext.getAppContext()).open();
			
			database.execSQL("DELETE FROM offer_category");
			database.execSQL("DELETE FROM offer_to_category");
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

}
