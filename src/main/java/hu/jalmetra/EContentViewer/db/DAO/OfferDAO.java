/*
 * Persists offers in one table and keeps their category links in offer_to_category, so queries can
 * filter by category with a join. List-valued fields are serialized to JSON text with Gson on
 * write and parsed back on read, while scalar fields map one to one onto columns. Each select
 * binds the language as an argument, builds beans row by row through
 * Toolkit.convertToContentValues and initWithContentValues, and catches its errors so callers get
 * an empty list or null. insertAll also reports progress through Conn and can save thumbnails,
 * which delete removes from disk.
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
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfferDAO extends DAOBase<Offer> {

	public final static String TABLE = "offer";

	private static final String TAG = "Offer";

	private static OfferDAO instance = null;

	/**
	 * id alone is the primary key, so an offer id holds a single row whatever its lang; the
	 * list-valued columns hold JSON text.
	 */
	public static final String CREATE_OFFER_TABLE = "CREATE TABLE IF NOT EXISTS offer(\r\n"
			+ "id integer primary key not null,\r\n"
			+ "lid integer,\r\n"
			+ "name text,\r\n"
			+ "date_from text,\r\n"
			+ "date_to text,\r\n"
			+ "lang text,\r\n"
			+ "sight_id integer,\r\n"
			+ "program_id integer,\r\n"
			+ "short_description text,\r\n"
			+ "long_description text,\r\n"
			+ "postCode text,\r\n"
			+ "country text,\r\n"
			+ "city text,\r\n"
			+ "address text,\r\n"
			+ "location_description text,\r\n"
			+ "latitude real,\r\n"
			+ "longitude real,\r\n"
			+ "thumbnail text,\r\n"
			+ "google_maps_api_place_id text,\r\n"
			+ "google_maps_url text,\r\n"
			+ "params text,\r\n"
			+ "o_group text,\r\n"
			+ "updated_at text,\r\n"
			+ "categories text,\r\n"
			+ "emails text,\r\n"
			+ "phones text,\r\n"
			+ "additional_urls text,\r\n"
			+ "galleries text,\r\n"
			+ "files text,\r\n"
			+ "links text"
			+ ")";
	
	public static final String DELETE_ALL = "DELETE from offer";

	/**
	 * Lazily created singleton: the context from the first call is the one kept.
	 */
	public static OfferDAO getInstance(Context context) {
		if (instance == null) {
			instance = new OfferDAO(context);
		}
		return instance;
	}

	public OfferDAO(Context pContext) {
		super(pContext);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Offer pObject) {
		ContentValues values = new ContentValues();
		values.put("id", pObject.getId());
		values.put("lid", pObject.getLid());
		values.put("name", pObject.getName());
		values.put("date_from", pObject.getDateFrom());
		values.put("date_to", pObject.getDateTo());
		values.put("lang", pObject.getLanguage());
		values.put("sight_id", pObject.getSightId());
		values.put("program_id", pObject.getProgramId());
		values.put("short_description", pObject.getShortDescription());
		values.put("long_description", pObject.getLongDescription());
		// The key is lowercase while the column is declared postCode; SQLite matches column names
		// case-insensitively.
		values.put("postcode", pObject.getPostcode());
		values.put("country", pObject.getCountry());
		values.put("city", pObject.getCity());
		values.put("address", pObject.getAddress());
		values.put("location_description", pObject.getLocationDescription());
		values.put("latitude", pObject.getLatitude());
		values.put("longitude", pObject.getLongitude());
		values.put("thumbnail", pObject.getThumbnail());
		values.put("google_maps_api_place_id", pObject.getGoogleMapsApiPlaceId());
		values.put("google_maps_url", pObject.getGoogleMapsUrl());
		values.put("params", pObject.getParams());
		values.put("o_group", pObject.getGroup());
		values.put("updated_at", pObject.getUpdatedAt());
		
		// Each list is written with an explicit element type so initWithContentValues can read it
		// back with the same TypeToken; a null list is stored as the JSON text null.
		Gson gson = new Gson();
		values.put("emails", gson.toJson(pObject.getEmails(), new TypeToken<List<String>>(){}.getType()));
		values.put("phones", gson.toJson(pObject.getPhones(), new TypeToken<List<String>>(){}.getType()));
		values.put("additional_urls", gson.toJson(pObject.getAdditionalUrls(), new TypeToken<List<Url>>(){}.getType()));
		values.put("galleries", gson.toJson(pObject.getGalleries(), new TypeToken<List<ImageGallery>>(){}.getType()));
		values.put("links", gson.toJson(pObject.getLinks(), new TypeToken<List<NationalValue.Link>>(){}.getType()));
		values.put("files", gson.toJson(pObject.getFiles(), new TypeToken<List<String>>(){}.getType()));
		values.put("categories", gson.toJson(pObject.getCategories(), new TypeToken<List<Integer>>(){}.getType()));
		return values;
	}

	@Override
	public Offer initWithContentValues(ContentValues pContentValues) {
		
		Offer offer = new Offer();
		offer.setId(pContentValues.getAsInteger("id"));
		offer.setLid(pContentValues.getAsInteger("lid"));
		offer.setName(pContentValues.getAsString("name"));
		offer.setDateFrom(pContentValues.getAsString("date_from"));
		offer.setDateTo(pContentValues.getAsString("date_to"));
		offer.setLanguage(pContentValues.getAsString("lang"));
		offer.setSightId(pContentValues.getAsInteger("sight_id"));
		offer.setProgramId(pContentValues.getAsInteger("program_id"));
		offer.setShortDescription(pContentValues.getAsString("short_description"));
		offer.setLongDescription(pContentValues.getAsString("long_description"));
		// Accepts either casing of the postcode key, depending on what the cursor conversion
		// produced, with lowercase as the fallback.
		offer.setPostcode(pContentValues.getAsString(pContentValues.containsKey("postCode") ? "postCode" : "postcode"));
		offer.setCountry(pContentValues.getAsString("country"));
		offer.setCity(pContentValues.getAsString("city"));
		offer.setAddress(pContentValues.getAsString("address"));
		offer.setLocationDescription(pContentValues.getAsString("location_description"));
		offer.setLatitude(pContentValues.getAsDouble("latitude"));
		offer.setLongitude(pContentValues.getAsDouble("longitude"));
		offer.setThumbnail(pContentValues.getAsString("thumbnail"));
		offer.setGoogleMapsApiPlaceId(pContentValues.getAsString("google_maps_api_place_id"));
		offer.setGoogleMapsUrl(pContentValues.getAsString("google_maps_url"));
		offer.setParams(pContentValues.getAsString("params"));
		offer.setGroup(pContentValues.getAsString("o_group"));
		offer.setUpdatedAt(pContentValues.getAsString("updated_at"));
		
		// Parsing the JSON text null, or a column that is absent, yields a null list rather than
		// an empty one.
		Gson gson = new Gson();
		offer.setEmails((List<String>) gson.fromJson(pContentValues.getAsString("emails"), new TypeToken<List<String>>(){}.getType()));
		offer.setPhones((List<String>) gson.fromJson(pContentValues.getAsString("phones"), new TypeToken<List<String>>(){}.getType()));
		offer.setAdditionalUrls((List<Url>) gson.fromJson(pContentValues.getAsString("additional_urls"), new TypeToken<List<Url>>(){}.getType()));
		offer.setGalleries((List<ImageGallery>) gson.fromJson(pContentValues.getAsString("galleries"), new TypeToken<List<ImageGallery>>(){}.getType()));
		offer.setLinks((List<NationalValue.Link>) gson.fromJson(pContentValues.getAsString("links"), new TypeToken<List<NationalValue.Link>>(){}.getType()));
		offer.setFiles((List<String>) gson.fromJson(pContentValues.getAsString("files"), new TypeToken<List<String>>(){}.getType()));
		offer.setCategories((List<Integer>) gson.fromJson(pContentValues.getAsString("categories"), new TypeToken<List<Integer>>(){}.getType()));
		
		return offer;
	}

	@Override
	public Offer selectById(int pId) {
		return null;
	}

	/**
	 * The int id is concatenated and lang is bound; null comes back when no row matches or the
	 * query throws.
	 */
	public Offer selectByIdAndLang(int id, String lang) {

		Offer offer = null;

		String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
		Cursor cs = null;
		try {
			cs = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				offer = initWithContentValues(Toolkit.convertToContentValues(cs));
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return offer;
	}

	/**
	 * Returns every offer in the language, with no ordering, or an empty list when there are no
	 * rows or the query fails.
	 */
	public List<Offer> selectAll(String language) {
		List<Offer> list = new ArrayList<Offer>();
		String query = "SELECT * FROM " + TABLE + " WHERE lang=?";
		Cursor c = null;

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{language});
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					Offer offer = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(offer);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	public List<Offer> selectCategoryHighlightedOffers(String language){
		List<Offer> list = new ArrayList<Offer>();
		// Default query, used when no highlighted category is configured, fixed to category id 99.
		// Because offer_to_category is keyed by (offer_id, category_id), joining on one category
		// id gives at most one row per offer.
		String query = "SELECT * FROM " + TABLE + " INNER JOIN offer_to_category ON offer.id = offer_to_category.offer_id AND offer_to_category.category_id = 99 WHERE lang=?";
		
		// A configured category replaces the default and is spliced into the SQL text as it
		// stands.
		if(!ApplicationContext.HIGHLIGHTED_OFFERS_CATEGORY.isEmpty()){
			query = "SELECT * FROM " + TABLE + " INNER JOIN offer_to_category ON offer.id = offer_to_category.offer_id AND offer_to_category.category_id ="
					+ ApplicationContext.HIGHLIGHTED_OFFERS_CATEGORY 
					+ " WHERE lang=?";
		}
		
		Cursor c = null;
		try{
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query.toString(), new String[]{language});
			if(c != null && c.getCount() > 0){
				while(c.moveToNext()){
					Offer offer = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(offer);
				}
			}
		} catch(Exception ex){
			Log.e(TAG, "", ex);
		} finally{
			if(c != null){
				c.close();
			}
		}
		return list;
	}

	/**
	 * With exclusions, an offer is kept when it has at least one category outside the list, and
	 * offers with no link rows drop out of the inner join: excluding [3] keeps an offer in
	 * categories 3 and 5 but drops one only in 3. With a null or empty list there is no join and
	 * every offer in the language is returned.
	 */
	public List<Offer> selectAllExcludeCategories(String language, List<Integer> excludeCategories) {
		List<Offer> offers = new ArrayList<Offer>();
		String excludeCategoriesString = null;
		if (excludeCategories != null && !excludeCategories.isEmpty())
			excludeCategoriesString = TextUtils.join(",", excludeCategories);
		// Only the offer columns are selected, so DISTINCT collapses the rows of one offer that is
		// linked to several categories.
		String query = "SELECT DISTINCT offer.* FROM " + TABLE
				+ (!Toolkit.isNullOrEmpty(excludeCategoriesString) ? " INNER JOIN offer_to_category "
						+ "ON offer.id = offer_to_category.offer_id AND offer_to_category.category_id "
						+ "NOT IN (" + excludeCategoriesString + ")" : "") + " WHERE lang = ?";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] { language });
			if (c != null && c.getCount() != 0) {
				while (c.moveToNext()) {
					offers.add(initWithContentValues(Toolkit.convertToContentValues(c)));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return offers;
	}

	/**
	 * Returns only ids, sorted by name with the UNICODE collation that Android's SQLite provides.
	 */
	public List<Integer> selectAllIds(String lang) {
		List<Integer> list = new ArrayList<Integer>();

		String query = "SELECT id FROM " + mTableName + " WHERE lang = ? ORDER BY name COLLATE UNICODE";

		Cursor cs = null;
		try {
			cs = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
			if (cs != null && cs.getCount() > 0) {
				while (cs.moveToNext()) {
					int id = cs.getInt(cs.getColumnIndex("id"));
					list.add(id);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return list;
	}

	public List<Offer> selectAllByCity(String city, String lang) {

		List<Offer> list = new ArrayList<Offer>();
		String selectQuery = "SELECT * FROM " + TABLE + " WHERE city LIKE ? AND lang=?";
		DatabaseHandler db;
		Cursor cursor = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			// The city is wrapped in % on both sides, giving a substring match; the city text
			// itself is passed through unchanged.
			cursor = db.rawQuery(selectQuery, new String[]{"%" + city + "%", lang});

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					Offer offer = initWithContentValues(Toolkit.convertToContentValues(cursor));
					list.add(offer);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}
	
	/**
	 * Returns matching offer ids only, newest date_from first, with date_from compared as text.
	 */
	public ArrayList<Integer> selectBySearch(ArrayList<Integer> categories, String language, String name, String city){
		ArrayList<Integer> list = new ArrayList<Integer>();
		String selectQuery = null;
		String categoriesString = null;
		if (categories != null && !categories.isEmpty())
			categoriesString = TextUtils.join(",", categories);
		// Categories act as an any-of filter: for [2, 7] the join condition becomes category_id IN
		// (2,7), and DISTINCT removes the repeat when an offer is in both.
		selectQuery = "SELECT DISTINCT offer.id FROM " + TABLE
				+ (!Toolkit.isNullOrEmpty(categoriesString)
					? " INNER JOIN offer_to_category ON offer.id = offer_to_category.offer_id AND "
						+ "offer_to_category.category_id IN (" + categoriesString + ")"
					: "") + " WHERE lang = ?";
		// Arguments are added in the same order as the ? placeholders: language, then name if
		// present, then city if present.
		ArrayList<String> params = new ArrayList<String>();
		params.add(language);
		if (!Toolkit.isNullOrEmpty(name)) {
			selectQuery += " AND name LIKE ? ESCAPE '/' ";
			// The escape character passed to escapeLike must match the one in the ESCAPE clause
			// just appended.
			params.add(escapeLike(name, '/'));
		}
		if (!Toolkit.isNullOrEmpty(city)) {
			selectQuery += " AND city LIKE ? ESCAPE '/' ";
			params.add(escapeLike(city, '/'));
		}
		selectQuery += " ORDER BY date_from DESC";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, params.toArray(new String[]{}));

			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					// Column 0 is offer.id, the only selected column.
					list.add(cursor.getInt(0));
				}
			}
		} catch(Exception e){
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
		
	}

	/**
	 * Each offer row is inserted, then one link row per category id, then optionally its
	 * thumbnail, with progress sent after each offer. Progress is set to 1 before the loop and
	 * counter++ sends the old value, so three offers send 1, then 1, 2, 3.
	 */
	public void insertAll(List<Offer> offers) {
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();

			// Send counter params
			Conn.sendMax(offers.size());
			int counter = 1;
			Conn.sendProgress(counter);

			for (Offer offer : offers) {
				database.getDb().insert(mTableName, null, getContentValues(offer));

				// One ContentValues is used per offer: offer_id stays set and category_id is
				// overwritten for each insert; a repeated pair is rejected by the link table's
				// key.
				ContentValues values = new ContentValues();
				values.put("offer_id", offer.getId());
				List<Integer> categories = offer.getCategories();
				if (categories != null && !categories.isEmpty()) {
					for (Integer categoryId : categories) {
						values.put("category_id", categoryId);
						DatabaseHandler.getInstance(getContext()).getDb().insert("offer_to_category", null, values);
					}
				}

				if (Conn.OFFERS_DOWNLOAD_THUMBNAILS) {
					// A thumbnail failure is caught here so it does not abort inserting the
					// remaining offers.
					try {
						Conn.saveOfferThumbnail(offer);
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}

				// Send counter
				Conn.sendProgress(counter++);
			}
			// Closing happens only after the loop completes; an exception before it skips the
			// close, is logged, and leaves the rows already inserted in place.
			database.getDb().close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

	/**
	 * Removes the offer row and its category links; on an SQL failure it returns false before
	 * touching the thumbnail.
	 */
	@Override
	public Boolean delete(int id) {
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
			database.execSQL("DELETE FROM " + TABLE + " WHERE id=" + id);
			database.execSQL("DELETE FROM offer_to_category WHERE offer_id=" + id);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		// Delete thumbnail
		if (Conn.OFFERS_DOWNLOAD_THUMBNAILS) {
			// The thumbnail file is named after the offer id, so id 42 maps to 42.png in the offer
			// images directory; File.delete returns false instead of throwing when the file is
			// absent.
			File file = new File(ApplicationContext.getOfferImagesDir() + File.separator + id + ".png");
			try {
				file.delete();
			} catch (Exception e) {
			};
		}

		return true;
	}

	/**
	 * Results of delete for each id are ignored, and a null list does nothing.
	 */
	public void deleteAll(List<Integer> ids) {
		if (ids != null) {
			for (Integer id : ids) {
				delete(id);
			}
		}
	}

	/**
	 * Empties only the offer table; link rows in offer_to_category are not deleted here, while
	 * OfferCategoryDAO.clear deletes them.
	 */
	public void clear() {
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			database.execSQL("DELETE from " + TABLE);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

	}

}
