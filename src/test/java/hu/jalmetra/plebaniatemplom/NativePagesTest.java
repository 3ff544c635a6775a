/*
 * Robolectric tests of the native list pages, their detail pages, the about page, and the list
 * orderings. Each test begins with startAndSync, which runs the tourist data sync from the sight
 * search's refresh button and waits for its categories. That way the synced rows exist before any
 * list is opened through a menu entry such as PAGE#331, and row then follows a list action to its
 * detail page.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;

import hu.jalmetra.EContentViewer.Activity.SightSearchPage;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native list pages, their detail pages and the orderings of a list.
 */
public class NativePagesTest extends AppTestBase {

	/** Starts the app and runs the tourist data sync from the sight search's refresh button. */
	private static MyContentViewActivity startAndSync() throws Exception {
		MyContentViewActivity home = startApp();
		SightSearchPage search = launch(menu(home, "NATIVE#search_sights"));
		search.findViewById(R.id.bt_refresh).performClick();
		LinearLayout categories = (LinearLayout) search.findViewById(R.id.list);
		// Category rows appear only after the sync has filled the data, so this wait marks the end
		// of the sync.
		waitUntil(() -> categories.getChildCount() > 0);
		return home;
	}

	private static Activity row(Activity list, String action, int id, int page) throws Exception {
		// callPage must report that the row's action ran before the page it started is launched.
		assertTrue(callPage(list, action, id, page));
		return launch(nextStarted(list));
	}

	@Test
	public void listPagesShowTheSyncedRows() throws Exception {
		MyContentViewActivity home = startAndSync();
		String offers = html(launch(menu(home, "PAGE#331")));
		assertTrue(offers, offers.contains("<b>Church tour discount</b>") && offers.contains("<b>Coffee and cake</b>"));
		String organizers = html(launch(menu(home, "PAGE#351")));
		assertTrue(organizers, organizers.contains("navigateOrganizerContent(1201, 350)") && organizers.contains("<b>Parish Caritas</b>"));
		String games = html(launch(menu(home, "PAGE#361")));
		assertTrue(games, games.contains("<b>Church explorer</b>") && games.contains("<b>Quick quiz</b>"));
	}

	@Test
	public void detailPagesOpenFromListRowsAndTheAboutPageShowsTheAppVersion() throws Exception {
		MyContentViewActivity home = startAndSync();
		String offer = html(row(launch(menu(home, "PAGE#331")), "navigateOfferContent", 1001, 330));
		assertTrue(offer, offer.contains("<h1>Church tour discount</h1>") && offer.contains("10% off the guided tour."));
		String organizer = html(row(launch(menu(home, "PAGE#351")), "navigateOrganizerContent", 1201, 350));
		assertTrue(organizer, organizer.contains("<h1>Parish Caritas</h1>") && organizer.contains("<p>Social services.</p>"));
		String game = html(row(launch(menu(home, "PAGE#361")), "navigateGameContent", 1401, 360));
		assertTrue(game, game.contains("Church explorer"));
		// The app's own CPAbout: versionName.versionCode
		String about = html(launch(menu(home, "PAGE#380")));
		assertTrue(about, about.contains("Version: 1.0.1"));
	}

	@Test
	public void orderingButtonsMarkTheChosenOrdering() throws Exception {
		MyContentViewActivity home = startAndSync();
		SightSearchPage search = launch(menu(home, "NATIVE#search_sights"));
		waitUntil(() -> ((LinearLayout) search.findViewById(R.id.list)).getChildCount() > 0);
		// The search button opens the sight list with the default ordering.
		tap(search.findViewById(R.id.btnSearch));
		Activity list = launch(nextStarted(search));
		// The default ordering is the alphabetical one
		assertTrue(html(list), html(list).contains("abc-sorrend-gomb_aktiv"));
		// Ordering -4 clears the alphabetical marker while the rows remain; -3 sets the marker
		// again.
		callPage(list, "linkOrderType", -4);
		assertFalse(html(list), html(list).contains("abc-sorrend-gomb_aktiv"));
		assertTrue(html(list), html(list).contains("<b>Parish Church</b>"));
		callPage(list, "linkOrderType", -3);
		assertTrue(html(list), html(list).contains("abc-sorrend-gomb_aktiv"));
	}
}
