/*
 * Robolectric tests that open the map from an event list, an event page and a national value page,
 * and check the dates synced events show there and on the event page. Each test runs with the
 * default time zone set to Budapest and restored afterwards, so times from Unix seconds render the
 * same on any machine. programmesUntil syncs and searches the programmes up to a day of 2030;
 * leaflet opens a page's map, waits for the Leaflet page to load and returns the map's "Android"
 * JavaScript interface. The static mapActivity keeps the map screen leaflet last opened, for
 * following a marker.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import hu.jalmetra.EContentViewer.Activity.EventSearchPage;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.datepicker.DatePickerDialog;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Leaflet map of the event, event list and national value pages, and the dates the synced
 * events (Unix seconds) show on them. The device is in Hungary.
 */
public class MapsAndDatesTest extends AppTestBase {

	private TimeZone zone;

	@Before
	public void hungary() {
		zone = TimeZone.getDefault();
		// The default zone is JVM-wide, which is why it is saved before and restored after each
		// test.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void eventEventListAndNationalValuePagesShowTheirPointsOnTheMap() throws Exception {
		MyContentViewActivity home = startApp();
		// Up to 31 May only the concert falls in the range; up to 30 June the parish feast is
		// added, for two map points.
		Activity list = programmesUntil(home, Calendar.MAY, 31);
		LeafletMapActivity.MyJavaScriptInterface map = leaflet(list, "linkMap", 321);
		assertEquals(1, map.getSize());
		assertEquals("Organ concert", map.getTitleAt(0));
		assertEquals("Szentendre, Fő tér 1.", map.getAddressAt(0));

		Activity event = open(list, "navigateEventContent", firstConcert(home), 320);
		map = leaflet(event, "linkMap", 320);
		assertEquals(1, map.getSize());
		// A tiny delta makes the double comparison exact in practice.
		assertEquals(47.6694, map.getLatAt(0), 1e-9);
		assertEquals("2030-05-10 - 2030-05-17", map.getDate(0));

		Activity value = open(home, "navigateNationalValueContent", 801, 340);
		assertTrue(html(value), html(value).contains("<h1>Baroque altar</h1><p>Szentendre "));
		map = leaflet(value, "linkMap", 340);
		assertEquals(1, map.getSize());
		assertEquals("Baroque altar", map.getTitleAt(0));
		assertEquals(19.0756, map.getLongAt(0), 1e-9);
	}

	@Test
	public void eventPageFromTheProgrammeListShowsItsDates() throws Exception {
		MyContentViewActivity home = startApp();
		Activity event = open(programmesUntil(home, Calendar.MAY, 31), "navigateEventContent", firstConcert(home), 320);
		assertTrue(html(event), html(event).contains("<div class=\"begin\"><div>2030. 05. 10.</div><div class=\"time\">19:00</div></div>"));
		assertTrue(html(event).contains("<div class=\"end\"><div>2030. 05. 17.</div><div class=\"time\">21:00</div></div>"));
	}

	/** The tourist data sync of Settings, then the side menu's programme search up to the day of 2030. */
	static Activity programmesUntil(MyContentViewActivity home, int month, int day) throws Exception {
		syncTouristData(home);
		EventSearchPage search = launch(menu(home, "NATIVE#search_events"));
		search.findViewById(R.id.ll_to).performClick();
		Calendar to = Calendar.getInstance();
		// The month is Calendar's zero-based constant; the time of day stays the current one.
		to.set(2030, month, day);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).onDateSelected(to);
		tap(search.findViewById(R.id.btnSearch));
		return launch(nextStarted(search));
	}

	@Test
	public void eventListMapShowsEachEventsDateAndOpensItsPage() throws Exception {
		MyContentViewActivity home = startApp();
		Activity list = programmesUntil(home, Calendar.JUNE, 30);
		LeafletMapActivity.MyJavaScriptInterface map = leaflet(list, "linkMap", 321);
		assertEquals(2, map.getSize());
		assertEquals("Parish feast", map.getTitleAt(1));
		assertEquals("2030-06-29 10:00 - 18:00", map.getDate(1));
		// mapActivity is the map screen that the leaflet call above opened.
		Intent page = MapsTest.followMarker(mapActivity, 1);
		assertEquals(320, page.getIntExtra("ContentID", 0));
		assertEquals(EventInstanceDAO.getInstance(home).selectByEventID(402, "en").get(0).getEventInstanceId(), page.getIntExtra("EventID", 0));
	}

	private static int firstConcert(Activity home) {
		// Event instance ids are looked up, not fixed, so the first instance of event 401 in
		// English is read from the database.
		return EventInstanceDAO.getInstance(home).selectByEventID(401, "en").get(0).getEventInstanceId();
	}

	private static Activity open(Activity from, String action, Object... args) throws Exception {
		callPage(from, action, args);
		return launch(nextStarted(from));
	}

	/**
	 * Set by every leaflet call; it is static because leaflet is static.
	 */
	private static Activity mapActivity;

	private static LeafletMapActivity.MyJavaScriptInterface leaflet(Activity page, String action, Object... args) throws Exception {
		Activity map = mapActivity = open(page, action, args);
		// String.valueOf turns a not yet loaded null URL into "null", so the wait keeps polling
		// instead of failing.
		waitUntil(() -> String.valueOf(shadowOf(webView(map)).getLastLoadedUrl()).endsWith("/leaflet_map.html"));
		return (LeafletMapActivity.MyJavaScriptInterface) shadowOf(webView(map)).getJavascriptInterface("Android");
	}
}
