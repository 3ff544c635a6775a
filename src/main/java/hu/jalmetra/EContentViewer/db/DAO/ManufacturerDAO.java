/*
 * Stores manufacturer records in a local SQLite table and reads them back, through one shared
 * instance built on DAOBase. getContentValues and initWithContentValues convert between the bean
 * and a row, keeping accepted card ids and category ids as JSON integer arrays in text columns.
 * Each query method opens a DatabaseHandler, runs raw SQL, turns the cursor into ids or beans, and
 * closes cursor and handler in finally, returning null when it catches an exception. Category
 * filters go through the manufacturer_to_category table, which the insert methods fill next to
 * each manufacturer row, while city filters either join the store table on manufacturer_id or read
 * the manufacturer's own city column.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Manufacturer;
import hu.jalmetra.EContentViewer.db.Bean.ManufacturerToCategory;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ManufacturerDAO extends DAOBase<Manufacturer> {
	
	public static final String TABLE = "manufacturer";
	/**
	 * Statement run by clear(); it removes every row but keeps the table.
	 */
	public static final String EMPTY = "DELETE FROM manufacturer";
	public static final String DELETE_ALL = "DELETE from " + TABLE; 
	/**
	 * id is the primary key and is taken from the bean rather than generated, so inserting a bean
	 * whose id already exists fails. card_ids and category_ids hold the JSON arrays written by
	 * getContentValues.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" + 
												"id integer primary key not null,\r\n" +  
												"name text,\r\n" +  
												"short_description text,\r\n" + 
												"description text,\r\n" +   
												"phone text,\r\n" + 
												"email text,\r\n" +  
												"website_url text,\r\n" + 
												"webshop_url text,\r\n" + 
												"facebook_url text,\r\n" +  
												"order_url text,\r\n" +  
												"manufacturer_url text,\r\n" +  
												"status integer,\r\n" +  
												"image_url text,\r\n" +   
												"for_logged_users integer,\r\n" +  
												"discount_rate text,\r\n" +  
												"countrywide integer,\r\n" +
												"zipcode text,\r\n" +  
												"city text,\r\n" +  
												"address text,\r\n" +  
												"featured integer,\r\n" + 
												"card_ids text,\r\n" +  
												"category_ids text" + ")"; 

	/**
	 * Shared instance, created lazily by getInstance and reused by every later call.
	 */
	static ManufacturerDAO instance;
	
	/**
	 * Builds the instance on the first call from c's application context, so the stored context is
	 * not tied to whatever component passed c in; later calls ignore c.
	 */
	public static ManufacturerDAO getInstance(Context c) {
		if(instance == null)
			instance = new ManufacturerDAO(c.getApplicationContext()); 
		return instance;
	}
	

	private ManufacturerDAO(Context ctx) {
		super(ctx);
	}

	@Override
	public ContentValues getContentValues(Manufacturer o) {
		ContentValues values = new ContentValues();
		values.put("id", o.getId());
		values.put("name", o.getName());
		values.put("short_description", o.getShortDescription());
		values.put("description", o.getDescription());
		values.put("phone", o.getPhone());
		values.put("email", o.getEmail());
		values.put("website_url", o.getWebsiteUrl());
		values.put("webshop_url", o.getWebshopUrl());
		values.put("facebook_url", o.getFacebookUrl());
		values.put("order_url", o.getOrderUrl());
		values.put("manufacturer_url", o.getManufacturerUrl());
		values.put("status", o.getStatus());
		values.put("image_url", o.getImageUrl());
		values.put("for_logged_users", o.getForLoggedUsers());
		values.put("discount_rate", o.getDiscountRate());
		values.put("countrywide", o.getCountrywide());
		values.put("zipcode", o.getZipCode());
		values.put("city", o.getCity());
		values.put("address", o.getAddress());
		values.put("featured", o.getFeatured());
		
		// A null list leaves card_ids out of the values, so an insert stores NULL there; an empty
		// list is written as [] and a list of 4 and 9 as [4,9].
		List<Integer> cardIds = o.getAcceptedCardIds();
		if(cardIds != null){
			String  json = new Gson().toJson(cardIds,new TypeToken<List<Integer>>(){}.getType());
			values.put("card_ids", json);
		}
		
		List<Integer> categoryIds = o.getCategoryIds();
		if(categoryIds != null){
			String json = new Gson().toJson(categoryIds,new TypeToken<List<Integer>>(){}.getType());
			values.put("category_ids", json);
		}
		
		return values;
	}
	
	

	@Override
	public Manufacturer initWithContentValues(ContentValues values) {
		Manufacturer store = new Manufacturer();
		store.setId(values.getAsInteger("id"));
		store.setName(values.getAsString("name"));
		store.setShortDescription(values.getAsString("short_description"));
		store.setDescription(values.getAsString("description"));
		store.setPhone(values.getAsString("phone"));
		store.setEmail(values.getAsString("email"));
		store.setWebsiteUrl(values.getAsString("website_url"));
		store.setWebshopUrl(values.getAsString("webshop_url"));
		store.setFacebookUrl(values.getAsString("facebook_url"));
		store.setOrderUrl(values.getAsString("order_url"));
		store.setManufacturerUrl(values.getAsString("manufacturer_url"));
		store.setStatus(values.getAsInteger("status"));
		store.setImageUrl(values.getAsString("image_url"));
		store.setForLoggedUsers(values.getAsInteger("for_logged_users"));
		store.setDiscountRate(values.getAsString("discount_rate"));
		store.setCountrywide(values.getAsInteger("countrywide"));
		store.setZipCode(values.getAsString("zipcode"));
		store.setCity(values.getAsString("city"));
		store.setAddress(values.getAsString("address"));
		store.setFeatured(values.getAsInteger("featured"));
		
		// Gson returns null for a null string, so a NULL column gives a null list rather than an
		// empty one, while "[4,9]" gives a list of 4 and 9.
		String carIds = values.getAsString("card_ids");
		List<Integer> cardIdList = new Gson().fromJson(carIds, new TypeToken<List<Integer>>(){}.getType());
		store.setAcceptedCardIds(cardIdList);
		
		String categoryIds = values.getAsString("category_ids");
		List<Integer> categoryIdList = new Gson().fromJson(categoryIds, new TypeToken<List<Integer>>(){}.getType());
		store.setCategoryIds(categoryIdList);
		
		return store;
	}

	@Override
	public Manufacturer selectById(int _id) {
		
		String selectQuery = "SELECT * FROM " + TABLE + " WHERE id="+_id;
		
		Manufacturer f = null;
		Cursor cursor = null;
		DatabaseHandler handler = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() != 0) {
				// A new cursor sits before the first row, so it must be moved there before its
				// columns are read.
				cursor.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(cursor);
				f = initWithContentValues(cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		
		return f;
	}
	
	/**
	 * Returns ids of manufacturers linked to any of categoryIds, optionally narrowed to names and
	 * store cities containing the given text, sorted by name. categoryIds must not be null,
	 * because it is read before the try and a null list would throw to the caller.
	 */
	public List<Integer> select(List<Integer> categoryIds,String name,String city){
		List<Integer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// Builds the IN list with no trailing comma: a list of 3 and 7 gives "(3,7)", a single 5
		// gives "(5)". The values are concatenated rather than bound.
		for(int i=0;i<categoryIds.size();i++){
			sb.append((i == categoryIds.size()-1) ? categoryIds.get(i) : categoryIds.get(i)+",");
		}
		sb.append(")");
		String selectQuery;
		
		// The store table is joined only when a city filter is present, because the city condition
		// added below refers to store.city.
		if(!TextUtils.isEmpty(city)){
			selectQuery = "SELECT "+TABLE+".id FROM "+TABLE+", store WHERE "
					+ TABLE+".id = store.manufacturer_id AND "
					+ TABLE+".id in (SELECT manufacturer_id FROM manufacturer_to_category WHERE category_id in "+sb.toString()+")";
		}else{
			selectQuery = "SELECT "+TABLE+".id FROM "+TABLE+" WHERE "
					+ TABLE+".id in (SELECT manufacturer_id FROM manufacturer_to_category WHERE category_id in "+sb.toString()+")";
		}
		
		// Conditions and their arguments are appended in the same order, name first and city
		// second, so the array lines up with the ? marks; text is wrapped in % to match anywhere
		// in the value.
		List<String> args = new ArrayList<String>();
		if(!TextUtils.isEmpty(name)){
			selectQuery += (" AND "+TABLE+".name LIKE ?");
			args.add("%"+name+"%");
		}
		
		if(!TextUtils.isEmpty(city)){
			selectQuery += (" AND store.city LIKE ?");
			args.add("%"+city+"%");
		}
		
		// ORDER BY has to come after every WHERE condition, so it is appended last.
		selectQuery += " ORDER BY "+TABLE+".name ASC";
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, args.toArray(new String[0]));
			if (cursor != null) {
				list = new ArrayList<Integer>();
				// With the store join a manufacturer with several matching stores yields one row
				// per store, so its id can appear more than once in the list.
				while (cursor.moveToNext()) {
					int m_id = cursor.getInt(cursor.getColumnIndex("id"));
					list.add(m_id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Builds one of four queries depending on which of name and city are non-empty; when both are
	 * empty it returns every manufacturer id. Results are sorted by name.
	 */
	public List<Integer> select(String name,String city){
		List<Integer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		// Starts empty so the += in the last two branches yields only that branch's text; exactly
		// one of the four conditions holds for any pair of inputs.
		String selectQuery = "";
		String[] args = null;
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(city)){
			selectQuery = "SELECT "+TABLE+".id FROM "+TABLE+", store WHERE "
					+ TABLE+".id = store.manufacturer_id AND "
					+ TABLE+".name LIKE ? AND store.city LIKE ?";
			args = new String[]{"%"+name+"%", "%"+city+"%"};
		}
		if(!TextUtils.isEmpty(name) && TextUtils.isEmpty(city)){
			selectQuery = "SELECT "+TABLE+".id FROM "+TABLE+" WHERE "
					+ TABLE+".name LIKE ?";
			args = new String[]{"%"+name+"%"};
		}
		if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(city)){
			selectQuery += "SELECT "+TABLE+".id FROM "+TABLE+", store WHERE "
					+ TABLE+".id = store.manufacturer_id AND "
					+ "store.city LIKE ?";
			args = new String[]{"%"+city+"%"};
		}
		// No filter applies, so args stays null because the query has no ? marks.
		if(TextUtils.isEmpty(name) && TextUtils.isEmpty(city)){
			selectQuery += "SELECT "+TABLE+".id FROM "+TABLE+"";
		}
		selectQuery += " ORDER BY "+TABLE+".name ASC";
		
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, args);
			if (cursor != null) {
				list = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int m_id = cursor.getInt(cursor.getColumnIndex("id"));
					list.add(m_id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns distinct ids of manufacturers whose own city column matches, unlike the other city
	 * filters in this class, which look at store.city through the join.
	 */
	public List<Integer> selectByCityName(String cityName){
		List<Integer> f = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		// Binds cityName as is without % wildcards, so LIKE matches only the whole value
		// (case-insensitively for ASCII in SQLite). A null cityName is bound as the string "null".
		String selectQuery = "SELECT DISTINCT id FROM " + TABLE + " WHERE city LIKE ?";
		
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, new String[]{String.valueOf(cityName)});
			if (cursor != null) {
				f = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int i = cursor.getInt(cursor.getColumnIndex("id"));
					f.add(i);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return f;
	}
	
	
	/**
	 * Returns ids of manufacturers linked to any of categoryIds in manufacturer_to_category,
	 * without sorting; categoryIds must not be null, since the list is built before the try.
	 */
	public List<Integer> selectByCategoryIds(List<Integer> categoryIds){
		List<Integer> f = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < categoryIds.size(); i++) {
			sb.append((i == categoryIds.size() - 1) ? categoryIds.get(i) : categoryIds.get(i) + ",");
		}
		sb.append(")");
		// The IN list is made of Integer values joined with commas, so only their decimal text
		// reaches the SQL.
		String selectQuery = "SELECT id FROM " + TABLE + " WHERE id in (SELECT manufacturer_id FROM manufacturer_to_category WHERE category_id in "+sb.toString()+")";
		
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, null);
			if (cursor != null) {
				f = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int i = cursor.getInt(cursor.getColumnIndex("id"));
					f.add(i);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return f;
	}
	
	/**
	 * Same category filter as selectByCategoryIds, but returns full beans decoded from every
	 * column. Like the id version, a null list throws before the try.
	 */
	public List<Manufacturer> selectByCategories(List<Integer> categoryIds) {
		List<Manufacturer> f = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i = 0; i < categoryIds.size(); i++) {
			sb.append((i == categoryIds.size() - 1) ? categoryIds.get(i) : categoryIds.get(i) + ",");
		}
		sb.append(")");
		// Manufacturers are filtered through a subquery on manufacturer_to_category, so each
		// matching manufacturer appears once and only its own columns reach initWithContentValues.
		String selectQuery = "SELECT * FROM " + TABLE + " AS m WHERE "
				+ "m.id in (SELECT manufacturer_id FROM manufacturer_to_category WHERE category_id in "
				+ sb.toString() + ")";
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, null);
			if (cursor != null) {
				f = new ArrayList<Manufacturer>();
				while (cursor.moveToNext()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					f.add(initWithContentValues(cv));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return f;
	}
	
	/**
	 * Returns ids whose name contains _name; a null _name becomes the pattern "%null%" through
	 * string concatenation.
	 */
	public List<Integer> selectByName(String _name){
		List<Integer> f = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		
		// Reads ids with a substring LIKE on name.
		String selectQuery = "SELECT id FROM " + TABLE + " WHERE name like ?";
		
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, new String[]{"%"+_name+"%"});
			if (cursor != null) {
				f = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int i = cursor.getInt(cursor.getColumnIndex("id"));
					f.add(i);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return f;
		
	}
	
	/**
	 * Reads every row as a bean in the order SQLite returns them; an empty table gives an empty
	 * list, and a caught exception gives null.
	 */
	public List<Manufacturer> selectAll() {
		List<Manufacturer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery("SELECT * FROM " + TABLE+"", null);
			if (cursor != null) {
				list = new ArrayList<Manufacturer>();
				while (cursor.moveToNext()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(cv));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Reads only the id column, so no JSON columns are parsed.
	 */
	public List<Integer> selectAllId() {
		List<Integer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery("SELECT id FROM " + TABLE, null);
			if (cursor != null) {
				list = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					list.add(id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * featured=1 matches only rows whose featured value is exactly 1; rows with NULL or any other
	 * value are left out.
	 */
	public List<Manufacturer> selectAllFeatured() {
		List<Manufacturer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery("SELECT * FROM " + TABLE + " WHERE featured=1", null);
			if (cursor != null) {
				list = new ArrayList<Manufacturer>();
				while (cursor.moveToNext()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(cv));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Id-only counterpart of selectAllFeatured, using the same featured=1 condition.
	 */
	public List<Integer> selectAllFeaturedId() {
		List<Integer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery("SELECT id FROM " + TABLE + " WHERE featured=1", null);
			if (cursor != null) {
				list = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					list.add(id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns beans for the given ids sorted by name; ids absent from the table are simply not in
	 * the result. A null list returns an empty list at once, while a caught exception returns
	 * null.
	 */
	public List<Manufacturer> select(List<Integer> ids){
		if(ids == null)
			return new ArrayList<Manufacturer>();
		
		List<Manufacturer> list = null;
		DatabaseHandler handler = null;
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			for (int i = 0; i < ids.size(); i++) {
				// Same comma joining as the category lists: ids 2, 8 and 5 give "(2,8,5)", and the
				// ORDER BY then decides the output order.
				sb.append((i == ids.size() - 1) ? ids.get(i) : ids.get(i) + ",");
			}
			sb.append(")");
			String selectQuery = "SELECT * FROM " + TABLE + " WHERE id in " + sb.toString()+" ORDER BY name ASC";
			
			handler = DatabaseHandler.getInstance(getContext()).open();
			cursor = handler.rawQuery(selectQuery, null);
			if (cursor != null) {
				list = new ArrayList<Manufacturer>();
				while (cursor.moveToNext()) {
					ContentValues cv = Toolkit.convertToContentValues(cursor);
					list.add(initWithContentValues(cv));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (handler != null) {
				handler.close();
			}
		}
		return list;
	}
	
	/**
	 * Inserts one manufacturer row and, when insert does not return -1, adds one
	 * manufacturer_to_category link per category id. The links use dd.getId(), the bean's own id,
	 * as manufacturer_id. Returns the row id from insert, or -1 when insert fails or an exception
	 * occurs before it returns.
	 */
	public long insertManufacturer(Manufacturer dd){
		long id = -1;
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			id = handler.getDb().insert(TABLE, null, getContentValues(dd));
			
			if(id != -1){
				List<ManufacturerToCategory> mcList = new ArrayList<ManufacturerToCategory>();
				for(Integer category_id : dd.getCategoryIds()){
					mcList.add(new ManufacturerToCategory(dd.getId(), category_id));
				}
				ManufacturerToCategoryDAO.getInstance(getContext()).insertAll(mcList);
			}
			// Closes the database through getDb() rather than handler.close(), and this line is
			// skipped when an exception is thrown earlier in the try.
			handler.getDb().close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Inserts each manufacturer in list order with its category links, reporting progress through
	 * Conn. The handler is taken without calling open() and nothing is closed here; the first
	 * exception stops the loop, so later manufacturers are not inserted.
	 */
	public void insertAll(List<Manufacturer> dd){
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
			// Progress runs from 1 to the list size: for three manufacturers, sendMax(3) is
			// followed by sendProgress(1), (2) and (3), one after each item.
			Conn.sendMax(dd.size());
			int i = 1;
			for (Manufacturer d : dd) {
				long id = handler.getDb().insert(TABLE, null, getContentValues(d));
				
				// Links are written only when the row was inserted and the bean has a category
				// list; a duplicate id makes insert return -1, so that bean's links are skipped
				// too.
				if(id != -1 && d.getCategoryIds() != null){
					List<ManufacturerToCategory> mcList = new ArrayList<ManufacturerToCategory>();
					for(Integer category_id : d.getCategoryIds()){
						mcList.add(new ManufacturerToCategory(d.getId(), category_id));
					}
					ManufacturerToCategoryDAO.getInstance(getContext()).insertAll(mcList);
				}
				Conn.sendProgress(i);
				i++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the manufacturer table using the application-wide context rather than getContext();
	 * rows in manufacturer_to_category are not removed here.
	 */
	public void clear(){
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			// Any exception from opening or executing is caught and printed, so the caller gets no
			// sign of failure.
			handler.execSQL(EMPTY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
