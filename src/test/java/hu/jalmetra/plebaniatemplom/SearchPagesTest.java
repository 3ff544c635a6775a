/*
 * Robolectric tests of the sight, event, tour and national-value search screens. Each test opens a
 * screen from the home page's menu and most press its refresh button to run the tourist data sync.
 * They set categories, keywords, dates, a town or the device position, then check the HTML of the
 * results activity that the search button starts. The helpers refresh, tick and search hold the
 * steps the tests share. Results and category rows arrive after the click, so the tests poll with
 * waitUntil.
 */
package hu.jalmetra.plebaniatemplom;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import hu.jalmetra.EContentViewer.Activity.EventSearchPage;
import hu.jalmetra.EContentViewer.Activity.NationalValueSearchPage;
import hu.jalmetra.EContentViewer.Activity.SightSearchPage;
import hu.jalmetra.EContentViewer.Activity.TourSearchPage;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.datepicker.DatePickerDialog;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four search screens: filters, results list and the refresh that runs the tourist data sync.
 */
public class SearchPagesTest extends AppTestBase {

	/** Presses the screen's refresh button and waits for the sync and the categories it loads. */
	private static void refresh(Activity search) throws InterruptedException {
		search.findViewById(R.id.bt_refresh).performClick();
		// A non-zero last update time marks a finished sync; the category rows fill in after it,
		// so the wait covers both.
		waitUntil(() -> Prefs.getLastTAUpdate(search) != 0 && categories(search).getChildCount() > 0);
	}

	private static LinearLayout categories(Activity search) {
		return (LinearLayout) search.findViewById(R.id.list);
	}

	/** Ticks the category row with the given name. */
	private static void tick(Activity search, String name) {
		// Rows are matched by their label text. The click toggles the box, so a second call for
		// the same name unticks it, and a name with no row fails the test with that name.
		LinearLayout list = categories(search);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(name)) {
				row.findViewById(R.id.checkBox).performClick();
				return;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Taps the search button and launches the results activity it starts.
	 */
	private static Activity search(Activity search) throws Exception {
		tap(search.findViewById(R.id.btnSearch));
		return launch(nextStarted(search));
	}

	@Test
	public void sightSearchFiltersByCategoryAndKeyword() throws Exception {
		MyContentViewActivity home = startApp();
		SightSearchPage page = launch(menu(home, "NATIVE#search_sights"));
		refresh(page);
		tick(page, "Lookout");
		String byCategory = html(search(page));
		assertTrue(byCategory, byCategory.contains("<b>Calvary Hill</b>"));
		assertFalse(byCategory, byCategory.contains("<b>Parish Church</b>"));

		// Unticking Lookout leaves the keyword as the only filter, and the lowercase "parish"
		// still finds Parish Church.
		tick(page, "Lookout");
		((EditText) page.findViewById(R.id.etLatnivalo)).setText("parish");
		String byWord = html(search(page));
		assertTrue(byWord, byWord.contains("<b>Parish Church</b>"));
		assertFalse(byWord, byWord.contains("<b>Calvary Hill</b>"));
	}

	@Test
	public void aRadiusAroundTheChosenTownAddsTheSightsWithinIt() throws Exception {
		MyContentViewActivity home = startApp();
		SightSearchPage page = launch(menu(home, "NATIVE#search_sights"));
		refresh(page);
		((TextView) page.findViewById(R.id.actvTelepules)).setText("Szentendre");
		String town = html(search(page));
		assertTrue(town, town.contains("<b>Parish Church</b>"));
		assertFalse(town, town.contains("<b>Calvary Hill</b>"));

		// Calvary Hill (Budapest) is 20 km from Szentendre's centre
		page.findViewById(R.id.tv30).performClick();
		String around = html(search(page));
		assertTrue(around, around.contains("<b>Parish Church</b>") && around.contains("<b>Calvary Hill</b>"));
		// The search started only the results activity that was already taken above.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void eventSearchFiltersByDatesAndOpensTheEventWithItsHtmlDescription() throws Exception {
		MyContentViewActivity home = startApp();
		EventSearchPage page = launch(menu(home, "NATIVE#search_events"));
		refresh(page);
		page.findViewById(R.id.ll_from).performClick();
		Calendar from = Calendar.getInstance();
		from.set(2030, Calendar.MAY, 1);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).onDateSelected(from);
		page.findViewById(R.id.ll_to).performClick();
		Calendar to = Calendar.getInstance();
		to.set(2030, Calendar.MAY, 31);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).onDateSelected(to);
		Activity list = search(page);
		String html = html(list);
		assertTrue(html, html.contains("<b>Organ concert</b>"));
		// Parish feast falls outside 1 to 31 May 2030, so it is not listed.
		assertFalse(html, html.contains("Parish feast"));

		// The greedy leading .* makes the group capture the id in the last row that links content
		// 320. With no such row, replaceAll returns the whole page and parseInt throws.
		int instance = Integer.parseInt(html.replaceAll("(?s).*navigateEventContent\\((\\d+), 320\\).*", "$1"));
		assertTrue(callPage(list, "navigateEventContent", instance, 320));
		String event = html(launch(nextStarted(list)));
		// The app's CPNativeEvent shows the long description as HTML
		assertTrue(event, event.contains("<p>Evening organ recital.</p>"));
	}

	@Test
	public void tourSearchFiltersByCategory() throws Exception {
		MyContentViewActivity home = startApp();
		TourSearchPage page = launch(menu(home, "NATIVE#search_tours"));
		refresh(page);
		tick(page, "Zarándoklat");
		String html = html(search(page));
		assertTrue(html, html.contains("Pilgrim trail"));
		assertFalse(html, html.contains("Downtown walk"));

		// After a search with every category ticked, unticking one leaves it out of the next search
		tick(page, "Zarándoklat");
		page.findViewById(R.id.cbSelectAll).performClick();
		assertTrue(html(search(page)).contains("Pilgrim trail"));
		tick(page, "Zarándoklat");
		html = html(search(page));
		assertTrue(html, html.contains("Downtown walk"));
		assertFalse(html, html.contains("Pilgrim trail"));
	}

	@Test
	public void nationalValueSearchFiltersByKeywordAndShowsTheLastSync() throws Exception {
		MyContentViewActivity home = startApp();
		NationalValueSearchPage page = launch(menu(home, "NATIVE#search_national_values"));
		refresh(page);
		((EditText) page.findViewById(R.id.et_national_value)).setText("altar");
		String html = html(search(page));
		assertTrue(html, html.contains("Baroque altar"));
		assertFalse(html, html.contains("Stations of the Cross"));

		// A new screen shows the time of the sync, not the epoch
		NationalValueSearchPage again = launch(menu(home, "NATIVE#search_national_values"));
		// A fresh screen loads its categories without a refresh, since the sync already ran.
		waitUntil(() -> categories(again).getChildCount() > 0);
		String label = ((TextView) again.findViewById(R.id.tv_last_update)).getText().toString();
		// The label must carry the current year, because the sync ran during this test.
		assertTrue(label, label.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
	}

	@Test
	public void aKeywordShorterThanThreeLettersIsRefused() throws Exception {
		MyContentViewActivity home = startApp();
		for (String search : new String[] {"NATIVE#search_sights", "NATIVE#search_events", "NATIVE#search_tours", "NATIVE#search_national_values"}) {
			Activity page = launch(menu(home, search));
			// Only the sights screen runs the sync; the later screens just wait for their category
			// rows.
			if (search.equals("NATIVE#search_sights")) {
				refresh(page);
			}
			waitUntil(() -> categories(page).getChildCount() > 0);
			// Sights and events share the etLatnivalo field id.
			int field = page instanceof TourSearchPage ? R.id.et_tour : page instanceof NationalValueSearchPage ? R.id.et_national_value : R.id.etLatnivalo;
			((EditText) page.findViewById(field)).setText("ab");
			tap(page.findViewById(R.id.btnSearch));
			// Runs the main looper's queued work, so any activity the search would start is
			// recorded before the check.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertNull(search, shadowOf(page).getNextStartedActivity());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(search, dialog.isShowing());
			assertEquals(page.getString(R.string.msg_too_short), ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void retryAfterGoingOnlineRunsTheSync() throws Exception {
		MyContentViewActivity home = startApp();
		TourSearchPage page = launch(menu(home, "NATIVE#search_tours"));
		// With the network off, the refresh shows a dialog and stores no sync time.
		setNetwork(-1);
		page.findViewById(R.id.bt_refresh).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, Prefs.getLastTAUpdate(page));

		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Going online and pressing the dialog's retry button runs the sync and closes the dialog.
		dialog.findViewById(R.id.bt_again).performClick();
		waitUntil(() -> Prefs.getLastTAUpdate(page) != 0 && categories(page).getChildCount() > 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void positionModeKeepsTheSightsWithinTheRadius() throws Exception {
		MyContentViewActivity home = startApp();
		SightSearchPage page = launch(menu(home, "NATIVE#search_sights"));
		refresh(page);
		// The location permission and an enabled GPS provider let the position mode get a fix.
		shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		page.findViewById(R.id.cbPoziciom).performClick();
		tap(page.findViewById(R.id.btnSearch));
		// The device stands in Szentendre; Calvary Hill (Budapest) is 20 km off, past the 10 km radius
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.67);
		here.setLongitude(19.07);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// The results are taken only after the simulated fix, so the search waits for a position
		// before it starts.
		String html = html(launch(nextStarted(page)));
		assertTrue(html, html.contains("<b>Parish Church</b>"));
		assertFalse(html, html.contains("<b>Calvary Hill</b>"));
	}
}
