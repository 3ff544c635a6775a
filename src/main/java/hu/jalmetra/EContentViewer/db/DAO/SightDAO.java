/*
 * Maps Sight beans to and from rows of the sights table in the local SQLite database, reached
 * through the shared DatabaseHandler singleton. It also answers the app's lookups by id, language,
 * category, name, city, region and QR code label. getContentValues flattens list and map fields
 * into delimited strings or JSON, and initWithContentValues parses them back. Each select runs a
 * raw query, turns every cursor row into ContentValues with Toolkit.convertToContentValues,
 * rebuilds a Sight, then usually fills its categories through SightCategoryDAO. The bulk writers
 * work inside one transaction on the shared handler, report progress through Conn, and rewrite
 * each sight's sightToCategory links and images, plus its gadgets in insertOrUpdateAll.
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
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SightDAO extends DAOBase<Sight>
{
	public static final String TAG = "SightDAO";
	public static final String TABLE = "sights";
	/**
	 * The mappers read and write longDescriptionHtml, regionId, audioFileUrl, qr_code_label and
	 * connectTours, which CREATE_SIGHT_TABLE lacks, so the table must also have the columns these
	 * ALTER statements add before inserts or updates carry those fields.
	 */
	public static final String ADD_LONG_DESCRIPTION_HTML_COLUMN = "ALTER TABLE sights ADD longDescriptionHtml TEXT";
	public static final String ADD_REGION_COLUMN = "ALTER TABLE sights ADD regionId INTEGER";
	public static final String ADD_AUDIO_FILE_URL_COLUMN = "ALTER TABLE sights ADD audioFileUrl TEXT";
	public static final String ADD_QR_CODE_LABEL_COLUMN = "ALTER TABLE sights ADD qr_code_label TEXT";
	public static final String ADD_CONNECT_TOURS_COLUMN = "ALTER TABLE sights ADD connectTours INTEGER";

	/**
	 * id is the sole primary key, so the table holds one row per id whatever its lang value, and a
	 * second row with the same id cannot be stored.
	 */
	public static final String CREATE_SIGHT_TABLE =	"CREATE TABLE IF NOT EXISTS "+TABLE+"(\r\n" + 
																		"id integer primary key not null,\r\n" +
																		"lid integer,\r\n" +
																		"name text,\r\n" + 
																		"lang text,\r\n" +
																		"locationId integer,\r\n" + 
																		"locationName text,\r\n" + 
																		"shortDescription text,\r\n" + 
																		"longDescription text,\r\n" + 
																		"postCode text,\r\n" + 
																		"city text,\r\n" + 
																		"address text,\r\n" + 
																		"locationDescription text,\r\n" + 
																		"latitude real,\r\n" + 
																		"longitude real,\r\n" + 
																		"thumbnail text,\r\n" +
																		"emails text,\r\n" +
																		"phones text,\r\n" +
																		"additionalUrls text,\r\n" +
																		"googleMapsPlaceId text,\r\n" + 
																		"googleMapsUrl text,\r\n" + 
																		"fullAccess integer,\r\n" + 
																		"params text,\r\n" +
																		"groupName text,\r\n" +
																		"files text,\r\n" +
																		"updated text)";
	
	public static final String DELETE_ALL = "DELETE from "+TABLE;
	
	private static SightDAO instance;
	
	/**
	 * Lazily created singleton: the Context passed on the first call is kept for the life of the
	 * instance, and later calls return the same object whatever context they pass.
	 */
	public static SightDAO getInstance(Context context){
		if(instance == null){
			instance = new SightDAO(context);
		}
		return instance;
	}
	
	public SightDAO(Context context) {
		super(context);
		// mTableName comes from DAOBase and is the table name every query below is built from.
		mTableName = SightDAO.TABLE;
	}

	/**
	 * Builds the column map for one Sight. Scalar fields go in unchanged, while list and map
	 * fields become single strings that initWithContentValues can split again, so the two methods
	 * must keep the same separators.
	 */
	public ContentValues getContentValues(Sight t) {
		ContentValues targetMapValues = new ContentValues();
		targetMapValues.put("id", t.getId());
		targetMapValues.put("lid", t.getLid());
		targetMapValues.put("name", t.getName());
		targetMapValues.put("lang", t.getLang());
		targetMapValues.put("locationId", t.getLocationId());
		targetMapValues.put("locationName", t.getLocationName());
		targetMapValues.put("shortDescription", t.getShortDescription());
		targetMapValues.put("longDescription", t.getLongDescription());
		targetMapValues.put("longDescriptionHtml", t.getLongDescriptionHtml());
		targetMapValues.put("postCode", t.getPostcode());
		targetMapValues.put("city", t.getCity());
		targetMapValues.put("address", t.getAddress());
		targetMapValues.put("locationDescription", t.getLocationDescription());
		targetMapValues.put("latitude", t.getLatitude());
		targetMapValues.put("longitude", t.getLongitude());
		targetMapValues.put("thumbnail", t.getThumbnail());
		targetMapValues.put("audioFileUrl", t.getAudioFileUrl());
        targetMapValues.put("regionId", t.getRegionId());

		{
			// Emails are joined with single spaces, e.g. ["a@x", "b@y"] gives "a@x b@y". A null or
			// empty list stores the empty string, not NULL.
			StringBuilder emailsStr = new StringBuilder();
			List<String> l = t.getEmails();
			if (l != null && l.size() > 0) {
				for (String email : l) {
					emailsStr.append(email + " ");
				}
				// Drops the separator added after the last element, which the loop always leaves
				// behind.
				emailsStr.deleteCharAt(emailsStr.length() - 1);
			}
			targetMapValues.put("emails", emailsStr.toString());
		}

		{
			// Phones use a comma as separator, e.g. ["111", "222"] gives "111,222".
			StringBuilder phonesStr = new StringBuilder();
			List<String> l = t.getPhones();
			if (l != null && l.size() > 0) {
				for (String phone : l) {
					phonesStr.append(phone + ",");
				}
				phonesStr.deleteCharAt(phonesStr.length() - 1);
			}
			targetMapValues.put("phones", phonesStr.toString());
		}
		
		{
			// The URL list is stored as JSON, and the TypeToken gives Gson the generic element
			// type. When the list is null the key is left out, so an insert stores NULL and an
			// update keeps the column's old value.
			List<Url> l = t.getAdditionalUrls();
			if (l != null) {
				Gson gson = new Gson();
				targetMapValues.put("additionalUrls", gson.toJson(l, new TypeToken<List<Url>>() {}.getType()));	
			}
		}
		
		targetMapValues.put("googleMapsPlaceId", t.getGoogleMapsPlaceId());
		targetMapValues.put("googleMapsUrl", t.getGoogleMapsUrl());
		targetMapValues.put("fullAccess", t.getFullAccess());
		
		{
			// Each map entry is written as "key value" and entries are joined by commas in the
			// map's iteration order, e.g. {a=1, b=2} can give "a 1,b 2". An empty or null map
			// stores "".
			StringBuilder paramsStr = new StringBuilder();
			Map<String, String> l = t.getParams();
			if (l != null) {
				if (!l.isEmpty()) {
					for (String key : l.keySet()) {
						paramsStr.append(key).append(" ").append(l.get(key));
						paramsStr.append(",");
					}
					paramsStr.deleteCharAt(paramsStr.length() - 1); 
				}
			}
			
			targetMapValues.put("params", paramsStr.toString());
		}
		
		targetMapValues.put("groupName", t.getGroup());
		
		{
			// File URLs are space-separated, like the emails.
			StringBuilder fileStr = new StringBuilder();
			List<String> l = t.getFilesUrl();
			if (l != null && l.size() > 0) {
				for (String fileUrl : l) {
					fileStr.append(fileUrl + " ");
				}
				fileStr.deleteCharAt(fileStr.length() - 1);
			}
			targetMapValues.put("files", fileStr.toString());
		}
		
		targetMapValues.put("updated", t.getUpdated());
		targetMapValues.put("qr_code_label", t.getQrCodelabel());
		targetMapValues.put("connectTours", t.getConnectTours());
		
		return targetMapValues;
	}

	/**
	 * Rebuilds a Sight from one row. A key absent from the row reads as null from ContentValues,
	 * which is how optional columns such as region_name come back empty.
	 */
	public Sight initWithContentValues(ContentValues cv) {
		Sight sight = new Sight();
		sight.setId(cv.getAsInteger("id"));
		sight.setLid(cv.getAsInteger("lid"));
		sight.setName(cv.getAsString("name"));
		sight.setLang(cv.getAsString("lang"));
		sight.setLocationId(cv.getAsInteger("locationId"));
		sight.setLocationName(cv.getAsString("locationName"));
		sight.setShortDescription(cv.getAsString("shortDescription"));
		sight.setLongDescription(cv.getAsString("longDescription"));
		sight.setLongDescriptionHtml(cv.getAsString("longDescriptionHtml"));
		sight.setPostcode(cv.getAsString("postCode"));
		sight.setCity(cv.getAsString("city"));
		sight.setAddress(cv.getAsString("address"));
		sight.setLocationDescription(cv.getAsString("locationDescription"));
		sight.setLatitude(cv.getAsFloat("latitude"));
		sight.setLongitude(cv.getAsFloat("longitude"));
		sight.setThumbnail(cv.getAsString("thumbnail"));
		sight.setAudioFileUrl(cv.getAsString("audioFileUrl"));
		// regionId is set only when present, so a NULL column leaves the Sight's own default in
		// place.
		Integer regionId = cv.getAsInteger("regionId");
		if (regionId != null) {
           sight.setRegionId(regionId);
		}
		// region_name exists only in rows from selectByIdAndLang, which joins the region table;
		// every other select leaves the region null.
		sight.setRegion(cv.getAsString("region_name"));
		
		List<String> emails = new ArrayList<>();
		String emailsStr = cv.getAsString("emails");
		if (emailsStr != null) {
			// StringTokenizer skips empty tokens, so "" gives an empty list and repeated
			// separators add no blank entries.
			StringTokenizer st = new StringTokenizer(emailsStr, " ");
			while (st.hasMoreTokens()) {
				emails.add(st.nextToken());
			}
		}
		sight.setEmails(emails);
		
		List<String> phones = new ArrayList<>();
		String phonesStr = cv.getAsString("phones");
		if (phonesStr != null) {
			StringTokenizer st = new StringTokenizer(phonesStr, ",");
			while (st.hasMoreTokens()) {
				phones.add(st.nextToken());
			}
		}
		sight.setPhones(phones);
		
		String additionalUrls = cv.getAsString("additionalUrls");
		if (additionalUrls != null) {
			Gson gson = new Gson();
			// additionalUrls is set only when the column holds JSON; a NULL column leaves the
			// field at the Sight's default.
			sight.setAdditionalUrls(gson.fromJson(additionalUrls, new TypeToken<List<Url>>() {}.getType()));
		}
		
		sight.setGoogleMapsPlaceId(cv.getAsString("googleMapsPlaceId"));
		sight.setGoogleMapsUrl(cv.getAsString("googleMapsUrl"));
		sight.setFullAccess(cv.getAsInteger("fullAccess"));
		
		Map<String, String> params = new HashMap<>();
		String paramsStr = cv.getAsString("params");
		// Splits the params string written by getContentValues at commas, then each entry at its
		// first space only. "a 1,b x y" gives a=1 and b="x y".
		StringTokenizer st = new StringTokenizer(paramsStr, ",");
		String temp;
		while (st.hasMoreTokens()) {
			temp = st.nextToken();
			params.put(temp.substring(0, temp.indexOf(" ")), temp.substring(temp.indexOf(" ") + 1));
		}
		sight.setParams(params);
		
		sight.setGroup(cv.getAsString("groupName"));
		
		List<String> fileUrls = new ArrayList<>();
		String fileUrlsStr = cv.getAsString("files");
		if (fileUrlsStr != null) {
			// Reuses the tokenizer variable declared for params, this time splitting on spaces.
			st = new StringTokenizer(fileUrlsStr, " ");
			while (st.hasMoreTokens()) {
				fileUrls.add(st.nextToken());
			}
		}
		sight.setFilesUrl(fileUrls);
		
		sight.setUpdated(cv.getAsString("updated"));
		sight.setQrCodelabel(cv.getAsString("qr_code_label"));
		sight.setConnectTours(cv.getAsInteger("connectTours"));
		
		return sight;
	}

	/**
	 * Returns every sight in every language, each with its categories loaded by one extra query
	 * per row. On an exception the rows read so far are returned.
	 */
	public List<Sight> selectAll() {
		List<Sight> sights = new ArrayList<>();
		String selectQuery = "SELECT * FROM " + mTableName;

		Cursor cursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			DatabaseHandler db = dbHandler.open();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor starts before the first row, so moveToNext visits each row once,
				// starting with the first.
				while (cursor.moveToNext()) {
					Sight sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
					sights.add(sight);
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
		return sights;
	}

	/**
	 * Matches on id alone and takes the first row. Returns null when there is no match or the
	 * query fails. Region and image gallery are not loaded.
	 */
	public Sight selectById(int id) {
		Sight result = null;
		String selectTableString = "SELECT * FROM " + mTableName + " WHERE id = "	+ id;

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectTableString, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(cursor));
				result.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(result.getId()));
			}
		} catch(Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
	
	public Sight selectByIdAndLang(int id, String lang) {
		Sight result = null;
		// The LEFT JOIN keeps the sight even when its regionId has no matching region row
		// (region_name is then NULL). The language is bound as an argument, while the numeric id
		// is concatenated.
		String selectTableString = "SELECT " + mTableName + ".*, region.name AS region_name FROM "
									+ mTableName + " LEFT JOIN region ON region.id = " + mTableName + ".regionId WHERE " + mTableName + ".id = "
									+ id + " AND " + mTableName + ".lang = ?";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectTableString, new String[] { lang });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(cursor));
				result.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(result.getId()));
				// Only this lookup also loads the image gallery through SightImageDAO.
				result.setImageGallery(SightImageDAO.getInstance(getContext()).selectImagesOfSight(result.getId()));
			}
		} catch(Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * A null or empty id list returns an empty list without querying. Each matched row gets its
	 * categories filled.
	 */
	public List<Sight> selectByIds(List<Integer> ids, String lang) {
		List<Sight> sights = new ArrayList<>();
		StringBuilder idsStr = new StringBuilder();
		if (ids != null && !ids.isEmpty()) {
            for(Integer id : ids) {
            	idsStr.append(id + ",");
            }
            // Removes the trailing comma, e.g. [4, 7] builds "4,7,", which becomes "4,7" for the
            // IN clause.
            idsStr = new StringBuilder(idsStr.substring(0, idsStr.length()-1));
            String selectQuery = "SELECT * FROM " + mTableName + " WHERE id IN (" + idsStr + ")";
            			
    		Cursor cursor = null;
    		try {
    			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
    			if (cursor != null && cursor.getCount() > 0) {
    				while (cursor.moveToNext()) {
    					Sight sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
    					sight.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(sight.getId()));
    					sights.add(sight);
    				}
    			}
    		} catch(Exception ex) {
    			Log.e(TAG, "", ex);
    		} finally {
    			if(cursor != null){
    				cursor.close();
    			}
    		}
		}

		return sights;
	}

	/**
	 * Returns sights linked to any of the given categories. An empty list returns at once, because
	 * the IN clause needs at least one id.
	 */
	public List<Sight> selectByCategories(List<Integer> categoryIds, String lang) {
		List<Sight> sights = new ArrayList<Sight>();
		StringBuilder idsStr = new StringBuilder();
		if (categoryIds.isEmpty()) {
			return sights;
		}
		for (Integer id : categoryIds) {
			idsStr.append(id + ",");
		}
		idsStr = new StringBuilder(idsStr.substring(0, idsStr.length()-1));

		// DISTINCT collapses the duplicate rows the join yields when one sight is linked to
		// several of the requested categories.
		String selectQuery = "SELECT DISTINCT " + mTableName + ".* FROM " + mTableName +", sightToCategory"
							+ " WHERE " + mTableName + ".id = sightToCategory.sightId"
							+ " AND sightToCategory.categoryId IN (" + idsStr + ")";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					Sight s = initWithContentValues(Toolkit.convertToContentValues(cursor));
					s.setCategories(SightCategoryDAO.getInstance(getContext()).selectBySight(s.getId()));
					sights.add(s);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sights;
	}
	
	/**
	 * Returns the ids of sights in the given language whose name contains searchWord and that are
	 * linked to one of the categories. A null word becomes "", and its "%%" pattern matches every
	 * non-null name.
	 */
	public ArrayList<Integer> selectSightsBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord) {
		if (searchWord == null) {
			searchWord = "";
		}
		DatabaseHandler dbHandler = null;
		ArrayList<Integer> result = new ArrayList<>();
		// Ids are joined with ", ", e.g. [3, 5] gives "3, 5".
		String idsStr = (categoryIds != null && !categoryIds.isEmpty()) ? Integer.toString(categoryIds.get(0)) : "";
		for (int i = 1; categoryIds != null && i < categoryIds.size(); i++) {
			idsStr += ", " + String.valueOf(categoryIds.get(i));
		}
		String selectQuery = "SELECT DISTINCT " + mTableName + ".id " +
				"FROM " + mTableName + " INNER JOIN sightToCategory ON " + mTableName + ".id = sightToCategory.sightId "
				+ "WHERE " + mTableName + ".lang = ? " + "AND " + "" + mTableName + ".name "
				+ "LIKE ? " +
				"AND sightToCategory.categoryId IN (" + idsStr + ")";
		Cursor cursor = null;
		try {
			dbHandler  = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(selectQuery, new String[] { lang, "%" + searchWord + "%" });
			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The query selects only the id column, so the lookup by name finds it in the
					// result.
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(dbHandler != null){
				// Unlike most selects here, this one closes the shared handler once reading is
				// done.
				dbHandler.close();
			}
		}

		Log.d(TAG, "result size: " + result.size());
		return result;
	}

	/**
	 * Builds a filtered query whose bound arguments are collected in selectArgs in the same order
	 * as their placeholders: language, name pattern, then city. The result is the matching sight
	 * ids sorted by name.
	 */
	public ArrayList<Integer> selectSightIdsBySearchWordAndCity(ArrayList<Integer> categoryIds, String lang, String searchWord,
                                                                String cityName, boolean useExactMatch, int regionId, Enums.SubscriptionState subscriptionState) {
		if (searchWord == null) {
			searchWord = "";
		}
		if (cityName == null) {
			cityName = "";
		}
		DatabaseHandler dbHandler = null;
		ArrayList<Integer> result = new ArrayList<>();
		String idsStr = "";
		if (categoryIds != null && !categoryIds.isEmpty()) {
			StringBuilder idsStrBuilder = new StringBuilder(Integer.toString(categoryIds.get(0)));
			for (int i = 1; i < categoryIds.size(); i++) {
				idsStrBuilder.append(",").append(categoryIds.get(i));
			}
			idsStr = idsStrBuilder.toString();
		}
		// Values given by the caller are bound as query arguments
		List<String> selectArgs = new ArrayList<>();
		selectArgs.add(lang);
		// The escape character passed to escapeLike must stay the same as the ESCAPE '/' clause,
		// or the patterns will not match as intended.
		selectArgs.add("%" + escapeLike(searchWord, '/') + "%");
		String selectQuery = "SELECT DISTINCT " + mTableName + ".id " +
				"FROM " + mTableName + " INNER JOIN sightToCategory ON " + mTableName + ".id = sightToCategory.sightId "
				+ "WHERE " + mTableName + ".lang = ? " + "AND " + mTableName + ".name "
				+ "LIKE ? ESCAPE '/' ";
		// Exact mode compares city with "=", so a null city, turned into "", matches only rows
		// whose city is the empty string. Otherwise the city is matched as a substring pattern.
		if (useExactMatch) {
			selectQuery += " AND " + mTableName + ".city = ? ";
			selectArgs.add(cityName);
		} else {
			selectQuery += " AND " + mTableName + ".city LIKE ? ESCAPE '/' ";
			selectArgs.add("%" + escapeLike(cityName, '/') + "%");
		}
		// With no category ids the filter is dropped, but the INNER JOIN still keeps only sights
		// that have at least one sightToCategory row.
		if (!Toolkit.isNullOrEmpty(idsStr)) {
			selectQuery += " AND sightToCategory.categoryId IN (" + idsStr + ") ";
		}

		// A regionId of 0 or below means no region filter.
		if (regionId > 0) {
			selectQuery += " AND " + mTableName + ".regionId = " + regionId + " ";
		}

        // When the flag is on, logged-out users see only connectTours = 0 rows, users without a
        // valid subscription see 0 or 1, and any other state gets no filter. Rows with NULL
        // connectTours fail both comparisons and are dropped in the first two cases.
        if (Conn.ADVENTURES_ENABLED) {
			if (subscriptionState == Enums.SubscriptionState.LOGGED_OUT) {
				selectQuery += " AND " + mTableName + ".connectTours = 0 ";
			} else if (subscriptionState == Enums.SubscriptionState.NO_VALID_SUBSCRIPTION) {
				selectQuery += " AND (" + mTableName + ".connectTours = 0 OR " + mTableName + ".connectTours = 1) ";
			}
		}

		// Sorts names with the UNICODE collation instead of plain byte order.
		selectQuery += " ORDER BY " + mTableName + ".name COLLATE UNICODE";

		Cursor cursor = null;
		try {
			dbHandler  = DatabaseHandler.getInstance(getContext()).open();
			cursor = dbHandler.rawQuery(selectQuery, selectArgs.toArray(new String[0]));
			if ((cursor != null) && (cursor.getCount() != 0)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(cursor.getInt(cursor.getColumnIndex("id")));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(dbHandler != null){
				dbHandler.close();
			}
		}
		return result;
	}
	
	/**
	 * Visszaadja a megadott QR-kód feliratnál megjelölt látványossági POI azonosítóját.
	 * 
	 * @param qrCodeLabel
	 * @param lang
	 * @return SIGHT_ID, ha nincs ilyen, akkor 0
	 */
	public int selectIdByQrCodeLabel(String qrCodeLabel, String lang) {
		// Returns 0 when no row matches or the query throws. LIMIT 1 picks a single row if several
		// share the label and language.
		int ret = 0;
		String selectQuery = "SELECT id FROM " + mTableName + " WHERE qr_code_label = ? AND lang = ? LIMIT 1";

		Cursor cursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			DatabaseHandler db = dbHandler.open();
			
			cursor = db.rawQuery(selectQuery, new String[] { qrCodeLabel, lang });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				ret = cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.d(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	/**
	 * Inserts every sight with its category links and images in one transaction. Plain insert is
	 * used, so a sight whose id already exists is not stored again.
	 */
	public void insertAll(List<Sight> list){
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			dbHandler.open();
			
			// The progress range is the list size. With three sights the reports are 1 before the
			// loop, then 1, 2 and 3, one after each sight.
			Conn.sendMax(list.size());
			int progress = 1;
			
			Conn.sendProgress(progress);
			Conn.sendMessage(getContext().getResources().getString(R.string.msg_process_sights));
			
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			try {
			for (Sight sight : list) {
				DatabaseHandler.getInstance(getContext()).getDb().insert(SightDAO.TABLE, null, getContentValues(sight));
				
				// One ContentValues serves all of a sight's links: sightId stays fixed and
				// categoryId is overwritten before each insert.
				ContentValues values = new ContentValues();
	    		values.put("sightId", sight.getId());
	    		List<Integer> categories = sight.getCategories();
		    	if (categories != null && !categories.isEmpty()) {
		    		for (Integer cat : categories) {
		    			values.put("categoryId", cat);
		    			DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, values);
		    		}
		    	}
		    	
		    	List<SightImage> imageGallery = sight.getImageGallery();
		    	if (imageGallery != null && !imageGallery.isEmpty()) {
		    		for (SightImage si : imageGallery) {
		    			SightImageDAO.getInstance(getContext()).insert(si);
		    		}
		    	}

				Conn.sendProgress(progress);
				progress++;
			}
			// Reached only if the loop finishes. An exception skips it, so endTransaction rolls
			// back every sight written so far, and the outer catch logs the error.
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
			} finally {
			DatabaseHandler.getInstance(getContext()).endTransaction();
			DatabaseHandler.getInstance(getContext()).close();
			}
			
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Upserts each sight by id and replaces its images, category links and gadgets, all inside one
	 * transaction that is rolled back if anything throws.
	 */
	public void insertOrUpdateAll(List<Sight> list){
		try {
				DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
				dbHandler.open();
			
				Conn.sendMax(list.size());
				int progress = 1;
				Conn.sendProgress(progress);
				DatabaseHandler.getInstance(getContext()).beginTransaction();
				try {
				for (Sight t : list) {
					// Updates by id alone. When no row matches, the same values are inserted
					// instead.
					int rows = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(t), "id=" + t.getId(), null);
					if (rows == 0) {
						DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(t));
					}
					
					// Images are replaced wholesale: existing ones for this id are cleared before
					// the new gallery is inserted.
					SightImageDAO.getInstance(getContext()).clear(t.getId());
					SightImageDAO.getInstance(getContext()).insertAll(t.getImageGallery());
			    	
			    	if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
			    		// Thumbnail saving has its own try, so a failed download is logged and
			    		// does not abort the transaction.
			    		try {
			    			if (!Toolkit.isNullOrEmpty(t.getThumbnail())) {
			    				Conn.saveSightThumbnail(t);
			    			}
			    		} catch (Exception e) {
			    			Log.e(TAG, "", e);
			    		}
		    		}
			    	
			    	ContentValues values = new ContentValues();
		    		values.put("sightId", t.getId());
		    		// Törli a POI kategória hozzárendelést
			    	DatabaseHandler.getInstance(getContext()).getDb().delete("sightToCategory",
                            "sightId = ?", new String[]{Integer.toString(t.getId())});
			    	List<Integer> categories = t.getCategories();
			    	if (categories != null && !categories.isEmpty()) {
			    		for (Integer cat : categories) {
			    			values.put("categoryId", cat);
			    			DatabaseHandler.getInstance(getContext()).getDb().insert("sightToCategory", null, values);
			    		}
			    	}
			    	
			    	// Frissíti az adott látványossághoz tartozó gadgeteket
			    	SightGadgetDAO.getInstance(getContext()).deleteBySightId(t.getId());
			    	SightGadgetDAO.getInstance(getContext()).insertAll(t.getId(), t.getGadgets());
			    	
					// Post-increment sends the current count and then advances it, giving the same
					// 1, 1, 2, 3 sequence as insertAll for three sights.
					Conn.sendProgress(progress++);
				}
				DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
				} finally {
				DatabaseHandler.getInstance(getContext()).endTransaction();
				DatabaseHandler.getInstance(getContext()).close();
				}
		} catch(Exception ex) {
			Log.e(TAG, "", ex);
		}		
	}

	@Override
	public Boolean delete(int id) {
		// The sight row and its category links are removed by id. Images and gadgets are not
		// touched here.
		String sql1 = "DELETE FROM " + TABLE + " WHERE id=" + id + ";";
		String sql2 = "DELETE FROM sightToCategory WHERE sightId=" + id;
		
		try {
			// Both statements run through separate execSQL calls, the sight row first and its
			// category links second.
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			DatabaseHandler db = dbHandler.open();
			db.execSQL(sql1);
			db.execSQL(sql2);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns false when either statement throws. No transaction wraps them, so a deletion
			// already done by the first statement stays in place.
			return false;
		}
		return true;
	}
	
	/**
	 * Calls delete once per id and ignores each result. A null list does nothing.
	 */
	public void deleteAll(List<Integer> ids){
		if (ids != null) {
			for(Integer i : ids) {
				delete(i);
			}
		}
	}
	
	/**
	 * Empties only the sights table; sightToCategory rows and images stay. It takes its context
	 * from ApplicationContext rather than from this DAO.
	 */
	public void clear(){
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext());
			dbHandler.open().execSQL("DELETE FROM " + mTableName);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Eldönti'a megadott azonosítójú látványosságokhoz tartozik-e hang fájl.
	 * 
	 * @param ids Nem kötelező megadni. Ha nem, vagy üres listát adunk meg, akkor az összes POI-t szűri.
	 * @return True, ha bármelyik POI-nál van, minden más esetben false.
	 */
	public boolean hasAudioFiles(List<Integer> ids) {
		boolean ret = false;
		String idsStr = "";
		if (ids != null && !ids.isEmpty()) {
			idsStr = TextUtils.join(",", ids);
		}
		
		String selectQuery = "SELECT EXISTS(SELECT 1 FROM " + mTableName
			+ " WHERE audioFileUrl IS NOT NULL";
		if (!idsStr.isEmpty()) {
			selectQuery += " AND id IN (" + idsStr + ")";
		}
		selectQuery += ")";

		Cursor cursor = null;
		try {
			cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				// Ennek a lekérdezésnek az eredménye mindig csak 0 vagy 1 lehet
				if (cursor.getInt(0) == 1) {
					ret = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * For each sight with a non-null thumbnail, deletes the cached file named after its id in the
	 * sights directory, e.g. id 12 gives "12.png". Only sights whose file existed are returned,
	 * without categories.
	 */
	public List<Sight> get_change_thumbnail_list(){
		List<Sight> sights = new ArrayList<>();
		String selectQuery = "SELECT * FROM " + mTableName+ " WHERE thumbnail is not null";
		
		Cursor cursor = null;
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
			DatabaseHandler db = dbHandler.open();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Sight sight = initWithContentValues(Toolkit.convertToContentValues(cursor));
					File f = new File(ApplicationContext.getSightsDir()+File.separator+sight.getId()+".png");
					if (f.exists()) {
						f.delete();
						sights.add(sight);
					}				
				}
				
			}
		} catch(Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return sights;
	}
}
