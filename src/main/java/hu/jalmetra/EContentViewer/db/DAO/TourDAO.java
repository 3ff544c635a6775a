/*
 * Maps Tour beans to rows of the SQLite tour table and back, and runs the queries used to list,
 * search, update and delete tours. getContentValues flattens a Tour into columns and stores its
 * list fields as Gson JSON text. initWithContentValues rebuilds a Tour from a cursor row that
 * Toolkit.convertToContentValues has turned into ContentValues. Reads that build Tour objects also
 * attach the tour's items from TourItemDAO for the same language, and writes cascade to
 * TourItemDAO and TourItemGadgetDAO. Query and write methods catch their exceptions and log them,
 * so callers get null, an empty or partial list, or false instead.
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
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.TourItemGadget;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TourDAO extends DAOBase<Tour> {

	/**
	 * id is the primary key, so the table holds one row per id whatever its lang value.
	 * List-valued bean fields are kept in the text columns files, emails, phones, additional_urls,
	 * galleries and links as JSON.
	 */
	public static final String CREATE_TOUR_TABLE = "CREATE TABLE IF NOT EXISTS tour(\r\n"
			+ "id integer primary key not null,\r\n"
			+ "lid integer,\r\n"
			+ "name text,\r\n"
			+ "period text,\r\n"
			+ "length real,\r\n"
			+ "elevation integer,\r\n"
			+ "difficulty integer,\r\n"
			+ "has_audio_guide integer,\r\n"
			+ "free integer,\r\n"
			+ "net_price real,\r\n"
			+ "gross_price real,\r\n"
			+ "vat integer,\r\n"
			+ "lang text,\r\n"
			+ "sight_id integer,\r\n"
			+ "thematics_id integer,\r\n"
			+ "region_id integer,\r\n"
			+ "location_id integer,\r\n"
			+ "location_name text,\r\n"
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
			+ "category text,\r\n"
			+ "params text,\r\n"
			+ "t_group text,\r\n"
			+ "updated_at text,\r\n"
			+ "zip_file text,\r\n"
			+ "zip_file_size number,\r\n"
			+ "has_update integer,\r\n"
            + "map_type integer,\r\n"
            + "map_view integer,\r\n"
            + "map_file_url text,\r\n"
            + "map_file_size integer,\r\n"
		    + "files text,\r\n"
			+ "emails text,\r\n"
			+ "phones text,\r\n"
			+ "additional_urls text,\r\n"
			+ "galleries text,\r\n"
			+ "links text)";

	/**
	 * Adds has_update with a default of 0 to a tour table that lacks it; SQLite rejects the
	 * statement if the column already exists.
	 */
	public static final String ADD_HAS_UPDATE_COLUMN = "ALTER TABLE tour ADD has_update integer DEFAULT 0";
	
	public static final String TABLE = "tour";
	
	public static final String DELETE_ALL = "DELETE from tour";
	
	public static final String TAG = "TourDAO";
	
	/**
	 * Created on the first getInstance call; later calls return the same object and ignore the
	 * context they pass.
	 */
	private static TourDAO instance;
	
	public static TourDAO getInstance(Context context) {
		if (instance == null) {
			instance = new TourDAO(context);
		}
		
		return instance;
	}
	
	public TourDAO(Context context) {
		super(context);
		// mTableName is the table that selectByIdAndLang builds its query on; the other queries
		// use TABLE directly.
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(Tour model) {
		ContentValues values = new ContentValues();
		
		values.put("id", model.getId());
		values.put("lid", model.getLid());
		values.put("name", model.getName());
		values.put("period", model.getPeriod());
		values.put("length", model.getLength());
		values.put("elevation", model.getElevation());
		values.put("difficulty", model.getDifficulty());
		values.put("has_audio_guide", model.getHasAudioGuide());
		values.put("free", model.getFree());
		values.put("net_price", model.getNetPrice());
		values.put("gross_price", model.getGrossPrice());
		values.put("vat", model.getVat());
		values.put("lang", model.getLanguage());
		values.put("sight_id", model.getSightId());
		values.put("thematics_id", model.getThematicsId());
		values.put("region_id", model.getRegionId());
		values.put("location_id", model.getLocationId());
		values.put("location_name", model.getLocationName());
		values.put("short_description", model.getShortDescription());
		values.put("long_description", model.getLongDescription());
		// The table defines postCode; SQLite matches column names without regard to case, so this
		// key reaches that column. A cursor reports the declared name, so it is read back as postCode.
		values.put("postcode", model.getPostcode());
		values.put("country", model.getCountry());
		values.put("city", model.getCity());
		values.put("address", model.getAddress());
		values.put("location_description", model.getLocationDescription());
		values.put("latitude", model.getLatitude());
		values.put("longitude", model.getLongitude());
		values.put("thumbnail", model.getThumbnail());
		values.put("google_maps_api_place_id", model.getGoogleMapsApiPlaceId());
		values.put("google_maps_url", model.getGoogleMapsUrl());
		values.put("category", model.getCategory());
		values.put("params", model.getParams());
		values.put("t_group", model.getGroup());
		values.put("updated_at", model.getUpdatedAt());
		values.put("zip_file", model.getZipFile());
		values.put("zip_file_size", model.getZipFileSize());
        values.put("map_type", model.getMapType());
        values.put("map_view", model.getMapView());
        values.put("map_file_url", model.getMapFileUrl());
        values.put("map_file_size", model.getMapFileSize());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        values.put("has_update", model.hasUpdate() ? 1 : 0);
        
        // The explicit TypeToken keeps the element type of each list for Gson. A list of two phone
        // numbers becomes a JSON array of two strings, and a null list becomes the text null.
        values.put("files", new Gson().toJson(model.getFiles(), new TypeToken<List<Tour.TourFile>>() {}.getType()));
        values.put("emails", new Gson().toJson(model.getEmails(), new TypeToken<List<String>>() {}.getType()));
        values.put("phones", new Gson().toJson(model.getPhones(), new TypeToken<List<String>>() {}.getType()));
        values.put("additional_urls", new Gson().toJson(model.getAdditionalUrls(), new TypeToken<List<Url>>() {}.getType()));
        values.put("galleries", new Gson().toJson(model.getImageGalleries(), new TypeToken<List<ImageGallery>>() {}.getType()));
        values.put("links", new Gson().toJson(model.getLinks(), new TypeToken<List<NationalValue.Link>>() {}.getType()));

		return values;
	}

	@Override
	public Tour initWithContentValues(ContentValues values) {
		Tour tour = new Tour();
		tour.setId(values.getAsInteger("id"));
		tour.setLid(values.getAsInteger("lid"));
		tour.setName(values.getAsString("name"));
		tour.setPeriod(values.getAsString("period"));
		tour.setLength(values.getAsFloat("length"));
		tour.setElevation(values.getAsInteger("elevation"));
		tour.setDifficulty(values.getAsInteger("difficulty"));
		tour.setHasAudioGuide(values.getAsInteger("has_audio_guide"));
		tour.setFree(values.getAsInteger("free"));
		tour.setNetPrice(values.getAsFloat("net_price"));
		tour.setGrossPrice(values.getAsFloat("gross_price"));
		tour.setVat(values.getAsInteger("vat"));
		tour.setLanguage(values.getAsString("lang"));
		tour.setSightId(values.getAsInteger("sight_id"));
		tour.setThematicsId(values.getAsInteger("thematics_id"));
		tour.setRegionId(values.getAsInteger("region_id"));
		tour.setLocationId(values.getAsInteger("location_id"));
		tour.setLocationName(values.getAsString("location_name"));
		tour.setShortDescription(values.getAsString("short_description"));
		tour.setLongDescription(values.getAsString("long_description"));
		tour.setPostcode(values.getAsString("postCode"));
		tour.setCountry(values.getAsString("country"));
		tour.setCity(values.getAsString("city"));
		tour.setAddress(values.getAsString("address"));
		tour.setLocationDescription(values.getAsString("location_description"));
		tour.setLatitude(values.getAsDouble("latitude"));
		tour.setLongitude(values.getAsDouble("longitude"));
		tour.setThumbnail(values.getAsString("thumbnail"));
		tour.setGoogleMapsApiPlaceId(values.getAsString("google_maps_api_place_id"));
		tour.setGoogleMapsUrl(values.getAsString("google_maps_url"));
		tour.setCategory(values.getAsString("category"));
		tour.setParams(values.getAsString("params"));
		tour.setGroup(values.getAsString("t_group"));
		tour.setUpdatedAt(values.getAsString("updated_at"));
		tour.setZipFile(values.getAsString("zip_file"));
		tour.setZipFileSize(values.getAsLong("zip_file_size"));
        tour.setMapType(values.getAsInteger("map_type"));
        tour.setMapView(values.getAsInteger("map_view"));
        tour.setMapFileUrl(values.getAsString("map_file_url"));
        tour.setMapFileSize(values.getAsInteger("map_file_size"));
        // Any non-zero stored value maps to true.
        tour.setHasUpdate(values.getAsInteger("has_update") != 0);

        // Gson turns the JSON text back into a typed list; a null column or the text null yields a
        // null list, so a list stored as null round-trips as null.
        tour.setFiles((List<Tour.TourFile>) new Gson().fromJson(values.getAsString("files"), new TypeToken<List<Tour.TourFile>>() {}.getType()));
        tour.setEmails((List<String>) new Gson().fromJson(values.getAsString("emails"), new TypeToken<List<String>>() {}.getType()));
        tour.setPhones((List<String>) new Gson().fromJson(values.getAsString("phones"), new TypeToken<List<String>>() {}.getType()));
        tour.setAdditionalUrls((List<Url>) new Gson().fromJson(values.getAsString("additional_urls"), new TypeToken<List<Url>>() {}.getType()));
        tour.setImageGalleries((List<ImageGallery>) new Gson().fromJson(values.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {}.getType()));
        tour.setLinks((List<NationalValue.Link>) new Gson().fromJson(values.getAsString("links"), new TypeToken<List<NationalValue.Link>>() {}.getType()));
		
		return tour;
	}

	@Override
	public Tour selectById(int id) {
		return null;
	}

	/**
	 * Binds id and lang as query parameters and builds a Tour from the first matching row, then
	 * loads its items for the same language. Returns null when no row matches or when any step
	 * throws. Both the cursor and the handler are closed in finally.
	 */
	public Tour selectByIdAndLang(int id, String lang) {
		String query = "SELECT * FROM " + mTableName + " WHERE id = ? AND lang = ?";
		Cursor c = null;
		DatabaseHandler dbh = null;
		Tour tour = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			c = dbh.rawQuery(query, new String[]{Integer.toString(id), lang});
			if (c != null && c.getCount() > 0) {
				// A fresh cursor sits before its first row, so it must be moved before columns are
				// read.
				c.moveToFirst();
				tour = initWithContentValues(Toolkit.convertToContentValues(c));

				tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (dbh != null) {
				dbh.close();
			}
		}
		return tour;
	}

	/**
	 * Returns every tour in the given language with its items. On an error, the tours read before
	 * the failure are kept in the returned list. Only the cursor is closed afterwards.
	 */
	public List<Tour> selectAll(String lang) {
		List<Tour> resultList = new ArrayList<Tour>();
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT * FROM " + TABLE + " WHERE lang = ?", new String[]{lang});
			if (c != null && c.getCount() > 0) {
				// moveToNext from the initial before-first position visits each row exactly once.
				while (c.moveToNext()) {
					Tour tour = initWithContentValues(Toolkit.convertToContentValues(c));
					tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
					
					resultList.add(tour);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return resultList;
	}

	public List<Integer> selectAllIds(String lang, String searchText, List<Integer> categories, String order) {
		List<Integer> resultList = new ArrayList<Integer>();
		Cursor c = null;
		try {
			// A null search text becomes empty, so the pattern is %% and every non-null name
			// matches.
			if (searchText == null) {
				searchText = "";
			}

			String query = "SELECT id FROM " + TABLE + " WHERE lang = ? AND name LIKE ? ESCAPE '/'";

			if (categories != null && !categories.isEmpty()) {
				List<String> categoryStrings = new ArrayList<String>(categories.size());
				for (Integer category : categories) {
					// The category column is text, so each id is quoted: categories 3 and 7 give
					// category IN ('3','7').
					categoryStrings.add("'" + category + "'");
				}

				// The category branch rebuilds the whole query instead of appending to it; without
				// categories, every category is allowed.
				query = "SELECT id FROM " + TABLE + " WHERE lang = ? AND name LIKE ? ESCAPE '/' AND category IN (" + TextUtils.join(",", categoryStrings) + ") ";
			}

			// With no order given, rows sort by name. Otherwise the order text is placed into the
			// SQL as it stands: order "length" gives ORDER BY length COLLATE UNICODE.
			if (Toolkit.isNullOrEmpty(order)) {
				query += " ORDER BY tour.name COLLATE UNICODE";
			} else {
				query += " ORDER BY " + order + " COLLATE UNICODE";
			}

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang, "%" + escapeLike(searchText, '/') + "%"});

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					resultList.add(c.getInt(c.getColumnIndex("id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return resultList;
	}
	
	/**
	 * Maps each tour id in the language to its parsed updated_at date, reading columns by position
	 * in the SELECT order (0 is id, 1 is updated_at). Hashtable rejects null values, so a date
	 * that parses to null throws. The catch then returns the entries collected before that row.
	 */
	public Map<Integer, Date> selectUpdateInfo(String lang) {
		Map<Integer, Date> resultList = new Hashtable<Integer, Date>();
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT id, updated_at FROM " + TABLE + " WHERE lang = ?", new String[]{lang});
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					resultList.put(c.getInt(0), DateUtil.parseJsonDateTime(c.getString(1)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return resultList;
	}
	
	public List<Tour> selectAllBySight(int id, String lang) {
    	// id is an int, so concatenating it puts only a number into the SQL; lang is bound as a
    	// parameter.
    	String query = "SELECT * FROM " + TABLE + " WHERE sight_id=" + id + " AND " + "lang = ?";
    	Cursor c = null;
    	List<Tour> resultList = new ArrayList<Tour>();
        try {
        	c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					Tour tour = initWithContentValues(Toolkit.convertToContentValues(c));
					tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
					
					resultList.add(tour);
				}
			}
        } catch (SQLException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
        return resultList;
    }
	
	public List<Tour> selectAllByCity(String city, String lang) {
    	// The city is wrapped in % wildcards for a substring match, so ab matches xaby. SQLite
    	// LIKE ignores ASCII case. A null city becomes the text null, giving the pattern %null%.
    	String query = "SELECT * FROM " + TABLE + " WHERE city LIKE ? AND " + "lang = ?";
    	Cursor c = null;
    	List<Tour> resultList = new ArrayList<Tour>();
        try {
        	c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{"%" + city + "%", lang});
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					Tour tour = initWithContentValues(Toolkit.convertToContentValues(c));
					tour.setItems(TourItemDAO.getInstance(getContext()).selectByTour(tour.getId(), lang));
					
					resultList.add(tour);
				}
			}
        } catch (SQLException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
        return resultList;
    }

	/**
	 * Returns the ids of tours in the language whose name, long description or short description
	 * contains the search word, limited to the listed categories. A null search word becomes empty
	 * and matches all non-null texts.
	 */
	public ArrayList<Integer> selectBySearchWordAndCategories(ArrayList<Integer> categories, String lang, String searchWord) {
		if (searchWord == null) {
			searchWord = "";
		}
		ArrayList<Integer> resultList = new ArrayList<Integer>();
    	String query = "SELECT * FROM " + TABLE + " WHERE lang = ? "
    			+ "AND (tour.name LIKE ? " 
    			+ " OR tour.long_description LIKE ? "
    			+ " OR tour.short_description LIKE ? ) AND "
    			+ "tour.category in (";
    	String str = "";
    	// An empty or null category list leaves "IN ()" in the query, so the result is empty.
    	if (categories != null && !categories.isEmpty()) {
    		// Categories are written unquoted here, joined by commas: 2 and 5 give category in (2,
    		// 5).
    		str += Integer.toString(categories.get(0));
    	}
    	for (int i = 1; categories != null && i < categories.size(); i++) {
    		str += ", " + categories.get(i);
    	}
    	query += str + ")";
    	String likeWord = "%" + searchWord + "%";
    	Cursor c = null;
    	DatabaseHandler dbd = null;
        try {
        	dbd = DatabaseHandler.getInstance(getContext()).open();
        	// The same %word% pattern is bound to all three LIKE placeholders, after lang.
        	c = dbd.rawQuery(query, new String[]{lang, likeWord, likeWord, likeWord});
        	if (c == null || c.getCount() == 0) {
        		// Returning inside try still runs finally, so the cursor and handler are closed on
        		// this path too.
        		return resultList;
        	}
        	c.moveToFirst();
        	while (!c.isAfterLast()) {
        		resultList.add(c.getInt(c.getColumnIndex("id")));
        		c.moveToNext();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {
        		c.close();
        	}
        	if (dbd != null) {
        		dbd.close();
        	}
        }
        return resultList;
    }

	/**
	 * Changes only the has_update flag of one tour row; the other columns stay as they are. The
	 * handler is opened before getDb() is used and closed afterwards. Errors are logged.
	 */
	public void setUpdate(int tourId, boolean hasUpdate) {
		try {
			ContentValues values = new ContentValues();
			values.put("has_update", hasUpdate ? 1 : 0);
			 
			DatabaseHandler.getInstance(getContext()).open();
			DatabaseHandler.getInstance(getContext()).getDb().update(
					TABLE,
					values,
					"id=" + tourId,
					null);
			DatabaseHandler.getInstance(getContext()).close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Writes each tour and then its items inside one transaction, reporting progress through Conn
	 * as it goes. Errors are logged and not passed to the caller.
	 */
	public void insertOrUpdateAll(List<Tour> tours) {
		Log.d("Sikala ", "Tours insertOrUpdateAll 1");
		try {
			DatabaseHandler.getInstance(getContext()).open();
			// Progress sends the total first, then 1 before the loop. Because sendProgress(i++)
			// sends the value before incrementing, three tours send 1, 2 and 3.
			Conn.sendMax(tours.size());
			int i = 1;
			Conn.sendProgress(i);
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			try {
				for (Tour tour : tours) {
					// Tries an update by id first; the returned count shows whether a row with
					// that id already existed.
					int rows = DatabaseHandler.getInstance(getContext()).getDb().update(
							TABLE,
							getContentValues(tour),
							"id=" + tour.getId(),
							null);
					
					// No row matched the id, so the tour is new and is inserted with the same
					// values.
					if (rows == 0) {
						DatabaseHandler.getInstance(getContext()).getDb().insert(
								TABLE,
								null,
								getContentValues(tour));
					}
					
					// Items are stored through TourItemDAO.insertOrUpdate, one at a time, inside
					// the same transaction.
					for (TourItem item : tour.getItems()) {
						TourItemDAO.getInstance(getContext()).insertOrUpdate(item);
					}
					Conn.sendProgress(i++);
				}
				// setTransactionSuccessful is reached only if every tour and item was written
				// without an exception. endTransaction and close run in finally either way.
				DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			} finally {
				DatabaseHandler.getInstance(getContext()).endTransaction();
				DatabaseHandler.getInstance(getContext()).close();
			}
			Log.d("Sikala ", "Tours insertOrUpdateAll 2");
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Rewrites the tour row by id. When items are present, it replaces each item and its gadgets
	 * by deleting and then re-inserting them. Errors are printed, not thrown.
	 */
	public void update(Tour model) {
		try {
			DatabaseHandler.getInstance(getContext()).getDb().update(
					TABLE,
					getContentValues(model),
					"id = ?",
					new String[]{Integer.toString(model.getId())});
			// With no items on the model, only the tour row changes; the stored items are left as
			// they are.
			if (model.getItems() != null) {			
				// All deletions run before any insert, so rows from the old state do not survive
				// next to the new ones.
				for (TourItem item : model.getItems()) {
					TourItemDAO.getInstance(getContext()).delete(item.getId());
					TourItemGadgetDAO.getInstance(getContext()).deleteByTourItemId(item.getId());
				}		
				for (TourItem item : model.getItems()) {
					TourItemDAO.getInstance(getContext()).insertOrUpdate(item);
					try {
						// Each gadget map entry becomes one TourItemGadget row tagged with the
						// item's id and language. If getGadgets() returns null, the exception is
						// logged and the loop moves to the next item.
						for (Map.Entry<String, String> entry : item.getGadgets().entrySet()) {
							TourItemGadget itemGadget = new TourItemGadget();
							
							itemGadget.setTourItemId(item.getId());
							itemGadget.setKey(entry.getKey());
							itemGadget.setValue(entry.getValue());
							itemGadget.setLang(item.getLanguage());
							
							TourItemGadgetDAO.getInstance(getContext()).insert(itemGadget);								
						}
					} catch (Exception e) {
						Log.d(TAG, "", e);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Boolean delete(int id) {
		boolean isSuccess = false;
		String query = "DELETE FROM " + TABLE + " WHERE id=" + id;
		try {
			DatabaseHandler dbd = DatabaseHandler.getInstance(getContext()).open();
			// The tour's items are removed and ApplicationContext.deleteTour is called before the
			// tour row itself is deleted.
			TourItemDAO.getInstance(mCtx).deleteByTourId(id);
			ApplicationContext.deleteTour(id);
			dbd.execSQL(query);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return isSuccess;
	}
	
	/**
	 * A null list does nothing. Each id goes through delete on its own, so one failure does not
	 * stop the rest, and the per-id results are discarded.
	 */
	public void deleteAll(List<Integer> tourIds) {
		if (tourIds != null) {
			for (Integer tourId : tourIds) {
				delete(tourId);
			}	
		}
	}
	
}
