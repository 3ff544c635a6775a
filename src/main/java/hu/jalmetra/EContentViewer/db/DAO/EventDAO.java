/*
 * Maps Event objects to and from rows of the events table and runs the lookup, delete and
 * bulk-load statements that the app needs against it, through the shared DatabaseHandler. Each
 * query method opens the handler and binds language values and most ids as arguments. It turns
 * each cursor row into ContentValues with Toolkit, builds an Event through initWithContentValues,
 * and closes the cursor in finally. Most list queries return null both when no row matches and
 * when an exception occurs. Bulk loading uses clear, clearIndices, insertAll and addIndices; none
 * of these calls another, so the caller sets their order.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventDAO extends DAOBase<Event> {
    /**
     * Cached instance, created on the first getInstance call and reused after that.
     */
    private static EventDAO instance;
    /**
     * Statement text that empties the whole events table; clear builds the same text from
     * mTableName.
     */
    public static final String DELETE_ALL = "DELETE FROM events";
    public static final String TAG = "EventDAO";

    /**
     * Keeps only the application context, so the cached instance does not hold on to whatever
     * shorter-lived context the caller passed.
     */
    public static EventDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventDAO(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sets the table name for the methods that build their SQL from mTableName; several queries
     * below write "events" literally instead.
     */
    public EventDAO(Context context) {
        super(context);
        mTableName = "events";
    }

    @Override
    @Deprecated
    public Event selectById(int id) {
        return null;
    }

    @Override
    public Boolean delete (int id){
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(Integer.toString(id));
        // This string is built only for the debug log; the delete itself goes through
        // SQLiteDatabase.delete with the same where clause.
        String query = "DELETE FROM " + mTableName + " WHERE " + "event_id" + "=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            dbh.beginTransaction();
            dbh.getDb().delete(mTableName, "event_id" + "=?",
                    arguments.toArray(new String[arguments.size()]));
            // The success mark is set only when delete did not throw; endTransaction in finally
            // then runs for both outcomes.
            dbh.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        } finally {
            if (dbh != null) {
                // dbh stays null if open() threw, and in that case no transaction was begun that
                // would need ending.
                dbh.endTransaction();
            }
        }
        return true;
    }

    /**
     * Delegates the whole job to EventInstanceDAO; no rows are removed from the events table here.
     */
    public boolean deleteOldEvents(){
        return EventInstanceDAO.getInstance(getContext()).deleteOldEvents();
    }

    @Override
    public ContentValues getContentValues(Event event) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", event.getEventId());
        cv.put("lang", event.getLang());
        cv.put("project_id", event.getProjectId());
        cv.put("content_id", event.getContentId());
        cv.put("gps_coordinate_id", event.getGpsCoordinateId());
        cv.put("title", event.getTitle());
        cv.put("location", event.getLocation());
        cv.put("listimage_id", event.getListimageId());
        cv.put("pageimage_id", event.getPageimageId());
        cv.put("description", event.getDescription());
        cv.put("url", event.getUrl());
        cv.put("timezone", event.getTimezone());
        cv.put("lat", event.getLatitude());
        cv.put("lng", event.getLongitude());
        return cv;
    }

    @Override
    public Event initWithContentValues(ContentValues cv) {
        Event event = new Event(
                ContentValuesHelper.getAsInteger(cv, "event_id", 0),
                ContentValuesHelper.getAsString(cv, "lang", ""),
                ContentValuesHelper.getAsInteger(cv, "project_id", 0),
                ContentValuesHelper.getAsInteger(cv, "content_id", 0),
                ContentValuesHelper.getAsInteger(cv, "gps_coordinate_id", 0),
                ContentValuesHelper.getAsString(cv, "title", ""),
                ContentValuesHelper.getAsString(cv, "location", ""),
                ContentValuesHelper.getAsInteger(cv, "listimage_id", 0),
                ContentValuesHelper.getAsInteger(cv, "pageimage_id", 0),
                ContentValuesHelper.getAsString(cv, "description", ""),
                ContentValuesHelper.getAsString(cv, "url", ""),
                ContentValuesHelper.getAsString(cv, "timezone", "")
        );
        // The coordinates are set after construction because the constructor takes no latitude or
        // longitude.
        event.setLatitude(ContentValuesHelper.getAsDouble(cv, "lat", 0.0));
        event.setLongitude(ContentValuesHelper.getAsDouble(cv, "lng", 0.0));
        return event;
    }

    /**
     * Looks up one event in one language, which is the column pair that events_idx1 covers.
     * Returns null when no row matches or when any exception occurs.
     */
    public Event selectByPriKey(int eventId, String lang) {
        Event event = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(Integer.toString(eventId));
        arguments.add(lang);
        Log.d(TAG, "selectByPriKey: " + eventId + " " + lang);
        String query = "SELECT * FROM " + mTableName + " WHERE event_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            // This check must come before moveToFirst; an empty cursor leaves nothing to convert.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            // If several rows match, only the first one becomes the result.
            cursor.moveToFirst();
            event = initWithContentValues(Toolkit.convertToContentValues(cursor));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return event;
    }

    /**
     * Works the same way as selectByPriKey but is keyed by content_id and lang, and only the first
     * matching row is returned.
     */
    public Event selectByContentIdAndLang(int id, String lang) {
        Event event = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(Integer.toString(id));
        arguments.add(lang);
        String query = "SELECT * FROM " + mTableName + " WHERE content_id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            event = initWithContentValues(Toolkit.convertToContentValues(cursor));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return event;
    }

    /**
     * Finds the event that owns a given instance by joining events to event_instances on event_id.
     * The instance id is concatenated into the SQL as an int, while lang is bound.
     */
    public Event selectByEventInstanceIdAndLang(int eventInstanceId, String lang) {
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(lang);
        // SELECT * brings in the columns of both tables; initWithContentValues reads only the
        // event keys it asks for by name.
        String query = "SELECT * FROM events, event_instances WHERE events.event_id=event_instances.event_id AND lang=? AND event_instances.event_instance_id=" + eventInstanceId;
        Log.d(TAG, query);
        Event event = null;
        Cursor cursor = null;
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            event = initWithContentValues(Toolkit.convertToContentValues(cursor));
            // Returning from inside try still runs finally, so the cursor is closed on this path
            // too.
            return event;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every event in the language; the result is null, not an empty list, when none exist.
     */
    public ArrayList<Event> selectAllEvents(String appLanguage) {
        ArrayList<Event> eventList = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(appLanguage);
        String query = "SELECT * FROM " + mTableName + " WHERE lang=?";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventList = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext alone visits every row, the
            // first one included.
            while (cursor.moveToNext()) {
                Event evt = initWithContentValues(Toolkit.convertToContentValues(cursor));
                eventList.add(evt);
            }
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the ids, finding the event_id column by name rather than by position.
     */
    public ArrayList<Integer> selectAllEventIds(String appLanguage) {
        ArrayList<Integer> eventIdsList = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(appLanguage);
        String query = "SELECT event_id FROM " + mTableName + " WHERE lang=?";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventIdsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Integer id = cursor.getInt(cursor.getColumnIndex("event_id"));
                eventIdsList.add(id);
            }
            return eventIdsList;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Events linked to category 100 that still have at least one instance ending after now.
     * DISTINCT collapses the duplicate rows the two joins produce when an event has several
     * instances. Now is taken in the unit event_instances.end is stored in (milliseconds only
     * for framework version "2").
     */
    public ArrayList<Event> selectCategoryHighlightedEvents(String lang) {
        ArrayList<Event> eventList = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(lang);
        // The time cutoff is worked out once, when the string is built, and embedded as a literal;
        // only lang is bound.
        String query = "SELECT DISTINCT events.* FROM events " +
                "INNER JOIN eventToCategory ON events.event_id = eventToCategory.eventId " +
                "INNER JOIN event_instances ON events.event_id = event_instances.event_Id " +
                "WHERE eventToCategory.categoryId = 100 AND events.lang = ? AND event_instances.end > " + System.currentTimeMillis() / (ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1 : 1000);
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Event evt = initWithContentValues(Toolkit.convertToContentValues(cursor));
                eventList.add(evt);
            }
            return eventList;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the events whose eventParams row is flagged highlighted and whose window from
     * validFrom to validTo contains the current time, in raw milliseconds. Without DISTINCT, an
     * event with two matching eventParams rows appears twice.
     */
    public ArrayList<Event> selectParamsHighlightedEvents(String lang) {
        ArrayList<Event> eventList = null;
        Cursor cursor = null;
        // The time is taken once so that validFrom and validTo are compared against the same
        // instant.
        long now = System.currentTimeMillis();
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(lang);
        String query = "SELECT events.* FROM events, eventParams WHERE " +
                "events.lang=? AND " +
                "eventParams.highlighted= 1 AND " +
                "eventParams.validFrom < " + now + " AND " +
                "eventParams.validTo > " + now + " AND " +
                "events.event_id=eventParams.eventId";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Event evt = initWithContentValues(Toolkit.convertToContentValues(cursor));
                eventList.add(evt);
            }
            return eventList;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the ids of events with an eventParams row valid now whose contestUrl is not the text
     * 'null'. Rows whose contestUrl is SQL NULL are left out as well, because a comparison with
     * NULL is never true.
     */
    public ArrayList<Integer> selectValidContestEventIds(String lang) {
        ArrayList<Integer> eventIdsList = null;
        Cursor cursor = null;
        long now = System.currentTimeMillis();
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(lang);
        String query = "SELECT events.event_id FROM events, eventParams" +
                " WHERE events.lang=? AND eventParams.contestUrl != 'null' AND eventParams.validFrom < " + now +
                " AND eventParams.validTo > " + now +
                " AND events.event_id=eventParams.eventId";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventIdsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Integer id = cursor.getInt(cursor.getColumnIndex("event_id"));
                eventIdsList.add(id);
            }
            return eventIdsList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same filter as selectValidContestEventIds but returns whole Event objects, so the
     * two WHERE clauses must be changed together.
     */
    public ArrayList<Event> selectValidContestEvents(String lang) {
        ArrayList<Event> eventList = null;
        Cursor cursor = null;
        long now = System.currentTimeMillis();
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(lang);
        String query = "SELECT events.* FROM events, eventParams" +
                " WHERE events.lang=? AND eventParams.contestUrl != 'null' AND eventParams.validFrom < " + now +
                " AND eventParams.validTo > " + now +
                " AND events.event_id=eventParams.eventId";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Event evt = initWithContentValues(Toolkit.convertToContentValues(cursor));
                eventList.add(evt);
            }
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Upcoming instances in the language, earliest first. As in the category highlight query, the
     * cutoff is in the unit start is stored in: milliseconds for framework version "2", otherwise
     * seconds (e.g. 1700000000123 ms becomes "1700000000"). One Event per future instance, so an
     * event can repeat.
     */
    public ArrayList<Event> seletEventsFromNow(String appLanguage) {
        ArrayList<Event> eventList = null;
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(appLanguage);
        // The cutoff is bound as a string argument in the same unit as the category query; for
        // example, a current time of 1700000000123 ms gives "1700000000" when the framework
        // version is not "2".
        arguments.add((System.currentTimeMillis() / (ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1 : 1000)) + "");
        // event_id is qualified because both tables have that column, and lang=event_lang pairs
        // each instance with its own language. lat and lng are not in the column list, so the
        // Events built here never get real coordinates from this query.
        String query = "SELECT events.event_id, lang, project_id, content_id, gps_coordinate_id, title, location, listimage_id, pageimage_id, description, url, timezone, start FROM events, event_instances WHERE events.event_id=event_instances.event_id AND lang=event_lang AND lang=? AND start>? ORDER BY start ASC";
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            eventList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Event evt = initWithContentValues(Toolkit.convertToContentValues(cursor));
                eventList.add(evt);
            }
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the earliest start and the latest end across all instances of the event. The
     * aggregate returns a single row, so the loop runs at most once; the method returns null only
     * when an exception occurs.
     */
    public long[] getEventStartEnd(int eventId) {
        long[] eventTimings = new long[2];//0 index has start, 1 index has end
        Cursor cursor = null;
        // eventId is an int, so %s formats it as plain digits.
        String query = String.format("SELECT min(start), max(end) FROM event_instances WHERE event_id=%s", eventId);
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, null);
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    long start = cursor.getLong(0);
                    long end = cursor.getLong(1);
                    eventTimings[0] = start;
                    eventTimings[1] = end;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventTimings;
    }

    /**
     * Returns the event's latitude and longitude, or {0.0, 0.0} when no row matches. The loop
     * overwrites the array on each row, so if several language rows exist, the last row read wins.
     */
    public double[] getEventLocation(int eventId) {
        double[] eventLocation = new double[2];
        Cursor cursor = null;
        String query = String.format("SELECT lat, lng FROM events WHERE event_id=%s", eventId);
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, null);
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    double lat = cursor.getDouble(0);
                    double lng = cursor.getDouble(1);
                    eventLocation[0] = lat;
                    eventLocation[1] = lng;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventLocation;
    }

    /**
     * Collects content_id values, not event_id values, for events in the language whose title
     * contains searchValue. The list is empty when nothing matches and null on an exception.
     */
    public ArrayList<Integer> searchInTitle(String searchValue, String language) {
        ArrayList<Integer> eventIds = new ArrayList<>();
        Cursor cursor = null;
        ArrayList<String> arguments = new ArrayList<>();
        // Wrapping the value in % makes it a substring match; for example, "fest" matches "Summer
        // Festival" because SQLite's LIKE ignores case for ASCII letters.
        arguments.add("%" + searchValue + "%");
        arguments.add(language);
        String query = "SELECT content_id FROM events WHERE title LIKE ? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(query, arguments));
        DatabaseHandler dbh;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            cursor = dbh.rawQuery(query, arguments.toArray(new String[arguments.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    eventIds.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventIds;
    }


    /**
     * Inserts the events one at a time with no transaction of its own and reports a running count
     * (1, 2, 3 and so on) to Conn.sendProgress after each insert. Unlike the query methods, it
     * does not call open().
     */
    public void insertAll(final ArrayList<Event> eventList) {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext());
            int count = 1;
            for (Event event : eventList) {
                dbh.getDb().insert(mTableName, null, getContentValues(event));
                Conn.sendProgress(count);
                count++;
            }
        } catch (Exception e) {
            // An exception ends the loop at that event; rows already inserted are kept, and the
            // failure is only logged.
            Log.e(TAG, "", e);
        }
    }

    /**
     * Empties the events table through the application-wide context rather than this DAO's own
     * context. Any error is only logged.
     */
    public void clear() {
        try {
            DatabaseHandler.getInstance(ApplicationContext.getAppContext())
                    .open()
                    .execSQL("DELETE FROM " + mTableName);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }


    /**
     * Drops the five events indexes in order. A DROP INDEX on an index that does not exist throws,
     * and the catch then skips the drops that follow.
     */
    public void clearIndices() {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(ApplicationContext.getAppContext())
                    .open();
            dbh.execSQL("DROP INDEX events_idx1");
            dbh.execSQL("DROP INDEX events_idx2");
            dbh.execSQL("DROP INDEX events_idx3");
            dbh.execSQL("DROP INDEX events_idx4");
            dbh.execSQL("DROP INDEX events_idx5");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the same five indexes. CREATE INDEX fails if the index already exists, which stops
     * the rest, and events_idx4 and events_idx5 need a page_category column in events.
     */
    public void addIndices() {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(ApplicationContext.getAppContext())
                    .open();
            dbh.execSQL("CREATE INDEX events_idx1 ON events (event_id, lang)");
            dbh.execSQL("CREATE INDEX events_idx2 ON events (content_id)");
            dbh.execSQL("CREATE INDEX events_idx3 ON events (content_id, lang)");
            dbh.execSQL("CREATE INDEX events_idx4 ON events (event_id, lang, content_id, page_category)");
            dbh.execSQL("CREATE INDEX events_idx5 ON events ( content_id, lang,  page_category)");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
