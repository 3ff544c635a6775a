/*
 * Exercises the tour and first-page features against the app's synced tourist data. startAndSync
 * opens the tour search from the menu and presses refresh, and tourPage then goes from the search
 * results to one tour's page. Most tests then call the page's own functions (downloadTour,
 * launchTour, deleteTour, updateTour, tourOnMap) and check the html it is redrawn with, the files
 * under the tour's folder, or the intent it starts. Conn.TOURS_DOWNLOAD_AT_START and the network
 * are static state that individual tests change.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Activity.TourSearchPage;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tours: download, launch, update, delete and the map from a tour's page; the highlighted
 * events and offers on the first page.
 */
public class ToursAndHighlightsTest extends AppTestBase {

	@After
	public void downloadToursAtStartAgain() {
		// The flag is static, so a test that switches it off would change every later test in the
		// run without this reset.
		Conn.TOURS_DOWNLOAD_AT_START = true;
	}

	/** Starts the app and runs the tourist data sync from the tour search's refresh. */
	private static TourSearchPage startAndSync() throws Exception {
		// The search page is reached through the menu item "NATIVE#search_tours" of the started
		// app.
		TourSearchPage search = launch(menu(startApp(), "NATIVE#search_tours"));
		search.findViewById(R.id.bt_refresh).performClick();
		// The sync is only finished when both hold: the last update time has been stored (it
		// starts at 0) and the result list has at least one row.
		waitUntil(() -> Prefs.getLastTAUpdate(search) != 0 && ((LinearLayout) search.findViewById(R.id.list)).getChildCount() > 0);
		return search;
	}

	/** The tour's page, opened from the tour search's results. */
	private static Activity tourPage(int tourId) throws Exception {
		TourSearchPage search = startAndSync();
		tap(search.findViewById(R.id.btnSearch));
		Activity list = launch(nextStarted(search));
		// The row's html must hold the same call, with 310 as second argument, that callPage makes
		// below, so the test runs what a tap on the row would.
		assertTrue(html(list), html(list).contains("navigateTourContent(" + tourId + ", 310)"));
		File thumb = new File(ApplicationContext.getToursDir(), tourId + ".jpg");
		// The thumbnail comes down with the sync into the tours folder as <id>.jpg, and the list
		// uses its file path as the image source.
		assertTrue(html(list), thumb.isFile() && html(list).contains("<img src=\"" + thumb));
		callPage(list, "navigateTourContent", tourId, 310);
		return launch(nextStarted(list));
	}

	@Test
	public void aTourIsDownloadedLaunchedAndDeletedFromItsPage() throws Exception {
		// With the flag off the pack is not on the device yet, so the page starts with the
		// download button and no start button.
		Conn.TOURS_DOWNLOAD_AT_START = false;
		Activity tour = tourPage(601);
		File pack = new File(ApplicationContext.getTourDir(601), "tour_601.json");
		assertFalse(pack.exists());
		assertTrue(html(tour), html(tour).contains("downloadTour('601')") && html(tour).contains("<div class=\"pill stops\">2</div>"));
		assertFalse(html(tour), html(tour).contains("launchTour("));

		callPage(tour, "downloadTour", 601);
		// The download runs in the background; the page gets the start button (launchTour with
		// 317) only after the pack is stored.
		waitUntil(() -> html(tour).contains("launchTour('601', 317)"));
		// A file inside a stop's folder shows that the pack's entries were unpacked into the
		// tour's folder, not only its json.
		assertTrue(pack.exists() && new File(ApplicationContext.getTourDir(601), "tour_item_6012/guide2.mp3").exists());
		assertTrue(html(tour), html(tour).contains("deleteTour('601')") && !html(tour).contains("downloadTour("));

		// The start button opens the stop list, filled from the pack
		callPage(tour, "launchTour", 601, 317);
		Intent started = nextStarted(tour);
		assertEquals(601, started.getIntExtra("TourId", 0));
		String stops = html(launch(started));
		assertTrue(stops, stops.contains("<b>Parish Church</b>") && stops.contains("tours/601/tour_item_6012/photo2.jpg"));

		callPage(tour, "deleteTour", 601);
		// Deleting removes the whole tour folder, and the page goes back to offering the download.
		assertFalse(new File(ApplicationContext.getTourDir(601)).exists());
		assertTrue(html(tour), html(tour).contains("downloadTour('601')") && !html(tour).contains("launchTour("));
	}

	@Test
	public void anUpdatedTourIsDownloadedAgainFromItsUpdateButton() throws Exception {
		Conn.TOURS_DOWNLOAD_AT_START = false;
		Activity tour = tourPage(602);
		callPage(tour, "downloadTour", 602);
		waitUntil(() -> html(tour).contains("launchTour('602', 317)"));
		assertFalse(html(tour), html(tour).contains("updateTour("));
		File pack = new File(ApplicationContext.getTourDir(602), "tour_602.json");
		// Removing the json means that its return after updateTour proves the tour was downloaded
		// again.
		assertTrue(pack.delete());

		// What the sync marks for a tour on the device that the server has changed
		TourDAO.getInstance(tour).setUpdate(602, true);
		// Launching the same intent again draws the page anew from the database row just marked.
		Activity again = launch(tour.getIntent());
		assertTrue(html(again), html(again).contains("updateTour('602')"));
		callPage(again, "updateTour", 602);
		waitUntil(() -> !html(again).contains("updateTour("));
		assertTrue(pack.exists());
		// After the update the "en" row no longer carries the update mark.
		assertFalse(TourDAO.getInstance(tour).selectByIdAndLang(602, "en").hasUpdate());
	}

	@Test
	public void theStopListsMapButtonShowsTheTourOnItsMap() throws Exception {
		// The flag stays on in this test, so launchTour is called without a downloadTour first.
		Activity tour = tourPage(603);
		callPage(tour, "launchTour", 603, 317);
		Activity stops = launch(nextStarted(tour));
		assertTrue(html(stops), html(stops).contains("tourOnMap(603)"));
		callPage(stops, "tourOnMap", 603);
		Intent map = nextStarted(stops);
		assertEquals(SchematicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(603, map.getIntExtra(SchematicMapActivity.EXTRA_TOUR_ID, 0));
	}

	@Test
	public void offlineTheDownloadButtonAsksForTheInternet() throws Exception {
		Conn.TOURS_DOWNLOAD_AT_START = false;
		Activity tour = tourPage(601);
		// -1 stands for no connection; the button must then only show a dialog.
		setNetwork(-1);
		callPage(tour, "downloadTour", 601);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(ApplicationContext.getTourDir(601)).exists());
		assertTrue(html(tour), html(tour).contains("downloadTour('601')"));
		// Wi-Fi is set back at the end of this test.
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void theFirstPageShowsTheHighlightedEventsAndOffers() throws Exception {
		MyContentViewActivity home = startApp();
		// The home page was drawn before the sync, so it is opened again from the menu to show the
		// synced events and offers.
		startAndSync();
		String first = html(launch(menu(home, "PAGE#100")));
		assertTrue(first, first.contains("<h1>Home</h1>"));
		// The event of category 100 with the title its params give, dated by its first occasion
		assertTrue(first, first.contains("<h1>Tonight: organ concert</h1><h2 class=\"date\">2030. 05. 10.</h2>"));
		// Only the highlighted event is on the page, so another event of the data such as Parish
		// feast must not be.
		assertFalse(first, first.contains("Parish feast"));
		// The offer of category 98
		assertTrue(first, first.contains("navigateOfferContent(1001, ") && first.contains("<h1 class=\"title\">Church tour discount</h1>"));
		assertFalse(first, first.contains("Coffee and cake"));

		// With the offers switched off only the events show
		ApplicationContext.HIGHLIGHTED_OFFERS_ON_FIRST_PAGE = false;
		// The page is opened again so that it is built with the offers switched off.
		first = html(launch(menu(home, "PAGE#100")));
		assertTrue(first, first.contains("Tonight: organ concert") && !first.contains("Church tour discount"));
	}
}
