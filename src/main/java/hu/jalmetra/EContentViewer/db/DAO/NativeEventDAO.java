/*
 * Stores and queries events in a local database for the app. getContentValues and
 * initWithContentValues convert a NativeEvent to and from a flat row of the nativeEvent table,
 * joining list fields into delimited strings, and selectById reads that table back. The search
 * methods return ids only: selectIdsByParams works on nativeEvent and eventToCategory, while
 * selectAll, selectAllToLang, selectEventsByParams and selectAllByCity join events,
 * event_instances and eventParams and return event instance ids. insertAll splits each NativeEvent
 * into an Event, an EventInstance and an EventParams through the private converters, hands them to
 * the other DAOs, then writes category links and images, all inside one transaction on the shared
 * DatabaseHandler. Every database method gets the handler from DatabaseHandler.getInstance and
 * opens it, and catches and logs exceptions instead of throwing them.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles database access for native events and their images
 * 
 */
public class NativeEventDAO extends DAOBase<NativeEvent> {
	
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static NativeEventDAO instance;
	
	/**
	 * Builds the instance on the first call with the given context; later calls return that same
	 * object and ignore their argument. The constructor is public, so code that calls it directly
	 * gets a separate instance.
	 */
	public static NativeEventDAO getInstance(Context context) {
		if (instance == null)
			instance = new NativeEventDAO(context);
		return instance;
	}

	public NativeEventDAO(Context context) {
		super(context);
		// Table name read by selectById; it matches the table created by CREATE_EVENTS_TABLE.
		mTableName = "nativeEvent";
		
	}

	/**
	 * Flattens a NativeEvent into one nativeEvent row. Scalar fields are copied by column name,
	 * and the three list fields are joined into single strings so that initWithContentValues can
	 * split them back.
	 */
	@Override
	public ContentValues getContentValues(NativeEvent object) {
		ContentValues values = new ContentValues();
		values.put("id", object.getId());
		values.put("name", object.getName());
		values.put("type", object.getType());
		values.put("language", object.getLanguage());
		values.put("locationName", object.getLocationName());
		values.put("locationDescription", object.getLocationDescription());
		values.put("shortDescription", object.getShortDescription());
		values.put("longDescription", object.getLongDescription());
		values.put("dateFrom", object.getDateFrom());
		values.put("dateTo", object.getDateTo());
		values.put("dateDescription", object.getDateDescription());
		values.put("city", object.getCity());
		values.put("thumbnail", object.getThumbnail());
		values.put("params", object.getParams());
		// Emails are joined with a single space and the trailing space is removed, so ["a@x",
		// "b@y"] becomes "a@x b@y". A null list is stored as the empty string, not as null.
		StringBuilder emails = new StringBuilder();
		if (object.getEmails() != null) {
			for (String email : object.getEmails()) {
				emails.append(email).append(" ");
			}
			// An empty list leaves the builder at length 0, so it is not trimmed and stays the
			// empty string.
			if (emails.length() > 1) {
				emails.deleteCharAt(emails.length()-1);
			}
		}
		values.put("emails", emails.toString());
		// Phones use PHONE_DELIMITER instead of a space, so numbers may contain spaces but not
		// commas: ["1 23", "456"] is stored as "1 23,456".
		StringBuilder phones = new StringBuilder();
		if (object.getPhoneNumbers() != null) {
			for (String phone : object.getPhoneNumbers()) {
				phones.append(phone).append(PHONE_DELIMITER);
			}
			if (phones.length() > 1) {
				phones.deleteCharAt(phones.length()-1);
			}
		}
		values.put("phones", phones.toString());
		// Video links are joined with spaces like the emails, so a link containing a space would
		// be split in two when read back.
		StringBuilder youtube = new StringBuilder();
		if (object.getYoutubeUrls() != null) {
			for (String url : object.getYoutubeUrls()) {
				youtube.append(url).append(" ");
			}
			if (youtube.length() > 1) {
				youtube.deleteCharAt(youtube.length()-1);
			}
		}
		values.put("youtubeUrls", youtube.toString());
		values.put("parentId", object.getParentId());
		values.put("parentName", object.getParentName());
		values.put("locationId", object.getLocationId());
		values.put("postcode", object.getPostcode());
		values.put("address", object.getAddress());
		values.put("latitude", object.getLatitude());
		values.put("longitude", object.getLongitude());
		values.put("homepageUrl", object.getHomepageUrl());
		values.put("facebookUrl", object.getFacebookUrl());
		values.put("googlePlusUrl", object.getGooglePlusUrl());
		values.put("twitterUrl", object.getTwitterUrl());
		values.put("pinterestUrl", object.getPinterestUrl());
		values.put("instagramUrl", object.getInstagramUrl());
		values.put("slug", object.getSlug());
		values.put("contestUrl", object.getContestUrl());
		return values;
	}

	/**
	 * Rebuilds a NativeEvent from a row's ContentValues, the inverse of getContentValues. The
	 * emails, phones and youtubeUrls entries must be present as strings, since each is handed
	 * straight to a StringTokenizer.
	 */
	@Override
	public NativeEvent initWithContentValues(ContentValues values) {
		NativeEvent event = new NativeEvent();
		event.setId(values.getAsInteger("id"));
		event.setName(values.getAsString("name"));
		event.setType(values.getAsInteger("type"));
		event.setLanguage(values.getAsString("language"));
		event.setLocationName(values.getAsString("locationName"));
		event.setLocationDescription(values.getAsString("locationDescription"));
		event.setShortDescription(values.getAsString("shortDescription"));
		event.setLongDescription(values.getAsString("longDescription"));
		event.setDateFrom(values.getAsLong("dateFrom"));
		event.setDateTo(values.getAsLong("dateTo"));
		event.setDateDescription(values.getAsString("dateDescription"));
		event.setCity(values.getAsString("city"));
		event.setThumbnail(values.getAsString("thumbnail"));
		event.setParams(values.getAsString("params"));
		ArrayList<String> emails = new ArrayList<String>();
		String emailString = values.getAsString("emails");
		// StringTokenizer skips empty tokens, so a stored empty string gives an empty list and
		// doubled separators produce no empty entries.
		StringTokenizer emailTokenizer = new StringTokenizer(emailString, " ");
		while (emailTokenizer.hasMoreTokens()) {
			emails.add(emailTokenizer.nextToken());
		}
		event.setEmails(emails);
		ArrayList<String> phones = new ArrayList<String>();
		String phoneString = values.getAsString("phones");
		// Splitting on PHONE_DELIMITER reverses the join in getContentValues: "1 23,456" gives ["1
		// 23", "456"].
		StringTokenizer phoneTokenizer = new StringTokenizer(phoneString, PHONE_DELIMITER);
		while (phoneTokenizer.hasMoreTokens()) {
			phones.add(phoneTokenizer.nextToken());
		}
		event.setPhoneNumbers(phones);
		ArrayList<String> youtubes = new ArrayList<String>();
		String youtubeString = values.getAsString("youtubeUrls");
		StringTokenizer urlTokenizer = new StringTokenizer(youtubeString, " ");
		while (urlTokenizer.hasMoreTokens()) {
			youtubes.add(urlTokenizer.nextToken());
		}
		event.setYoutubeUrls(youtubes);
		
		event.setParentId(values.getAsInteger("parentId"));
		event.setParentName(values.getAsString("parentName"));
		event.setLocationId(values.getAsInteger("locationId"));
		event.setPostcode(values.getAsString("postcode"));
		event.setAddress(values.getAsString("address"));
		event.setLatitude(values.getAsDouble("latitude"));
		event.setLongitude(values.getAsDouble("longitude"));
		event.setHomepageUrl(values.getAsString("homepageUrl"));
		event.setFacebookUrl(values.getAsString("facebookUrl"));
		event.setGooglePlusUrl(values.getAsString("googlePlusUrl"));
		event.setTwitterUrl(values.getAsString("twitterUrl"));
		event.setPinterestUrl(values.getAsString("pinterestUrl"));
		event.setInstagramUrl(values.getAsString("instagramUrl"));
		event.setSlug(values.getAsString("slug"));
		event.setContestUrl(values.getAsString("contestUrl"));
		return event;
	}
	
	/**
	 * Looks up one row by id and converts it through Toolkit.convertToContentValues and
	 * initWithContentValues. Returns null when no row matches or anything throws; the cursor is
	 * closed in every case.
	 */
	@Override
	public NativeEvent selectById(int id) {
		Cursor c = null;
		String query = "SELECT * FROM "+mTableName+" WHERE id="+id;
		NativeEvent result = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
			if (c != null && c.getCount() != 0) {
				// Only the first row is read; any further rows with the same id are ignored.
				c.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(c);
				result = initWithContentValues(cv);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			result = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}	
		return result;
	}

	/**
	 * Returns the ids of nativeEvent rows linked to at least one of the given categories and
	 * matching the optional filters, read as strings from the id column. Returns null, not an
	 * empty list, when nothing matches or a step throws.
	 */
	public ArrayList<String> selectIdsByParams(String title, String location, long dateFrom, long dateTo, ArrayList<Integer> categories) {
		ArrayList<String> ids = null;
		Cursor c = null;
		try {			
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			StringBuilder sb = new StringBuilder();
			// Builds a comma list of category ids, e.g. [3, 7] gives "3,7" once the last comma is
			// removed. The categories list must not be null.
			for (int i = 0; i < categories.size(); i++) {
				sb.append(categories.get(i)).append(",");
			}
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length()-1);
			}
			ArrayList<String> args = new ArrayList<String>();
			String query = "SELECT DISTINCT nativeEvent.id "
					+ "FROM nativeEvent, eventToCategory "
					+ "WHERE nativeEvent.id = eventToCategory.eventId AND eventToCategory.categoryId in ("+sb+")";
			// A null title adds no condition; an empty title adds the pattern "%%", which still
			// matches any non-null name.
			if (title != null) {
				query += " AND nativeEvent.name like ?";
				args.add("%" + title + "%");
			}
			// Unlike the title, the city filter is an exact match and is skipped for both null and
			// empty input.
			if (location != null && location.length() > 0) {
				query += " AND nativeEvent.city = ?";
				args.add(location);
			}
			// Dates are appended as numbers while text filters go through bound arguments; the
			// condition keeps events whose span overlaps the range from dateFrom to dateTo.
			query += " AND dateTo >= " + dateFrom + " AND dateFrom <= " + dateTo;
			c = db.rawQuery(query, args.toArray(new String[args.size()]));
			// The list is allocated only when rows exist, which is why an empty result comes back
			// as null.
			if (c != null && c.getCount() > 0) {
				ids = new ArrayList<String>();
				while(c.moveToNext()) {
					ids.add(c.getString(c.getColumnIndex("id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}
	
	
	/**
	 * Returns every event instance id whose event row exists, with duplicates removed by DISTINCT.
	 * The result is an empty list, never null, when there are no rows or the query throws.
	 */
	public ArrayList<Integer> selectAll() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			String query = "SELECT DISTINCT event_instances.event_instance_id "
					+ "FROM event_instances, events "
					+ "WHERE events.event_id = event_instances.event_id";
			
			c = db.rawQuery(query, null);
			if (c != null && c.getCount() > 0) {
				ids = new ArrayList<Integer>();
				while(c.moveToNext()) {
					ids.add(c.getInt(c.getColumnIndex("event_instance_id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}
	
	/**
	 * Same as selectAll but limited to events whose lang column equals lng, passed as a bound
	 * argument.
	 */
	public ArrayList<Integer> selectAllToLang(String lng) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = null;
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			String query = "SELECT DISTINCT event_instances.event_instance_id "
					+ "FROM event_instances, events "
					+ "WHERE events.event_id = event_instances.event_id and events.lang=?";
			
			c = db.rawQuery(query, new String[] { String.valueOf(lng) });
			if (c != null && c.getCount() > 0) {
				ids = new ArrayList<Integer>();
				while(c.moveToNext()) {
					ids.add(c.getInt(c.getColumnIndex("event_instance_id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}
	
	/**
	 * Searches event instances by optional title, city, date range and categories and returns
	 * their ids; an empty list means no match or a caught error. Because of the inner joins, an
	 * instance is returned only if its event has at least one eventToCategory row and an
	 * eventParams row, even when no category filter is given.
	 */
	public ArrayList<Integer> selectEventsByParams(String title, String location, long dateFrom, long dateTo, ArrayList<Integer> categories) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = null;
		try {			
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			//THIS GET ALL EVENT INSTANCE ID TO ALL EVENTS
			ArrayList<String> args = new ArrayList<String>();
			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT event_instances.event_instance_id FROM event_instances, events, eventToCategory, eventParams");
			query.append(" WHERE events.event_id = eventToCategory.eventId");
			query.append(" AND events.event_id = event_instances.event_id");
			query.append(" AND events.event_id = eventParams.eventId");
					
			// Title and city use substring LIKE matches; escapeLike is given the same '/'
			// character that the ESCAPE clause names, so the two must change together.
			if (!Toolkit.isNullOrEmpty(title)) {
				query.append(" AND events.title LIKE ? ESCAPE '/'");
				args.add("%" + escapeLike(title, '/') + "%");
			}
			if(!Toolkit.isNullOrEmpty(location)) {
				query.append(" AND eventParams.city LIKE ? ESCAPE '/'");
				args.add("%" + escapeLike(location, '/') + "%");
			}
			// Keeps instances that overlap the requested range: an instance from 10 to 20 matches
			// dateFrom 15 and dateTo 30 because 20 >= 15 and 10 <= 30, but not 21 to 30 because 20
			// < 21.
			query.append(" AND event_instances.end >= ");
			query.append(dateFrom);
			query.append(" AND event_instances.start <= ");
			query.append(dateTo);
			
			// A null or empty category list adds no category condition; otherwise the ids are
			// written into an IN list, e.g. [3, 7] gives "in (3,7)".
			if (categories != null && !categories.isEmpty()) {
				StringBuilder sb = new StringBuilder(Integer.toString(categories.get(0)));
				for (int i = 1; i < categories.size(); i++) {
					sb.append(",").append(categories.get(i));
				}
				query.append(" AND eventToCategory.categoryId in (").append(sb.toString()).append(")");
			}
			
			c = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));
			
			if (c != null && c.getCount() > 0) {
				ids = new ArrayList<>();
				while(c.moveToNext()) {
					ids.add(c.getInt(c.getColumnIndex("event_instance_id")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}
	
	/**
	 * Returns instance ids whose eventParams.city contains the given text. There is no DISTINCT,
	 * so an instance appears once for each joined row that matches, and the city text is not
	 * escaped, so % and _ in it act as LIKE wildcards.
	 */
	public List<Integer> selectAllByCity(String city) {
		ArrayList<Integer> ids = new ArrayList<>();
		Cursor c = null;
		try {			
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			StringBuilder query = new StringBuilder();
			query.append("SELECT event_instances.event_instance_id");
			query.append(" FROM event_instances, events, eventParams");
			query.append(" WHERE event_instances.event_id = events.event_id");
			query.append(" AND events.event_id = eventParams.eventId");
			query.append(" AND eventParams.city LIKE ?");
			
			c = db.rawQuery(query.toString(), new String[] { "%" + city + "%" });
			if (c != null && c.getCount() > 0) {
				ids = new ArrayList<>();
				while(c.moveToNext()) {
					ids.add(c.getInt(c.getColumnIndex("event_instance_id")));
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}
	
	/**
	 * Writes everything inside one transaction. If any step throws, the exception is only logged,
	 * and the transaction is ended without being marked successful, and the handler is closed.
	 * The order here is events, then instances, then params, then category links, then images.
	 */
	public void insertAll(List<NativeEvent> events) {
		boolean inTransaction = false;
		try {
			// The handler is opened before beginTransaction; if this or the Conn calls throw,
			// inTransaction stays false and the finally block neither ends a transaction nor
			// closes the handler.
			DatabaseHandler.getInstance(getContext()).open();
			// Conn receives the event count and then 1 before any row is written; this method
			// sends nothing further to it.
			Conn.sendMax(events.size());
			Conn.sendProgress(1);
			DatabaseHandler.getInstance(getContext()).beginTransaction();
			inTransaction = true;
			
			// Each list is built from the same events in the same order, so position i in every
			// list refers to events.get(i).
			ArrayList<Event> dbEvents = getEventsFromNativeEvents(events);
			EventDAO.getInstance(getContext()).insertAll(dbEvents);
			ArrayList<EventInstance> eventInstances = getEventInstancesFromNativeEvents(events);
			EventInstanceDAO.getInstance(getContext()).insertAll(eventInstances);
			ArrayList<EventParams> eventParams = getEventParamsFromNativeEvents(events);
			EventParamsDAO.getInstance(getContext()).insertAll(eventParams);
			
			
			// Category links are written straight through getDb() rather than through a DAO.
			// getCategories() is read without a null check, so it must be non-null for every
			// event; a throw here is caught and setTransactionSuccessful is not reached.
			for (NativeEvent event : events) { //Insert event to category
				for (int i = 0; i < event.getCategories().size(); i++) {
					ContentValues values = new ContentValues();
					values.put("eventId", event.getId());
					values.put("categoryId", event.getCategories().get(i));
					DatabaseHandler.getInstance(getContext()).getDb().insert("eventToCategory", null, values);
				}
				// Images are optional: a null or empty list is skipped, and each image is inserted
				// through EventImageDAO one at a time.
				if (event.getImages() != null && !event.getImages().isEmpty()) {
					for (EventImage image : event.getImages()) { //Insert images
						EventImageDAO.getInstance(getContext()).insert(image);
					}
				}
			}
			// Marks the transaction successful only after every insert above has returned without
			// throwing.
			DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			// endTransaction and close share one try, so if endTransaction throws, close is not
			// called.
			if (inTransaction) {
				try {
					DatabaseHandler.getInstance(getContext()).endTransaction();
					DatabaseHandler.getInstance(getContext()).close();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}
	}
	
	/**
	 * Deletes all rows from nativeEvent and then eventToCategory, outside any transaction, using
	 * the application context rather than getContext(). If the first delete throws, the second is
	 * skipped; errors are only logged.
	 */
	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL(DELETE_ALL_FROM_NATIVEEVENT);
			db.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Maps the fields an Event shares with a NativeEvent: id to eventId, name to title,
	 * locationName to location and shortDescription to description.
	 */
	private Event getEventFromNativeEvent(NativeEvent nativeEvent) {
		Event event = new Event();
		event.setEventId(nativeEvent.getId());
		event.setLang(nativeEvent.getLanguage());
		event.setTitle(nativeEvent.getName());
		event.setLocation(nativeEvent.getLocationName());
		event.setDescription(nativeEvent.getShortDescription());
		event.setLatitude(nativeEvent.getLatitude());
		event.setLongitude(nativeEvent.getLongitude());
		//EMPTY VALUE--------------
		event.setUrl("");
		event.setTimezone("");
		event.setProjectId(0);
		event.setContentId(0);
		event.setGpsCoordinateId(0);
		event.setListimageId(0);
		event.setPageimageId(0);
		
		return event;		
	}
	
	private ArrayList<Event> getEventsFromNativeEvents(List<NativeEvent> nativeEvents) {
		ArrayList<Event> events = new ArrayList<Event>();
		for (NativeEvent nativeEvent : nativeEvents) {
			events.add(getEventFromNativeEvent(nativeEvent));
		}
		
		return events;
	}
	
	/**
	 * Builds the instance row for one native event, with the given id as its instance id and the
	 * event id stored as a string. Each occasion must be an array of at least two longs, read as
	 * its first and second values.
	 */
	private EventInstance getEventInstanceFromNativeEvent(NativeEvent nativeEvent, int id) {
		EventInstance eventInstance = new EventInstance();
		eventInstance.setEventInstanceId(id);
		eventInstance.setEventId(Integer.toString(nativeEvent.getId()));
		eventInstance.setEventLang(nativeEvent.getLanguage());
		eventInstance.setStart(nativeEvent.getDateFrom());
		eventInstance.setEnd(nativeEvent.getDateTo());
		
		for (int i = 0; i < nativeEvent.getOccasions().size(); i++) {
			long[] occasion = nativeEvent.getOccasions().get(i);
			eventInstance.addOccasion(occasion[0], occasion[1]);
		}
		eventInstance.setCalendarId("0");
		
		return eventInstance;
	}
	
	/**
	 * Numbers instances from 1 in list order on each call, so three events get ids 1, 2 and 3, and
	 * the numbering restarts at 1 on the next call.
	 */
	private ArrayList<EventInstance> getEventInstancesFromNativeEvents(List<NativeEvent> nativeEvents) {
		ArrayList<EventInstance> eventInstances = new ArrayList<>();
		int i = 1;
		for (NativeEvent nativeEvent : nativeEvents) {
			eventInstances.add(getEventInstanceFromNativeEvent(nativeEvent, i++));
		}
		
		return eventInstances;
	}

	/**
	 * Copies the detail fields into an EventParams; the emails, phones and video link lists are
	 * passed on as lists instead of being joined into strings as getContentValues does.
	 */
	private EventParams getEventParamsFromNativeEvent(NativeEvent nativeEvent) {
		EventParams eventParams = new EventParams();
		eventParams.setEventId(nativeEvent.getId());
		eventParams.setType(nativeEvent.getType());
		eventParams.setAddress(nativeEvent.getAddress());
		eventParams.setLocationName(nativeEvent.getLocationName());
		eventParams.setLocationDescription(nativeEvent.getLocationDescription());
		eventParams.setShortDescription(nativeEvent.getShortDescription());
		eventParams.setLongDescription(nativeEvent.getLongDescription());
		eventParams.setLongDescriptionHtml(nativeEvent.getLongDescriptionHtml());
		eventParams.setDateDescription(nativeEvent.getDateDescription());
		eventParams.setCity(nativeEvent.getCity());
		eventParams.setThumbnail(nativeEvent.getThumbnail());
		eventParams.setParams(nativeEvent.getParams());
		eventParams.setEmails(nativeEvent.getEmails());
		eventParams.setPhones(nativeEvent.getPhoneNumbers());
		eventParams.setYoutubeUrls(nativeEvent.getYoutubeUrls());
		eventParams.setParentId(nativeEvent.getParentId());
		eventParams.setParentName(nativeEvent.getParentName());
		eventParams.setLocationId(nativeEvent.getLocationId());
		eventParams.setPostcode(nativeEvent.getPostcode());
		eventParams.setHomepageUrl(nativeEvent.getHomepageUrl());
		eventParams.setFacebookUrl(nativeEvent.getFacebookUrl());
		eventParams.setGooglePlusUrl(nativeEvent.getGooglePlusUrl());
		eventParams.setTwitterUrl(nativeEvent.getTwitterUrl());
		eventParams.setPinterestUrl(nativeEvent.getPinterestUrl());
		eventParams.setInstagramUrl(nativeEvent.getInstagramUrl());
		eventParams.setSlug(nativeEvent.getSlug());
		eventParams.setHighlighted(nativeEvent.isHighlighted());
		eventParams.setValidFrom(nativeEvent.getValidFrom());
		eventParams.setValidTo(nativeEvent.getValidTo());
		eventParams.setContestUrl(nativeEvent.getContestUrl());
		eventParams.setOwn(nativeEvent.isOwn());
		eventParams.setFacebookEventUrl(nativeEvent.getFacebookEventUrl());
		eventParams.setTicketUrl(nativeEvent.getTicketUrl());
		eventParams.setLabel(nativeEvent.getLabel());
		eventParams.setAllDay(nativeEvent.isAllDay());
		eventParams.setIndefinite(nativeEvent.isIndefinite());
		
		return eventParams;
	} 
	
	private ArrayList<EventParams> getEventParamsFromNativeEvents(List<NativeEvent> nativeEvents) {
		ArrayList<EventParams> eventParams = new ArrayList<>();
		for (NativeEvent nativeEvent : nativeEvents) {
			eventParams.add(getEventParamsFromNativeEvent(nativeEvent));
		}
		return eventParams;
	}
	
	/**
	 * Collects all images of all events into one list; every event's image list must be non-null,
	 * since addAll is called on it without a check.
	 */
	private ArrayList<EventImage> getEventImagesFromNativeEvents(List<NativeEvent> nativeEvents) {
		ArrayList<EventImage> images = new ArrayList<EventImage>();
		for (NativeEvent nativeEvent : nativeEvents) {
			images.addAll(nativeEvent.getImages());
		}
		
		return images;
	}
	
	private ArrayList<EventInstance> getChildren(String filter) {
		return null;
	}

	
	public static final String TAG = "NativeEventDAO";
	
	public static final String LABEL_DELIMITER = "#";
	public static final String LABEL_LINK_DELIMITER = "*";
	public static final String LINK_DELIMITER = " ";
	/**
	 * Separator for joining and splitting phone numbers; emails and video links use a space
	 * written inline instead.
	 */
	public static final String PHONE_DELIMITER = ",";
	/**
	 * Schema for the flat table that getContentValues and selectById work with; id is the text
	 * primary key and list fields are stored as delimited text.
	 */
	public static final String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS nativeEvent(\r\n" + 
			"id text primary key not null,\r\n" + 
			"name text,\r\n" + 
			"type integer,\r\n" + 
			"language text,\r\n" + 
			"locationName text,\r\n" + 
			"locationDescription text,\r\n" + 
			"shortDescription text,\r\n" + 
			"longDescription text,\r\n" + 
			"dateFrom number,\r\n" + 
			"dateTo number,\r\n" + 
			"dateDescription text,\r\n" + 
			"city text,\r\n" + 
			"thumbnail text,\r\n" + 
			"params text,\r\n" + 
			"emails text,\r\n" + 
			"links text,\r\n" + 
			"phones text,\r\n" + 
			"youtubeUrls text,\r\n" + 
			"contributors text,\r\n" + 
			"organizers text,\r\n" + 
			"images text,\r\n" + 
			"parentId text,\r\n" + 
			"parentName text,\r\n" + 
			"locationId integer,\r\n" + 
			"postcode text,\r\n" + 
			"address text,\r\n" + 
			"latitude double,\r\n" + 
			"longitude double,\r\n" + 
			"homepageUrl text,\r\n" + 
			"facebookUrl text,\r\n" + 
			"googlePlusUrl text,\r\n" + 
			"twitterUrl text,\r\n" + 
			"pinterestUrl text,\r\n" + 
			"instagramUrl text,\r\n" + 
			"slug text\r\n" + 
			")";
	
	/**
	 * The composite primary key allows one row per event and category pair.
	 */
	public static final String CREATE_EVENT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS eventToCategory (eventId text,categoryId text,PRIMARY KEY(eventId, categoryId))";
	public static final String CREATE_EVENT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS eventImage (eventId text,url text,name text,description,PRIMARY KEY(eventId, url)";
	/**
	 * Used by clear(), which runs them in the order nativeEvent, then eventToCategory.
	 */
	public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY = "DELETE FROM eventToCategory";
	public static final String DELETE_ALL_FROM_NATIVEEVENT = "DELETE FROM nativeEvent";

}
