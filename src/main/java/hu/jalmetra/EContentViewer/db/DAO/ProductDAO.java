/*
 * Stores Product objects in the SQLite "product" table and reads them back. getContentValues and
 * initWithContentValues convert between a Product and a ContentValues keyed by column name, with
 * the accepted card id list kept as a JSON array string. The row-returning selects open the shared
 * DatabaseHandler, run a raw query, turn each cursor row into ContentValues through
 * Toolkit.convertToContentValues and then into a Product, and close the cursor and handler in
 * finally. Exceptions are printed and swallowed, so a failed query returns null and a failed
 * insertProduct returns -1. One instance is cached in a static field and handed out by
 * getInstance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Product;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductDAO extends DAOBase<Product> {
	
	/**
	 * Private so that instances are only created through getInstance.
	 */
	@SuppressWarnings("unused")
	private ProductDAO(Context context) {
		super(context);
	}
	
	static ProductDAO instance;
	public static ProductDAO getInstance(Context _context) {
		if (instance == null){
			// The application context is kept instead of the caller's, so the cached instance does
			// not hold on to a short-lived context such as an Activity.
			instance = new ProductDAO(_context.getApplicationContext());
		}
		return instance;		
	}
		
	public static final String TABLE = "product";
	/**
	 * EMPTY and DELETE_ALL are the same statement and both remove every row; clear runs EMPTY.
	 */
	public static final String EMPTY = "DELETE FROM "+TABLE;
	public static final String DELETE_ALL="DELETE from "+TABLE;
	/**
	 * Prices and the discount rate are text columns, and accepted_cards holds the JSON text
	 * written by getContentValues.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE+"(\r\n" + 
			"id integer primary key not null,\r\n" + 
			"category_id integer,\r\n" + 
			"manufacturer_id integer,\r\n" + 
			"name text,\r\n" + 
			"description text,\r\n" + 
			"status integer,\r\n" + 
			"discount_rate text,\r\n" + 
			"regular_price text,\r\n" + 
			"Makasz_price text,\r\n" + 
			"image_url text,\r\n" + 
			"for_logged_users integer,\r\n" + 
			"orderable integer,\r\n" + 
			"product_page_url text,\r\n" + 
			"countrywide integer,\r\n" + 
			"accepted_cards text"
			+ ")";

	@Override
	public ContentValues getContentValues(Product item) {
		final ContentValues values = new ContentValues();
		// ID
		values.put("id", item.getId());
		// Category
		values.put("category_id", item.getCategoryId());
		// Manufacturer
		values.put("manufacturer_id", item.getManufacturerId());
		// Title
		values.put("name", item.getName());
		// Description
		values.put("description", item.getDescription());
		// Status
		values.put("status", item.getStatus());
		// Discount rate
		values.put("discount_rate", item.getDiscountRate());
		// Regular price
		values.put("regular_price", item.getRegularPrice());
		// Makasz price
		values.put("Makasz_price", item.getMakaszPrice());
		// Image url
		values.put("image_url", item.getImageUrl());
		// For logged users
		values.put("for_logged_users", item.getForLoggedUsers());
		// Orderable
		values.put("orderable", item.getOrderable());
		// Product Page URL
		values.put("product_page_url", item.getProductPageUrl());
		// Countrywide
		values.put("countrywide", item.getCountrywide());
		// Accepted cards
		List<Integer> acceptedCards = item.getAcceptedCardIds();
		// A null list leaves the key out, so an insert stores NULL in accepted_cards, which Gson
		// later reads back as a null list.
		if (acceptedCards != null) {
			Gson gson = new Gson();
			// TypeToken captures the generic List<Integer> type; for example, ids 3 and 7 are
			// stored as "[3,7]".
			Type listType = new TypeToken<List<Integer>>() {}.getType();
			String json = gson.toJson(acceptedCards, listType);
			values.put("accepted_cards", json);
		}

		return values;
	}

	@Override
	public Product initWithContentValues(ContentValues values) {
		Product item = new Product();

		// Each key matches a column from CREATE_TABLE, so ContentValues built from a full cursor
		// row fill every field.
		item.setId(values.getAsInteger("id"));
		item.setCategoryId(values.getAsInteger("category_id"));
		item.setManufacturerId(values.getAsInteger("manufacturer_id"));
		item.setName(values.getAsString("name"));
		item.setDescription(values.getAsString("description"));
		item.setStatus(values.getAsInteger("status"));
		item.setDiscountRate(values.getAsString("discount_rate"));
		item.setRegularPrice(values.getAsString("regular_price"));
		item.setMakaszPrice(values.getAsString("Makasz_price"));
		item.setImageUrl(values.getAsString("image_url"));
		item.setForLoggedUsers(values.getAsInteger("for_logged_users"));
		item.setOrderable(values.getAsInteger("orderable"));
		item.setProductPageUrl(values.getAsString("product_page_url"));
		item.setCountrywide(values.getAsInteger("countrywide"));
		// Deserialize
		String acceptedCards = values.getAsString("accepted_cards");
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Integer>>() {}.getType();
		// Parses the stored array text back into a list, e.g. "[3,7]" becomes a list holding 3 and
		// 7.
		List<Integer> acceptedIds = gson.fromJson(acceptedCards, listType);
		item.setAcceptedCardIds(acceptedIds);

		return item;
	}

	@Override
	public Product selectById(int id){
		// The id is an int concatenated into the SQL, so no bound argument is used.
		String SQL_SELECT_BY_ID = "SELECT * FROM "+TABLE+" WHERE id="+id;
		Product item = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbh.rawQuery(SQL_SELECT_BY_ID, null);
			// An empty result leaves item null. Only the first row is read, which is enough
			// because id is the primary key.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				final ContentValues values = Toolkit.convertToContentValues(cursor);
				item = initWithContentValues(values);
			}
		} catch (Exception e) {
			// On failure the method still returns item, which is null unless the conversion had
			// already finished.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return item;
	}
	
	public List<Integer> selectByCityName(String city){
		
		// The city is the manufacturer's. It is passed as a bound argument without wildcards, so
		// LIKE only matches a whole value unless the caller adds percent signs itself.
		String SQL_SELECT_BY_ID = "SELECT DISTINCT "+TABLE+".id FROM "+TABLE+" INNER JOIN "+ManufacturerDAO.TABLE+" ON "+ManufacturerDAO.TABLE+".id = "+TABLE+".manufacturer_id WHERE "+ManufacturerDAO.TABLE+".city LIKE ?";
		List<Integer> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			// String.valueOf turns a null city into the text "null", which is then matched
			// literally.
			cursor = dbh.rawQuery(SQL_SELECT_BY_ID, new String[] { String.valueOf(city) });		
			if (cursor != null) {
				list = new ArrayList<Integer>();
				// Ids come back in cursor order. No match gives an empty list, while an exception
				// gives null.
				while (cursor.moveToNext()){
					list.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return list;		
	}
	public List<Integer> selectByName(String name){
		String SQL_SELECT_BY_ID = "SELECT id FROM "+TABLE+" WHERE name like ?";
		List<Integer> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			// The name is wrapped in percent signs, so "ab" matches any name containing "ab".
			// SQLite LIKE ignores case for ASCII letters.
			cursor = dbh.rawQuery(SQL_SELECT_BY_ID, new String[] { "%" + name + "%" });
			if (cursor != null) {
				list =  new ArrayList<Integer>();
				while (cursor.moveToNext()){
					list.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return list;		
	}
	/**
	 * Builds a Product for every row in the table, all held in memory at once.
	 */
	public List<Product> selectAll(){
		String SQL_SELECT_ALL = "SELECT * FROM "+TABLE;
		List<Product> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbh.rawQuery(SQL_SELECT_ALL, null);		
			if (cursor != null) {
				list = new ArrayList<Product>();
				while (cursor.moveToNext()){
					final ContentValues values = Toolkit.convertToContentValues(cursor);
					Product item = initWithContentValues(values);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return list;
	}

	public List<Integer> selectAllId(){
		String SQL_SELECT_ALL = "SELECT id FROM "+TABLE;
		List<Integer> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbh.rawQuery(SQL_SELECT_ALL, null);		
			if (cursor != null) {
				list = new ArrayList<Integer>();
				while (cursor.moveToNext()){
					list.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return list;		
	}
	
	public List<Product> selectAllByManufacturer(int manufacturerId) {
		// The manufacturer id is an int, so concatenating it cannot change the shape of the query.
		String sql = "SELECT * FROM " +TABLE+ " WHERE manufacturer_id = " +manufacturerId;

		List<Product> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbh.rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<Product>();
				while (cursor.moveToNext()) {
					final ContentValues values = Toolkit.convertToContentValues(cursor);
					Product item = initWithContentValues(values);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}

		return list;
	}

	public List<Product> select(List<Integer> ids) {

		// A null id list returns an empty list without touching the database.
		if (ids == null) {
			return new ArrayList<Product>();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("(");
		for (int i = 0; i < ids.size(); i++) {
			// Every id except the last gets a trailing comma, so ids 4, 9 and 12 produce the
			// clause "(4,9,12)".
			String id =  (i == ids.size()-1) ? String.valueOf(ids.get(i)) : String.valueOf(ids.get(i)) + ",";
			builder.append(id);
		}
		builder.append(")");
		String clause = builder.toString();
		// Rows come back sorted by name, not in the order of ids. Ids with no matching row are
		// simply absent.
		String sql = "SELECT * FROM "+TABLE+" WHERE id in "+clause+" ORDER BY name ASC";

		List<Product> list = null;
		DatabaseHandler dbh = null;
		Cursor cursor = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbh.rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<Product>();
				while (cursor.moveToNext()) {
					final ContentValues values = Toolkit.convertToContentValues(cursor);
					Product item = initWithContentValues(values);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}

		return list;
	}

	public long insertProduct (Product item){
		long result = -1;
		try {
			DatabaseHandler dbh = DatabaseHandler.getInstance(getContext()).open();
			// SQLiteDatabase.insert returns the new row id, or -1 if the row could not be
			// inserted. If an exception is thrown first, result keeps its initial -1.
			result = dbh.getDb().insert(TABLE, null, getContentValues(item));
			dbh.getDb().close();
		} catch (SQLException e) {e.printStackTrace();
		} catch (Exception e) {e.printStackTrace();}			
		return result;
	}
	
	public void insertAll (List<Product> itemList){
		try {
			// Unlike the other methods, this one does not call open(), so it writes through
			// whatever database the handler currently holds.
			DatabaseHandler dh = DatabaseHandler.getInstance(getContext());
			int count = 1;
			// The total is reported before the loop. Progress then counts from 1 after each
			// insert, so three products report 1, 2 and 3.
			Conn.sendMax(itemList.size());
			for (Product item : itemList){
				// The insert result is ignored. SQLiteDatabase.insert returns -1 instead of
				// throwing for a failed row, so the loop moves on to the next product. A null
				// itemList throws at size() and is caught below.
				dh.getDb().insert(TABLE, null, getContentValues(item));
				Conn.sendProgress(count);
				count++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	public void clear() {
		try {
			// Gets the handler through ApplicationContext rather than the stored context, and
			// leaves it open after the delete.
			DatabaseHandler dbh  = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();		
			dbh.execSQL(EMPTY);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
