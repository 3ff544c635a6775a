/*
 * Reads and writes rows of the event_instances table. Each row is a dated occurrence of a row in
 * events. Work goes through the shared DatabaseHandler, and initWithContentValues turns cursor
 * rows into EventInstance objects. Most reads bind their arguments as strings, log the SQL, walk
 * the cursor row by row and close it in finally; most methods catch and log errors instead of
 * throwing. The unit of start and end depends on ApplicationContext.getFWVersion(): several
 * queries divide by 1000 on version "2" (and some also on "1"), as those versions store
 * milliseconds and the others seconds. The occasions column holds a pipe-separated text list that
 * getContentValues writes and initWithContentValues parses back.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The table name is fixed in the constructor. Most methods open the handler on each call and do
 * not close it; setSelected, selectAll, selectAllIds and selectByContentId also call close on it.
 */
public class EventInstanceDAO extends DAOBase<EventInstance> {

    public final static String TAG = "EventInstanceDAO";

	/**
	 * Removes every instance row in every language; rows of the events table are untouched.
	 */
	public final static String DELETE_ALL = "DELETE FROM event_instances";

	/**
	 * Schema step that adds the occasions text column, the one getContentValues fills and
	 * initWithContentValues parses.
	 */
	public static final String ADD_TIMES_COLUMN = "ALTER TABLE event_instances ADD occasions text"; 
	/**
	 * Cached by getInstance; null until its first call.
	 */
	private static EventInstanceDAO instance;
	
	/**
	 * Creates the instance on the first call from the application context, so the cached object
	 * keeps no Activity context; later calls ignore c and return the same object.
	 */
	public static EventInstanceDAO getInstance(Context c) {
        if (EventInstanceDAO.instance == null) {
        	EventInstanceDAO.instance = new EventInstanceDAO(c.getApplicationContext());
        }
        return EventInstanceDAO.instance;
    }	
	
	
	/**
	 * Sets mTableName, which the queries built from mTableName use; other queries spell
	 * event_instances out directly.
	 */
	public EventInstanceDAO(Context context) {
		super(context);
		mTableName = "event_instances";
	}

	/**
	 * Looks in the events table, not event_instances, for any row with this content_id and lang.
	 * It returns true as soon as the cursor has a row, and false when the cursor is empty or the
	 * query throws.
	 */
	public boolean checkIfCalendarEntryExistsByContentId(int contentId, String lang) {

		Cursor c = null;
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(contentId));
		arguments.add(lang);

		String selectQuery = "SELECT 1 FROM events WHERE content_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			// Any row at all counts, since the query selects only the constant 1.
			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;

	}

	/**
	 * EventInstances és Events egy adott event_id alapján
	 * @param eventId
	 * @return
	 */
	public Boolean deleteByEventId(int eventId) {
		// One argument per placeholder of the three statements below, all the same event id.
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(eventId));
		arguments.add(Integer.toString(eventId));
		arguments.add(Integer.toString(eventId));

		// Selected rows survive with deleted=1 and unselected ones are removed. The events
		// statement runs last so its count sees only the rows still left: an event with one
		// selected and two unselected instances keeps its events row and one flagged instance.
		String delete_sql = "UPDATE " + "event_instances" + " SET deleted=1 WHERE event_id=?;";
		delete_sql += "DELETE FROM " + "event_instances" + " WHERE selected=0 AND event_id=?;";
		delete_sql += "DELETE FROM " + "events" + " WHERE event_id=? AND (SELECT COUNT(*) FROM event_instances WHERE event_instances.event_id = events.event_id) = 0;";

		try {
			// Runs the three statements as one batch, with the three arguments consumed in order.
			DatabaseHandler.getInstance(getContext()).open().executeBatchRawQuery(delete_sql, arguments.toArray(new String[arguments.size()]));
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return true;
	}

	/**
	 * Törli az idejejárt events-eket az event_instances táblából
	 * @return
	 */
	public boolean deleteOldEvents() {
		// Midnight of the current day on the device clock is the cut-off; rows starting before it
		// count as expired.
		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		// a mai nap kezdete
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		// Framework version "2" stores start in milliseconds, the others in seconds
		Long checkedTimestamp = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? cal.getTimeInMillis() : cal.getTimeInMillis() / 1000;

		// Binds 1 for deleted= and then the cut-off twice, once per start< test. On versions other
		// than "2", a cut-off of 86400000 ms binds as 86400.
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(1));
		arguments.add(Long.toString(checkedTimestamp));
		arguments.add(Long.toString(checkedTimestamp));

		// Selected past rows are flagged rather than removed. The final statement removes every
		// events row without instances, not only those touched here.
		String delete_sql = "UPDATE " + "event_instances" + " SET deleted=? WHERE start<? AND selected=1;";
		delete_sql += "DELETE FROM " + "event_instances" + " WHERE start<? AND selected=0;";
		delete_sql += "DELETE FROM " + "events" + " WHERE (SELECT COUNT(*) FROM event_instances  WHERE event_instances.event_id = events.event_id)=0;";

		Log.d(TAG, Toolkit.getSqlForLogging(delete_sql, arguments));

		try {
			DatabaseHandler.getInstance(getContext()).open().executeBatchRawQuery(delete_sql, arguments.toArray(new String[arguments.size()]));
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// A failed batch is reported as false; success returns true.
			return false;
		}
		return true;
	}

	/**
	 * Egy adott content_id alá tartozó react/page/event-eket adja vissza
	 * @param contentId
	 * @return
	 */
	public ArrayList<EventInstance> getContentEvents(int projectId, String lang, int contentId) {
		Log.d(TAG, "getContentEvents");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		// Bound in the order of the placeholders: project, language, content.
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(projectId));
		arguments.add(lang);
		arguments.add(Integer.toString(contentId));

		String selectQuery;

		// On version "2" start is divided by 1000 before SQLite reads it as epoch seconds. Both
		// sides are compared in local time, so instances from the start of today onward come back
		// in start order.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND e.content_id=? AND datetime(er.start/1000, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') ORDER BY er.start";
		else
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND e.content_id=? AND datetime(er.start, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') ORDER BY er.start";


		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			// An empty cursor leaves the list empty; each row is rebuilt through
			// initWithContentValues, so occasions are parsed too.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Maps every EventInstance field to its column, including event_instance_id even when it is 0;
	 * insertOrUpdate removes that key for new rows.
	 */
	@Override
    public ContentValues getContentValues(EventInstance e) {
        ContentValues values = new ContentValues();
        values.put("event_instance_id", e.getEventInstanceId());
        values.put("event_id", e.getEventId());
        values.put("calendar_id", e.getCalendarId());
        values.put("event_lang", e.getEventLang());
        values.put("start", e.getStart());
        values.put("end", e.getEnd());
        values.put("all_day", e.getAllDay());
        values.put("selected", e.getSelected());
        values.put("deleted", e.getDeleted());
        values.put("sync", e.getSync());

		StringBuilder builder = new StringBuilder();

		// change occasions to string format to store easily
		ArrayList<long[]> occasions = e.getOccasions();
		// Each tuple becomes "first second|", so [[10,20],[30,40]] builds "10 20|30 40|". The loop
		// expects a non-null list and tuples of at least two values.
		for (int i = 0; i < occasions.size(); i++) {
			long[] tuple = occasions.get(i);
			builder.append(tuple[0]);
			builder.append(" ");
			builder.append(tuple[1]);
			builder.append("|");
		}

		// Drops the trailing pipe, giving "10 20|30 40"; an empty list leaves the builder empty,
		// so "" is stored.
		if (builder.length() > 0)
			builder.deleteCharAt(builder.length() - 1);

		values.put("occasions", builder.toString());

        return values;
    }

	/**
	 * Returns the non-deleted instances of a project and language whose start falls in the 24
	 * hours beginning at timestamp, which is given in milliseconds.
	 */
	public ArrayList<EventInstance> getDayEvents(int projectId, String lang, long timestamp) {
		Log.d(TAG, "getDayEvents");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(projectId));
		arguments.add(lang);


		// Both placeholders get the same value. It serves as the window's start and, once 24 *
		// 3600 - 1 is added in SQL, as its inclusive end.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			arguments.add(Long.toString(timestamp));
			arguments.add(Long.toString(timestamp));
		} else {
			// elosztjuk 1000-rel, mert itt másodpercben számol
			arguments.add(Long.toString(timestamp / 1000L));
			arguments.add(Long.toString(timestamp / 1000L));
		}

		String selectQuery;

		// Both branches compare in UTC with no localtime modifier. With timestamp 86400000 the
		// window is epoch seconds 86400 through 172799, inclusive at both ends, so a timestamp at
		// UTC midnight covers exactly that day.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
			selectQuery  = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id " +
						"WHERE e.project_id=? AND e.lang=? AND datetime(ei.start/1000, 'unixepoch') BETWEEN datetime(?/1000, 'unixepoch') AND datetime(?/1000 + 24 * 3600 - 1, 'unixepoch') " +
						"AND ei.deleted=0 ORDER BY ei.start";
		else
			selectQuery  = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id " +
						"WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') BETWEEN datetime(?, 'unixepoch') AND datetime(? + 24 * 3600 - 1, 'unixepoch') " +
						"AND ei.deleted=0 ORDER BY ei.start";


		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * id-ja alapján kiszed egy EventInstance-t
	 * @param id
	 * @return
	 */
	public EventInstance getEventInstanceById(int id) {
		Log.d(TAG, "getEventById: " + id);

		// Stays null when no row matches, when the row has deleted=1, or when the query fails.
		EventInstance result = null;

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(id));

		String selectQuery = "SELECT * " +
				"FROM event_instances " +
				"WHERE event_instance_id=? AND deleted=0 " +
				"ORDER BY start";

		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));

		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				// Only the first row is used; event_instance_id is expected to pick out a single
				// row.
				c.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * A megadott projektt, nyelv ID, időpont alapján elérhető összes eseményt adja vissza
	 * A megadott hónap első napját adja paraméterként
	 *
	 * @param pid projekt
	 * @param lang nyelv
	 * @param timestamp időpont
	 * @return
	 */
	public ArrayList<EventInstance> getEvents(int pid, String lang, long timestamp) {
		Log.d(TAG, "getEvents");

		ArrayList<EventInstance> eventList = new ArrayList<EventInstance>();

		// Formats timestamp in the device's default time zone as yyyy-MM-dd HH:mm:ss, a text form
		// SQLite date functions accept; both month bounds are derived from it.
		String dateString = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(timestamp));

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(pid));
		arguments.add(lang);
		arguments.add(dateString);
		arguments.add(dateString);

		String selectQuery;
		// The 'utc' modifier shifts the local month start and end to UTC, matching datetime(start,
		// 'unixepoch'), which is UTC. Rows must also pass a lower bound taken from the current
		// day, so earlier days of the month drop out.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
			selectQuery = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND datetime(ei.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc') AND datetime(ei.start/1000, 'unixepoch') BETWEEN datetime(?, 'start of month', 'start of day', 'utc') AND datetime(?, 'start of month', '+1 month', '-1 second', 'utc') AND ei.deleted=0 ORDER BY ei.start";
		else
			selectQuery = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') AND datetime(ei.start, 'unixepoch') BETWEEN datetime(?, 'start of month', 'start of day', 'utc') AND datetime(?, 'start of month', '+1 month', '-1 second', 'utc') AND ei.deleted=0 ORDER BY ei.start";

		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					eventList.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return eventList;
	}

	/**
	 * Az összes date-es programot adja vissza (eventtől függetlenül)
	 * Az 1-es és 2-es FW verziónál a start érték milliszekundumban van, és nem szűr projektre
	 * @return
	 */
	public ArrayList<EventInstance> getAllEvents(int projectId, String lang) {
		Log.d(TAG, "getAllEvents");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		// projectId is bound here but discarded on versions "1" and "2"; there the list is rebuilt
		// with lang alone, because that query has a single placeholder.
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(projectId));
		arguments.add(lang);


		String selectQuery;

		// Versions "1" and "2" treat start as milliseconds and compare in local time; other
		// versions treat it as seconds and compare in UTC. Both keep only non-deleted rows from
		// the start of today.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			arguments = new ArrayList<String>();
			arguments.add(lang);
			selectQuery = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id WHERE e.lang=? AND datetime(ei.start/1000, 'unixepoch', 'localtime') >= datetime('now', 'start of day', 'localtime') AND ei.deleted=0 ORDER BY ei.start";
		} else {
			selectQuery = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') AND ei.deleted=0 ORDER BY ei.start";
		}

		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Kigyűjti a megadott hó napjait, a megadott projekt, nyelv megadásával
	 * Az adott nap TRUE, ha:
	 *  - szerepel a programok között a megadott hónapban
	 *
	 * @param projectId
	 * @param lang
	 * @param timestamp a megadott hónapra szűrést tesz, csak hónapra kell
	 * @return
	 */
	public ArrayList<Boolean> HasEvents(int projectId, String lang, long timestamp) {
		Log.d(TAG, "HasEvents " + projectId + " " + lang + " " + timestamp);

		ArrayList<Boolean> list = new ArrayList<Boolean>();
		Calendar cal = Calendar.getInstance();

		// Sizes the result to the timestamp's month in the device's time zone: 28 to 31 false
		// entries, with index 0 standing for the 1st.
		cal.setTimeInMillis(timestamp);
		for(int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
			list.add(false);

		// Used only on versions "1" and "2".
		String dateString = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(timestamp));

		String selectQuery;
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(projectId));
		arguments.add(lang);

		// Versions "1" and "2" bind a formatted date string, while the others bind the epoch
		// seconds of the month's first and last second on the device's clock, matching the query
		// chosen below on "1" or "2".
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			arguments.add(dateString);
			arguments.add(dateString);
		} else {
			arguments.addAll(monthInSeconds(timestamp));
		}

		// Rows are limited to the month in SQL, so the day numbers read below come from that
		// month.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
			selectQuery  = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id " +
						"WHERE e.project_id=? AND e.lang=? " +
						"AND datetime(er.start/1000, 'unixepoch') BETWEEN datetime(?, 'start of month', 'start of day', 'utc') AND datetime(?, 'start of month', '+1 month', '-1 second', 'utc') " +
						"AND er.deleted=0 ORDER BY er.start";
		else
 			selectQuery = "SELECT ei.* FROM event_instances AS ei INNER JOIN events AS e ON ei.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND datetime(ei.start, 'unixepoch') BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch') AND ei.deleted=0 ORDER BY ei.start";


			Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));

					// Versions "1" and "2" start is in milliseconds, and other versions are converted
					// from seconds before the day lookup.
					if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
						cal.setTime(new Date(current.getStart()));
					else
						cal.setTime(new Date(current.getStart() * 1000));

					// Marks the day of the start, e.g. a start on the 15th sets index 14; several
					// instances on one day set the same entry again.
					list.set(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}

	/**
	 * The epoch seconds of the first and the last second of the timestamp's month on the device's
	 * clock, as query arguments.
	 */
	private static List<String> monthInSeconds(long timestamp) {
		// Clears the time fields down to milliseconds, so the start is midnight on the 1st.
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(timestamp);
		from.set(Calendar.DAY_OF_MONTH, 1);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		// The clone moved one month ahead is the next month's first midnight, and one second less
		// is this month's last second. In a 31-day month without a clock change the two values
		// differ by 2678399 seconds.
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.MONTH, 1);
		return Arrays.asList(Long.toString(from.getTimeInMillis() / 1000), Long.toString(to.getTimeInMillis() / 1000 - 1));
	}

	/**
	 * Marks the days of the timestamp's month that hold a non-deleted instance whose event's
	 * content row has the given language and type 23. It uses the month window from
	 * monthInSeconds.
	 */
	public ArrayList<Boolean> hasDynamicEvents(String lang, long timestamp) {

		ArrayList<Boolean> list = new ArrayList<Boolean>();
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(timestamp);
		for(int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
			list.add(false);

		String dateString = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(timestamp));

		String selectQuery;
		ArrayList<String> arguments = new ArrayList<String>();
		// Language first, then the month's start and end seconds, matching the three placeholders.
		arguments.add(lang);
		arguments.addAll(monthInSeconds(timestamp));

		// The window is the same month as in the non-version-"2" branch of HasEvents.
		selectQuery = "SELECT ei.* FROM event_instances AS ei, events AS e, content AS c WHERE ei.event_id=e.event_id AND e.content_id=c.id AND c.lang=? AND datetime(ei.start, 'unixepoch') BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch') AND ei.deleted=0 AND c.type=23";

		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));

					// start is always read as seconds here, whatever the framework version.
					cal.setTime(new Date(current.getStart() * 1000));

					// Same day-to-index step as HasEvents: the 1st maps to index 0.
					list.set(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Saját programokat adja vissza
	 * @return
	 */
	public ArrayList<EventInstance> getMyEvents(int projectId, String lang) {
		Log.d(TAG, "getMyEvents");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(projectId));
		arguments.add(lang);

		String selectQuery;

		// Only rows the user selected (selected=1) that start from the start of the current UTC
		// day; version "2" divides start by 1000 first.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND er.selected=1 AND datetime(er.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";

		}
		else {
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND e.lang=? AND er.selected=1 AND datetime(er.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";

		}

		Log.d(TAG, selectQuery);
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Visszaadja az összes date nélkül mentett saját programot 
	 * @return
	 */
	public ArrayList<EventInstance> getAllMyEvents(int projectId) {
		Log.d(TAG, "getAllMyEvents");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		ArrayList<String> arguments = new ArrayList<String>();
		// Only the project is bound; unlike getMyEvents there is no language filter, so selected
		// instances of every language come back.
		arguments.add(Integer.toString(projectId));
		
		String selectQuery;
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND er.selected=1 AND datetime(er.start/1000, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";
		}
		else {
			selectQuery = "SELECT er.* FROM event_instances er INNER JOIN events e ON er.event_id=e.event_id WHERE e.project_id=? AND er.selected=1 AND datetime(er.start, 'unixepoch') >= datetime('now', 'start of day', 'utc') ORDER BY er.start";
		}
		Log.d(TAG, selectQuery);
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Log.d(TAG, "size: " + list.size());
		return list;
	}
	
	/**
	 * Egy adott nyelv, őskategóriák alapján szűri ki a rendezvényeket
	 * @param lang
	 * @param categories
	 * @return
	 */
	public ArrayList<EventInstance> getEventsByCategories(String lang, ArrayList<Integer> categories) {
		Log.d(TAG, "getEventsByCategories");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		ArrayList<String> arguments = new ArrayList<String>();
		// lang fills the first placeholder, and the category ids follow in list order, one per
		// placeholder of the IN list.
		arguments.add(lang);
		
		for (int i = 0; i < categories.size(); i++) {
			arguments.add(Integer.toString(categories.get(i)));
		}
		// For three categories p is "?,?,?,", and the substring below trims it to "?,?,?" for the
		// IN clause.
		String p = Toolkit.repeatString("?,", categories.size());
		// Matches on events.page_category directly, whereas getEventsByCategoriesFromNow goes
		// through eventToCategory; no ordering is applied.
		String selectQuery = String.format("SELECT EE.* FROM event_instances AS EE, events " +
											"WHERE EE.event_lang=? AND events.event_id=EE.event_id " +
											"AND EE.deleted=0 AND events.page_category in (%s)", 
													p.substring(0, p.length() - 1));
		
		Log.d(TAG, selectQuery);
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Log.d(TAG, "size: " + list.size());
		return list;
	}

	/**
	 * Egy adott nyelv, őskategóriák alapján szűri ki a rendezvényeket, ami a jelenipontól mostantól lesz
	 * @param lang
	 * @param categories
	 * @return
	 */
	public ArrayList<EventInstance> getEventsByCategoriesFromNow(String lang, ArrayList<Integer> categories) {
		Log.d(TAG, "getEventsByCategories");

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(lang);

		for (int i = 0; i < categories.size(); i++) {
			arguments.add(Integer.toString(categories.get(i)));
		}

		// Current time in milliseconds, written into the SQL text and compared with EE.end, so
		// instances still running are kept.
		long now = System.currentTimeMillis();

		String p = Toolkit.repeatString("?,", categories.size());
		// Trims the trailing comma, as in getEventsByCategories.
		p = p.substring(0, p.length() - 1);
		// An instance whose event sits in more than one listed category appears once per match,
		// since the query has no DISTINCT.
		String selectQuery = String.format("SELECT EE.* FROM event_instances AS EE, events, eventToCategory AS E2C " +
				"WHERE EE.event_lang=? AND events.event_id=EE.event_id AND events.event_id=E2C.eventId " +
				"AND EE.deleted=0 AND E2C.categoryId in (%s) AND EE.end >= " + now
				+" ORDER BY EE.start ASC", p);

		Log.d(TAG, selectQuery);
		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Log.d(TAG, "size: " + list.size());
		return list;
	}

	/**
	 * id és nyelv alapján kiszed egy EventInstance-t
	 * @param id
	 * @param lang
	 * @return
	 */
	public EventInstance selectByIdAndLang(int id, String lang) {
		EventInstance result = null;
		// The int id goes into the text directly while lang is bound; String.valueOf turns a null
		// lang into the string "null".
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE event_instance_id = " + id + " AND event_lang =?";

		Cursor c = null;
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, new String[]{String.valueOf(lang)});
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				// First matching row only; rows with deleted=1 are not excluded here.
				result = initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Rebuilds an EventInstance from a row, using 0, "" or 0L for missing columns and parsing
	 * occasions back into tuples.
	 */
	@Override
	public EventInstance initWithContentValues(ContentValues v) {
		// A missing occasions value falls back to "", which yields an empty list.
		String occasions = ContentValuesHelper.getAsString(v, "occasions", "");

		ArrayList<long[]> list = new ArrayList<long[]>();

		// list size is 0 if no data, default to empty array, else parse the data
		if (!Toolkit.isNullOrEmpty(occasions)) {

			// Splits "10 20|30 40" into "10 20" and "30 40"; StringTokenizer skips empty segments,
			// as in "a||b".
			StringTokenizer tokenizer = new StringTokenizer(occasions, "|");

			while (tokenizer.hasMoreTokens()) {

				String dates = tokenizer.nextToken();
				// The first space splits a token into its two numbers; a token with no space makes
				// indexOf return -1, and substring throws.
				String date1 = dates.substring(0, dates.indexOf(" "));
				String date2 = dates.substring(dates.indexOf(" ") + 1);

				// Any parse failure yields {0, 0}. timestamp2 is assigned only after timestamp1
				// parses, and the catch resets timestamp1, so both "x 5" and "5 x" become {0, 0}.
				long timestamp1 = 0;
				long timestamp2 = 0;

				try {
					timestamp1 = Long.parseLong(date1);
					timestamp2 = Long.parseLong(date2);
				} catch (NumberFormatException e) {
					// Parse error
					timestamp1 = 0;
				}

				list.add(new long[]{timestamp1, timestamp2});
			}
		}

        return new EventInstance(		
				ContentValuesHelper.getAsInteger(v, "event_instance_id", 0),
    			ContentValuesHelper.getAsString(v, "event_id", ""),
    			ContentValuesHelper.getAsString(v, "calendar_id", ""),
    			ContentValuesHelper.getAsString(v, "event_lang", ""),
    			ContentValuesHelper.getAsLong(v, "start", 0L),
    			ContentValuesHelper.getAsLong(v, "end", 0L),
    			ContentValuesHelper.getAsInteger(v, "all_day", 0),
    			ContentValuesHelper.getAsInteger(v, "selected", 0),
    			ContentValuesHelper.getAsInteger(v, "deleted", 0),
				ContentValuesHelper.getAsInteger(v, "sync", 0),
				list);
	}


	/**
	 * Always returns null, whatever the id; getEventInstanceById and selectByIdAndLang do the
	 * lookups.
	 */
	@Override
	@Deprecated
	public EventInstance selectById(int id) {
		return null;
	}
	
	/**
	 * Returns false when building the values, opening the database or writing throws, and true
	 * otherwise.
	 */
	@Override
	public Boolean insertOrUpdate(EventInstance e) {
		try {
			ContentValues cv = getContentValues(e);
			DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
			int id = ContentValuesHelper.getAsInteger(cv, "event_instance_id", 0).intValue();
			// An id of 0 marks a new row: the key is removed so the insert leaves the id to the
			// table instead of writing 0.
			if (id == 0)
			{
				cv.remove("event_instance_id");
				db.getDb().insert(mTableName, null, cv);
			}
			else {
				// Rows with a known id go through execInsertUpdateSql with every column, id
				// included.
				db.execInsertUpdateSql(mTableName, cv);
			}

		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Inserts each instance with all its columns, event_instance_id included even when 0, calling
	 * getInstance without open(). The first exception ends the loop and is only logged.
	 */
	public void insertAll(ArrayList<EventInstance> list) {
		
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			for (final EventInstance e : list) {
				db.getDb().insert(mTableName, null, getContentValues(e));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}	
	
	/**
	 * Marks one instance as chosen, which makes deleteByEventId and deleteOldEvents flag it with
	 * deleted=1 instead of removing it. Closes the handler afterwards and returns false on any
	 * exception.
	 */
	public Boolean setSelected(int eventInstanceId) {

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(eventInstanceId));
		
		String update_sql = "UPDATE " + mTableName + " SET selected=1 WHERE event_instance_id=?";

		Log.d(TAG, update_sql);

		DatabaseHandler db = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			db.executeBatchRawQuery(update_sql, arguments.toArray(new String[arguments.size()]));
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}		
	
	/**
	 * Lekérdezi az event_instances-ból az azon ID-vel (event id) elmentett bejegyzéseket
	 * 
	 * 
	 * @param EventID
	 * @param lang
	 * @return
	 */
	public ArrayList<EventInstance> selectByEventID(int EventID, String lang) {
		Log.d(TAG, "selectByEventID 2p");

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(EventID));
		arguments.add(lang);

		// Every row of the event in that language, deleted ones included, in table order.
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE event_id=? AND event_lang=?";
		Log.d(TAG, selectQuery);

		Cursor c = null;

		ArrayList<EventInstance> list = new ArrayList<EventInstance>();
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));

					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/** Megadott eventId és lang alapján adja vissza az event_instance_id-kat */
	public ArrayList<Integer> selectIdsByEventID(int EventID, String lang) {
		Log.d(TAG, "selectIdsByEventID 2p");

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(EventID));
		arguments.add(lang);
		
		// Same filter as selectByEventID, but reads only the id column.
		String selectQuery = "SELECT event_instance_id FROM " + mTableName + " WHERE event_id=? AND event_lang=?";
		Log.d(TAG, selectQuery);
		
		Cursor c = null;
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{
					int eventInstanceId = c.getInt(c.getColumnIndex("event_instance_id"));
					list.add(eventInstanceId);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Every instance in the language, deleted rows included; the cursor and then the handler are
	 * closed in finally.
	 */
	public ArrayList<EventInstance> selectAll(String lang) {
		Log.d(TAG, "selectAll");

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(lang);
		
		String selectQuery = "SELECT * FROM " + mTableName + " WHERE event_lang=?";		
		Log.d(TAG, selectQuery);
		
		Cursor c = null;
		DatabaseHandler db = null;
		
		ArrayList<EventInstance> list = new ArrayList<EventInstance>();
		try {

			db = DatabaseHandler.getInstance(getContext()).open();

			c = db.rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));

					list.add(current);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}	
	
	/**
	 * Összes event_instance_id-t adja vissza egy listában
	 * @return
	 */
	public ArrayList<Integer> selectAllIds(String lang) {
		Log.d(TAG, "selectAll");

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(lang);
		
		// Ids only, with the same filter as selectAll.
		String selectQuery = "SELECT event_instance_id FROM " + mTableName + " WHERE event_lang=?";
		Log.d(TAG, selectQuery);
		
		Cursor c = null;
		DatabaseHandler db = null;
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {

			db = DatabaseHandler.getInstance(getContext()).open();

			c = db.rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) 
				{
					// getColumnIndex looks the column up by name on each row.
					int eventInstanceId = c.getInt(c.getColumnIndex("event_instance_id"));
					list.add(eventInstanceId);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}		
		
	/**
	 * Finds the instance whose start equals timestamp exactly, so timestamp must be in the unit
	 * stored for the current framework version. The join also requires the events row to share the
	 * instance's language.
	 */
	public EventInstance selectByEventID(int EventID, String lang, long timestamp) {
		Log.d(TAG, "selectByEventID 3p");

		EventInstance result = null;
		
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(EventID));
		arguments.add(lang);
		arguments.add(Long.toString(timestamp));

		String selectQuery = "SELECT * FROM " + mTableName + " cer " +
				"INNER JOIN events c ON cer.event_id=c.event_id AND c.lang=cer.event_lang " +
				"WHERE cer.event_id=? AND c.lang=? AND cer.start=?";
		Log.d(TAG, selectQuery);

		Cursor c = null;

		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				// Only the first matching row is used.
				result = initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Lekérdezi az event_instancesból a megadott adatok közül amelyik
	 * a megadott ID, nyelv párossal rendelkezik
	 *
	 * @param contentId
	 * @param lang			nyelv
	 *
	 * @return
	 */
	public EventInstance selectByContentId(int contentId, String lang) {

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(Integer.toString(contentId));
		arguments.add(lang);

		// Language is taken from event_instances.event_lang, not events.lang; the first row of the
		// join is returned.
		String selectQuery = "SELECT event_instances.* FROM event_instances "+
		"INNER JOIN events "+
		"ON event_instances.event_id=events.event_id "+
		"WHERE events.content_id=? and event_instances.event_lang=?;";

		Log.d(TAG, Toolkit.getSqlForLogging(selectQuery, arguments));

		EventInstance result = null;

		Cursor c = null;
		DatabaseHandler db = null;
		try {
			db = DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(selectQuery, arguments.toArray(new String[arguments.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				result = initWithContentValues(Toolkit.convertToContentValues(c));
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}


	/** A mostantól kezdődő, nem törölt programokat adja vissza; hiba esetén null */
	public ArrayList<EventInstance> seletEventsFromNow(String lang) {
		// Stays null when nothing matches, and null is also returned on an error, so callers get
		// null in both cases rather than an empty list.
		ArrayList<EventInstance> list = null;
		ArrayList<String> arguments = new ArrayList<String>();
		// Milliseconds, bound as text and compared with start; only rows starting after this
		// moment qualify.
		long now = System.currentTimeMillis();
		arguments.add(lang);
		arguments.add(""+now);
		String query = "SELECT * FROM " + mTableName + " WHERE event_lang=? AND deleted=0 AND start>? ORDER BY start ASC";

		Cursor c = null;
		try {
			DatabaseHandler db =  DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

			if (c != null && c.getCount() != 0) 
			{
				list = new ArrayList<EventInstance>();
				// A fresh cursor sits before its first row, so moveToNext reaches row one first
				// and returns false after the last.
				while(c.moveToNext())
				{
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));		
					list.add(current);
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "", e);
			return null;
		} 
		finally 
		{
			if (c != null) 
			{
				c.close();
			}
		}
		
		return list;
	}

	// A from és to közötti időszakot érintő programokat adja vissza (másodpercben hasonlít); hiba esetén null
	public ArrayList<EventInstance> seletEventsFromTo(String lang, long from, long to) {
		// As in seletEventsFromNow, null stands for both no match and an error.
		ArrayList<EventInstance> list = null;
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(lang);
		// Converted to seconds; to fills start<=? and from fills end>=?, so any instance
		// overlapping the span matches. With from 1000000 and to 2000000 ms, a row with start 1500
		// and end 2500 qualifies.
		arguments.add("" + to/1000);
		arguments.add("" + from/1000);

		String query = "SELECT * FROM " + mTableName + " WHERE event_lang=? AND deleted=0 AND start<=? AND end>=?" +
				"ORDER BY start ASC";

		Cursor c = null;
		try {
			DatabaseHandler db =  DatabaseHandler.getInstance(getContext()).open();
			c = db.rawQuery(query, arguments.toArray(new String[arguments.size()]));

			if (c != null && c.getCount() != 0)
			{
				list = new ArrayList<EventInstance>();
				while(c.moveToNext())
				{
					EventInstance current = initWithContentValues(Toolkit.convertToContentValues(c));
					list.add(current);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
			return null;
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return list;
	}

	/**
	 * Visszadja a megadott szülő eventhez (eventParams.parentId) tartozó, nem törölt eventInstance-ok id-jait
	 * @param eventId
	 * @return
	 */
	public ArrayList<Integer> selectEventInstancesByParentId(int eventId) {
		ArrayList<Integer> result = new ArrayList<Integer>();

		// eventId is an int written into the SQL text; only non-deleted instances of child events
		// are listed.
		String selectQuery = "SELECT event_instance_id FROM event_instances, events, eventParams " +
				"WHERE event_instances.event_id = events.event_id AND events.event_id = eventParams.eventId " +
				"AND eventParams.parentId = " + eventId +
				" AND event_instances.deleted = 0";

		Cursor c = null;
		try {
			// No arguments are bound, since the id is already in the text.
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					int idx = c.getColumnIndex("event_instance_id");
					result.add(c.getInt(idx));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	public ArrayList<EventInstance> selectEventInstancesByIds(ArrayList<Integer> ids) {
		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		// Builds "(1,2,3)" from ids 1, 2 and 3: each id plus a comma, then the last comma is cut
		// and ")" appended.
		String idstring = "(";
		for(int i=0; i<ids.size(); i++)
			idstring+= String.valueOf(ids.get(i))+",";

		/* csak ha volt eredmeny, toroljuk az utolso karaktert */
		try{
			idstring = idstring.substring(0, idstring.length()-1);
		}catch(IndexOutOfBoundsException e)
		{
			/* Nem volt eredmeny */
		}
		idstring+=")";

		String query  = "SELECT * FROM event_instances WHERE event_instance_id in " + idstring;

		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					// Fills the fields one by one from the cursor rather than through
					// initWithContentValues, so occasions are not read.
					EventInstance ei = new EventInstance();
					ei.setEventInstanceId(c.getInt(c.getColumnIndex("event_instance_id")));
					ei.setEventId(c.getString(c.getColumnIndex("event_id")));
					ei.setCalendarId(c.getString(c.getColumnIndex("calendar_id")));
					ei.setEventLang(c.getString(c.getColumnIndex("event_lang")));
					ei.setStart(c.getLong(c.getColumnIndex("start")));
					ei.setEnd(c.getLong(c.getColumnIndex("end")));
					ei.setAllDay(c.getInt(c.getColumnIndex("all_day")));
					ei.setSelected(c.getInt(c.getColumnIndex("selected")));
					ei.setDeleted(c.getInt(c.getColumnIndex("deleted")));
					ei.setSync(c.getInt(c.getColumnIndex("sync")));
					list.add(ei);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}

		return list;
	}

	/**
	 * Visszadja azokat az eventInstance-okat, amikhez a megadott content van hozzácsapva,
	 * vagyis annak az eventInstance-nak az eventje itt van az eventParams táblában a contentId-val együtt
	 * @param contentId
	 * @return
	 */
	public ArrayList<EventInstance> selectEventInstancesByContentIdFromNow(String contentId) {
		ArrayList<EventInstance> list = new ArrayList<EventInstance>();

		// EP.params is compared with contentId as bound text, and EE.end with the current time in
		// milliseconds; the deleted flag is not tested.
		String selectQuery = "SELECT * FROM event_instances AS EE, events AS E, eventParams AS EP " +
				"WHERE EE.event_id = E.event_id AND E.event_id = EP.eventId AND EP.params = ?" +
				" AND EE.end >= " + System.currentTimeMillis() +
				" ORDER BY EE.start ASC";

		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, new String[]{contentId});
			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					// Same field-by-field build as selectEventInstancesByIds, without occasions.
					EventInstance ei = new EventInstance();
					ei.setEventInstanceId(c.getInt(c.getColumnIndex("event_instance_id")));
					ei.setEventId(c.getString(c.getColumnIndex("event_id")));
					ei.setCalendarId(c.getString(c.getColumnIndex("calendar_id")));
					ei.setEventLang(c.getString(c.getColumnIndex("event_lang")));
					ei.setStart(c.getLong(c.getColumnIndex("start")));
					ei.setEnd(c.getLong(c.getColumnIndex("end")));
					ei.setAllDay(c.getInt(c.getColumnIndex("all_day")));
					ei.setSelected(c.getInt(c.getColumnIndex("selected")));
					ei.setDeleted(c.getInt(c.getColumnIndex("deleted")));
					ei.setSync(c.getInt(c.getColumnIndex("sync")));
					list.add(ei);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}

		return list;
	}

	public ArrayList<Integer> selectEventInstanceIdsByContentIdFromNow(String contentId) {
		ArrayList<Integer> list = new ArrayList<Integer>();

		// Same join and filters as selectEventInstancesByContentIdFromNow, returning ids only.
		String selectQuery = "SELECT event_instance_id FROM event_instances AS EE, events AS E, eventParams AS EP " +
				"WHERE EE.event_id = E.event_id AND E.event_id = EP.eventId AND EP.params = ?" +
				" AND EE.end >= " + System.currentTimeMillis() +
				" ORDER BY EE.start ASC";

		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, new String[]{contentId});
			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					int idx = c.getColumnIndex("event_instance_id");
					list.add(c.getInt(idx));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	public ArrayList<Integer> selectEventInstanceIdsFromNow() {
		ArrayList<Integer> list = new ArrayList<Integer>();

		// Covers every language and includes deleted rows; end is compared with the current time
		// in milliseconds.
		String selectQuery = "SELECT event_instance_id FROM event_instances AS EE " +
				"WHERE EE.end >= " + System.currentTimeMillis() +
				" ORDER BY EE.start ASC";

		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(selectQuery, null);
			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					int idx = c.getColumnIndex("event_instance_id");
					list.add(c.getInt(idx));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Deletes all rows of the table in every language, using the context from ApplicationContext
	 * rather than the one given at construction.
	 */
	public void clear() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL("DELETE FROM "+mTableName);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Both drops share one try, so if the first fails the second is not attempted.
	 */
	public void clearIndices() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL("DROP INDEX event_instances_idx1");
			db.execSQL("DROP INDEX event_instances_idx2");
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Indexes event_id for the joins with events and start for the ordering and range tests; a
	 * failure on the first index skips the second.
	 */
	public void addIndices() {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			db.execSQL("CREATE INDEX event_instances_idx1 ON event_instances (event_id)");
			db.execSQL("CREATE INDEX event_instances_idx2 ON event_instances (start)");
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}


}
