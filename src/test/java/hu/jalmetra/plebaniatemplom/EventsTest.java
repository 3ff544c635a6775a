/*
 * Robolectric tests that use the app as a user would. Each test starts the app and calls a page's
 * handler by name through callPage. It then launches the activity that call started and checks the
 * rendered HTML or the rows that EventInstanceDAO, EventDAO and EventCategoryDAO return. The
 * default time zone is set to Budapest before each test and put back after it, so the dates in the
 * expected HTML and the device-calendar timestamps match that zone. One test registers
 * DeviceCalendar as the platform calendar provider to capture what the app inserts.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.EventSearchPage;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.datepicker.DatePickerDialog;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events and calendar: the month calendar and its lists, "my events", the device calendar, the
 * event data sync and the removal of old events at start. The device is in Hungary.
 */
public class EventsTest extends AppTestBase {

	/**
	 * Holds the JVM default zone saved by hungary(); restore() puts it back so the Budapest
	 * setting does not carry into later tests.
	 */
	private TimeZone zone;

	@Before
	public void hungary() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Gives the first day of the month that is `months` from today, in the format of the
	 * calendar's links. Day 1 is set before adding, so 31 January plus one month gives 1 February,
	 * not a day in March.
	 */
	private static String monthStart(int months) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** The calendar of August 2030, opened from the home page's calendar link. */
	private static CalendarViewActivity august2030() throws Exception {
		MyContentViewActivity home = startApp();
		callPage(home, "linkCalendar");
		CalendarViewActivity calendar = launch(nextStarted(home));
		callPage(calendar, "navigateCalendar", 160, "2030-08-01");
		return calendar;
	}

	/**
	 * Clicks an options menu item and launches the activity that the click starts.
	 */
	private static CalendarViewActivity menu(CalendarViewActivity from, int item) throws Exception {
		shadowOf(from).clickMenuItem(item);
		return launch(nextStarted(from));
	}

	@Test
	public void calendarShowsMonthDayAndEventPage() throws Exception {
		MyContentViewActivity home = startApp();
		callPage(home, "linkCalendar");
		CalendarViewActivity calendar = launch(nextStarted(home));
		// The calendar opens at the current month, so its next arrow points at the first day of
		// the following month.
		assertTrue(html(calendar), html(calendar).contains("navigateCalendar(160, '" + monthStart(1) + "')"));

		// Swiping moves a month forward and back, but never before the current month
		calendar.onRightToLeft(null);
		// One swipe forward shows next month, so the next arrow now points two months ahead.
		assertTrue(html(calendar).contains("navigateCalendar(160, '" + monthStart(2) + "')"));
		calendar.onLeftToRight(null);
		// Two swipes back from next month would reach last month, yet the next arrow shows
		// monthStart(1) again, so the calendar stays at the current month.
		calendar.onLeftToRight(null);
		assertTrue(html(calendar).contains("navigateCalendar(160, '" + monthStart(1) + "')"));

		// August 2030 marks the fair's day only
		callPage(calendar, "navigateCalendar", 160, "2030-08-01");
		assertTrue(html(calendar), html(calendar).contains("<td class=\"event\" onclick=\"navigateCalendarDay(160, '2030-08-10')\">10</td>"));
		// Splitting on the marker gives one piece more than the marker occurs, so this counts the
		// event cells.
		assertEquals(1, html(calendar).split("class=\"event\"").length - 1);
		// A device west of Hungary marks the same day of the month
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		callPage(calendar, "navigateCalendar", 160, "2030-08-01");
		assertTrue(html(calendar), html(calendar).contains("navigateCalendarDay(160, '2030-08-10')"));
		// Sets Budapest again for the rest of this test, because hungary() runs only once before
		// it.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));

		callPage(calendar, "navigateCalendarDay", 160, "2030-08-10");
		CalendarViewActivity day = launch(nextStarted(calendar));
		// The off div marks an instance that is not on the user's list; after the toggle in the
		// next test it reads on.
		assertTrue(html(day), html(day).contains("<li event_id='4' content_id='172'><div class=\"off\"></div>"));
		assertTrue(html(day).contains("MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'), $(this).closest('li').attr('content_id'))"));

		callPage(day, "navigateEventContent", 4, 172);
		CalendarViewActivity event = launch(nextStarted(day));
		assertTrue(html(event), html(event).contains("<h1>Church fair</h1><p>2030. 08. 10. 12:00 - 2030. 08. 10. 14:00</p><p>Church garden</p>"));
	}

	@Test
	public void monthAllAndMyEventLists() throws Exception {
		CalendarViewActivity calendar = august2030();
		// This list holds only the shown month's events, so the Concert, which the all-events menu
		// item lists, is missing here.
		callPage(calendar, "navigateCalendarMonth", 160);
		CalendarViewActivity month = launch(nextStarted(calendar));
		assertTrue(html(month), html(month).contains("<b>Church fair</b>"));
		assertFalse(html(month).contains("<b>Concert</b>"));
		assertFalse(html(month).contains("<b>Búcsú</b>"));

		CalendarViewActivity all = menu(calendar, R.id.eventlistitem);
		assertTrue(html(all), html(all).contains("<b>Church fair</b>"));
		assertTrue(html(all).contains("<b>Concert</b>"));
		// the fair of 2024 is over
		assertEquals(1, html(all).split("<b>Church fair</b>").length - 1);
		assertFalse(html(all).contains("<b>Hangverseny</b>"));

		CalendarViewActivity mine = menu(calendar, R.id.myeventlistitem);
		// Nothing has been picked yet, so the my-events list has no titles.
		assertFalse(html(mine), html(mine).contains("<b>"));
	}

	@Test
	public void myEventToggleFromTheCalendarLists() throws Exception {
		CalendarViewActivity calendar = august2030();
		callPage(calendar, "navigateCalendarDay", 160, "2030-08-10");
		CalendarViewActivity day = launch(nextStarted(calendar));

		// The toggle returns true and sets instance 4's selected flag to 1.
		assertTrue(callPage(day, "addremoveMyEvent", 0, 4, 2));
		assertEquals(1, EventInstanceDAO.getInstance(day).getEventInstanceById(4).getSelected());
		// Back from the event page, the day list reloads its whole day, the morning mass too
		callPage(day, "navigateEventContent", 4, 172);
		// Plays back the event page finishing with RESULT_OK, which makes the day list reload.
		shadowOf(day).receiveResult(nextStarted(day), CalendarViewActivity.RESULT_OK, null);
		assertTrue(html(day), html(day).contains("<li event_id='4' content_id='172'><div class=\"on\">"));
		assertTrue(html(day), html(day).contains("<li event_id='10' content_id='172'><div class=\"off\">"));
		// The my-events list is opened from the calendar's menu and shows the picked instance as
		// on.
		CalendarViewActivity mine = menu(calendar, R.id.myeventlistitem);
		assertTrue(html(mine), html(mine).contains("<li event_id='4' content_id='172'><div class=\"on\">"));

		// The event page's menu takes it off the list again and tells the list to reload
		callPage(mine, "navigateEventContent", 4, 172);
		CalendarViewActivity event = launch(nextStarted(mine));
		shadowOf(event).clickMenuItem(R.id.addremoveeventitem);
		// The menu toggle clears the flag, and the RESULT_OK result tells the list that opened the
		// event page to reload.
		assertEquals(0, EventInstanceDAO.getInstance(day).getEventInstanceById(4).getSelected());
		assertEquals(CalendarViewActivity.RESULT_OK, shadowOf(event).getResultCode());
	}

	/** The programme search of the side menu lists the synced events up to May 2030 natively. */
	@Test
	public void myEventToggleFromANativeEventList() throws Exception {
		MyContentViewActivity home = startApp();
		Activity list = MapsAndDatesTest.programmesUntil(home, Calendar.MAY, 31);

		// The synced instance id is read from the database, and both the list row and its onclick
		// carry it.
		int id = EventInstanceDAO.getInstance(home).selectByEventID(401, "en").get(0).getEventInstanceId();
		assertTrue(html(list), html(list).contains(String.format("<li event_id='%d' onclick=\"navigateEventContent(%d, 320)\"><div class=\"off\"></div><b>Organ concert</b> 2030.05.10. 19:00 - 2030.05.17. 21:00", id, id)));
		assertTrue(callPage(list, "addremoveMyEvent", 321, id, 123));
		assertEquals(1, EventInstanceDAO.getInstance(home).getEventInstanceById(id).getSelected());
	}

	/** A calendar provider of the device with one calendar; it keeps what is inserted. */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * This list is static, so it outlives provider instances. The test clears it first, and
		 * the second insert lands at index 1.
		 */
		static final List<ContentValues> inserted = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its selection, gets back one calendar with id 7, and the app
			// writes that id into calendar_id.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
			cursor.addRow(new Object[] {"7", "Personal"});
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void insertEventIntoTheDeviceCalendar() throws Exception {
		// Registers the provider under the platform calendar's authority, so the app's calendar
		// queries and inserts reach it.
		Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
		DeviceCalendar.inserted.clear();
		CalendarViewActivity calendar = august2030();
		callPage(calendar, "navigateCalendarDay", 160, "2030-08-10");
		CalendarViewActivity day = launch(nextStarted(calendar));
		callPage(day, "navigateEventContent", 4, 172);
		CalendarViewActivity event = launch(nextStarted(day));

		shadowOf(event).clickMenuItem(R.id.insertintocalendar);
		// The menu item opens a dialog, and its OK button does the insert.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals(1, DeviceCalendar.inserted.size());
		ContentValues values = DeviceCalendar.inserted.get(0);
		assertEquals(7, (int) values.getAsInteger("calendar_id"));
		assertEquals("Church fair", values.getAsString("title"));
		assertEquals("Church garden", values.getAsString("eventLocation"));
		// dtend minus dtstart is 7,200,000 ms, which is two hours, the 12:00 to 14:00 that the
		// event page shows.
		assertEquals(1912586400000L, (long) values.getAsLong("dtstart"));
		assertEquals(1912593600000L, (long) values.getAsLong("dtend"));
		assertEquals(event.getString(R.string.msg_event_added), ShadowToast.getTextOfLatestToast());

		// The day list's link to the event's own content (list type 5)
		callPage(day, "linkContentWithEvent", 172, 4);
		CalendarViewActivity content = launch(nextStarted(day));
		shadowOf(content).clickMenuItem(R.id.insertintocalendar);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// The content page's menu inserts the same event, captured as the second row.
		assertEquals("Church fair", DeviceCalendar.inserted.get(1).getAsString("title"));
	}

	@Test
	public void syncReplacesTheEventData() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		// After the sync, event 3 is gone and events 401 and 402 come from the synced data.
		assertNull(EventDAO.getInstance(home).selectByPriKey(3, "en"));
		assertEquals("Organ concert", EventDAO.getInstance(home).selectByPriKey(401, "en").getTitle());
		assertEquals("Parish feast", EventDAO.getInstance(home).selectByPriKey(402, "en").getTitle());
		assertFalse(EventInstanceDAO.getInstance(home).selectByEventID(401, "en").isEmpty());
		assertFalse(EventCategoryDAO.getInstance(home).selectAllIds().isEmpty());
	}

	@Test
	public void oldEventsGoAtStartWhenTheSettingIsOn() throws Exception {
		// The fair of 2024 on the user's list stays, flagged deleted; the others of 2024 go
		CalendarViewActivity calendar = august2030();
		// Moves the calendar to August 2024 and puts instance 2 of the 2024 fair on the user's
		// list.
		callPage(calendar, "navigateCalendar", 160, "2024-08-01");
		callPage(calendar, "navigateCalendarDay", 160, "2024-08-10");
		CalendarViewActivity day = launch(nextStarted(calendar));
		callPage(day, "addremoveMyEvent", 0, 2, 2);

		// With the setting still off, a restart keeps the old instance 1.
		startApp();
		assertNotNull(EventInstanceDAO.getInstance(day).getEventInstanceById(1));

		ApplicationContext.setAutoRemoveOldEvents(true);
		startApp();
		EventInstanceDAO dao = EventInstanceDAO.getInstance(day);
		// getEventInstanceById no longer finds instances 1 and 2, but selectByIdAndLang still
		// returns the row of instance 2, flagged deleted.
		assertNull(dao.getEventInstanceById(1));
		assertNull(dao.getEventInstanceById(2));
		assertEquals(1, dao.selectByIdAndLang(2, "en").getDeleted());
		// Instances 3 to 8 stay, none of them flagged.
		for (int id = 3; id <= 8; id++) {
			assertEquals(0, dao.getEventInstanceById(id).getDeleted());
		}
	}

	/** The content view's event pages: the menu's calendar event list and a row's event, the programme list page. */
	@Test
	public void contentViewEventListsAndACalendarEvent() throws Exception {
		MyContentViewActivity home = startApp();
		ContentViewActivity events = launch(menu(home, "PAGE#170"));
		callPage(events, "navigateEventContent", 4, 172);
		ContentViewActivity fair = launch(nextStarted(events));
		String event = html(fair);
		assertTrue(event, event.contains("<h1>Church fair</h1><p>2030. 08. 10. 12:00 - 2030. 08. 10. 14:00</p><p>Church garden</p>"));
		// A content-package event has no event params: its parent link looks for a parent page, and
		// the fair's page has none
		assertTrue(callPage(fair, "linkParent"));
		// linkParent returns true yet starts no activity.
		assertNull(shadowOf(fair).getNextStartedActivity());

		// The programme list page without a search lists the coming events of its categories
		syncTouristData(home);
		callPage(home, "linkMe", 321);
		String list = html(launch(nextStarted(home)));
		assertTrue(list, list.contains("<b>Organ concert</b>") && list.contains("<b>Parish feast</b>"));
	}

	@Test
	public void eventSearchByCategoryAndBySettlement() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		EventSearchPage search = launch(menu(home, "NATIVE#search_events"));
		// The to-date field opens a date picker, and choosing 31 July 2030 sets the end of the
		// search range.
		search.findViewById(R.id.ll_to).performClick();
		Calendar to = Calendar.getInstance();
		to.set(2030, Calendar.JULY, 31);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).onDateSelected(to);
		ViewGroup categories = (ViewGroup) search.findViewById(R.id.list);
		// The category rows appear later, so the test polls until both are there.
		waitUntil(() -> categories.getChildCount() == 2);

		categories.getChildAt(1).findViewById(R.id.checkBox).performClick();
		tap(search.findViewById(R.id.btnSearch));
		String feast = html(launch(nextStarted(search)));
		assertTrue(feast, feast.contains("<b>Parish feast</b>") && !feast.contains("<b>Organ concert</b>"));

		// Clicking the same box again unticks it, so the second search filters by settlement
		// alone.
		categories.getChildAt(1).findViewById(R.id.checkBox).performClick();
		((EditText) search.findViewById(R.id.actvTelepules)).setText("Szentendre");
		tap(search.findViewById(R.id.btnSearch));
		String town = html(launch(nextStarted(search)));
		assertTrue(town, town.contains("<b>Organ concert</b>") && !town.contains("<b>Parish feast</b>"));
	}
}
