/*
 * Drives the app through its real screens against the local server AppTestBase starts. Each test
 * opens the splash screen with startApp, then moves on by calling the page bridge (callPage),
 * tapping the side menu, feeding touches or asking the web view client about urls, and checks the
 * HTML the next content view loads. The private helpers chain callPage, nextStarted and launch, so
 * a content id becomes an opened activity and its last loaded HTML. MyLocation.myLocation is
 * static, so a position simulated in one test would still be set in the next; the @After method
 * here clears it before the base class waits for background work and drops the app's singletons.
 */
package hu.jalmetra.plebaniatemplom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.SightSearchPage;
import hu.jalmetra.EContentViewer.Activity.WebActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;
import hu.jalmetra.plebaniatemplom.Activity.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content pages and navigation: every content and page type the page factory maps, group
 * and parent/child navigation, the side menu, home, external links, search and favourites, the
 * distance ordering and the dynamic list.
 */
public class ContentPagesTest extends AppTestBase {

	@After
	public void forgetLocation() {
		MyLocation.myLocation = null;
	}

	@Test
	public void everyMappedContentTypeOpensThroughLinkMe() throws Exception {
		Activity home = startApp();
		Object[][] pages = {
				{101, "The church was consecrated in 1780."},                          // 1 CPContent
				{110, "<h1>Information</h1><ul><li onclick=\"linkMe(101)\">"},        // 2 CPList with its children
				{120, "<title>Help</title>"},                                         // 4 CPHelp
				{130, "function fixMap(){"},                                          // 5 CPSchematicMap
				{140, "<h1>Walk in the church</h1><h2>"},                             // 6 CPGroup with one child
				{150, "maximum-scale=4.0, user-scalable=no"},                         // 8 CPHotSpot
				{160, "onclick=\"navigateCalendar(160, "},                            // 9 CPCalendar
				{170, "<b>Concert</b>"},                                              // 11 CPEventList
				{180, "<li onclick=\"playAudio(1010)\">Bells</li><li onclick=\"playAudio(1011)\">Organ music</li>"}, // 18 CPMediaList
				{190, "<h1>Places nearby</h1><ul><li onclick=\"linkMe(194)\">"},     // 22 CPDynamicList
				{191, "Calvary</li>"},                                                // 23 CPDynamicListItem
		};
		// open() goes through linkMe from the same home activity each time, so every page is
		// launched as a new activity.
		for (Object[] page : pages) {
			String html = open(home, (Integer) page[0]);
			// Newlines are stripped so a fragment can span line breaks in the served HTML. The
			// failure message carries the id and the whole page.
			assertTrue(page[0] + ": " + html, html.replace("\n", "").contains((String) page[1]));
		}
		// 3 CPListItem: the item alone
		String item = open(home, 111);
		// Item 111 must show its own entry and not the Mass times text that the whole list 110
		// shows.
		assertTrue(item, item.contains("History of the church</li>") && !item.contains("Mass times"));
		// Type 24 (CPWalkPage) is a placeholder: the view gets an empty page
		assertEquals("", open(home, 200));
	}

	@Test
	public void pageTypesOpenThroughTheContentIdIntent() throws Exception {
		startApp();
		// show() puts the page type into the intent itself, so the type under test is the one
		// named here and not one picked by linkMe.
		assertTrue(show(101, Enums.PageType.ptContent).contains("<h1>History of the church</h1>"));
		// The project list shows the page and the start pages of the other projects; there are none
		String projects = show(120, Enums.PageType.ptProjectList);
		assertTrue(projects, projects.contains("Tap an item to open it.") && !projects.contains("<h1>Home</h1>"));
		// A schematic map item shows the linked content with a marker named by the map link
		String item = show(131, Enums.PageType.ptSchematicMapItem);
		assertTrue(item, item.contains("usemap=\"#plan\""));
		assertTrue(item, item.contains("<div id='preview'>High altar</div>") && item.contains(".css(\"left\",120*ratio"));
	}

	@Test
	public void groupPagesMoveByLinkAndBySwipe() throws Exception {
		// Later link calls and swipes change this same activity's HTML instead of starting another
		// one, so html(group) is read again after each step.
		Activity group = launch(linkMe(startApp(), 140));
		// The group keeps its position; going back past the first child stays on the first
		callPage(group, "linkPrev");
		// After two linkPrev calls from the first child the position is still High altar, so the
		// single linkNext below reaches Pulpit.
		callPage(group, "linkPrev");
		assertTrue(html(group).contains("<h2>High altar</h2>"));
		callPage(group, "linkNext");
		assertTrue(html(group).contains("<h2>Pulpit</h2>"));
		// A swipe from x 400 to 100 moves the finger leftwards and acts like linkNext; 100 to 400
		// acts like linkPrev.
		swipe(group, 400, 100);
		assertTrue(html(group).contains("<h2>Font</h2>"));
		swipe(group, 400, 100);
		// Font is the last child, so a second leftward swipe leaves the page unchanged.
		assertTrue("the last child stays", html(group).contains("<h2>Font</h2>"));
		swipe(group, 100, 400);
		assertTrue(html(group).contains("<h2>Pulpit</h2>"));

		// Outside a group, next and previous follow the parent's children
		Activity item = launch(linkMe(group, 112));
		// Item 112 is a child of list 110; its neighbours open as new activities, so their ids are
		// read from the started intents.
		callPage(item, "linkNext");
		assertEquals(113, nextStarted(item).getIntExtra("ContentID", 0));
		swipe(item, 100, 400);
		// The rightward swipe from 112 starts its previous sibling, 111.
		assertEquals(111, nextStarted(item).getIntExtra("ContentID", 0));
	}

	@Test
	public void parentAndChildrenLinksOpenThem() throws Exception {
		Activity item = launch(linkMe(startApp(), 112));
		// linkParent from item 112 starts the list page 110; linkChildren from that list then
		// starts a child page showing History of the church.
		callPage(item, "linkParent");
		Activity list = launch(nextStarted(item));
		assertTrue(html(list).contains("<h1>Information</h1>"));
		callPage(list, "linkChildren");
		Activity child = launch(nextStarted(list));
		assertTrue(html(child).contains("History of the church</li>"));
	}

	@Test
	public void sideMenuOpensPageUrlAndNativeEntries() throws Exception {
		Activity home = startApp();
		ListView menu = home.findViewById(hu.jalmetra.EContentViewer.R.id.menu_list);
		// The menu container is GONE when the page opens and VISIBLE once the released
		// KEYCODE_MENU event reaches onKeyUp.
		assertEquals(View.GONE, menuRoot(menu).getVisibility());
		home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menuRoot(menu).getVisibility());

		// clickMenu matches the item title exactly. A page entry starts a content view, a url
		// entry an ACTION_VIEW intent on the app's base url, a native entry its own activity.
		Activity info = launch(clickMenu(home, menu, "Information"));
		assertTrue(html(info).contains("<h1>Information</h1>"));

		Intent web = clickMenu(home, menu, "Website");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(ApplicationContext.getUrl(), web.getDataString());

		Intent sights = clickMenu(home, menu, "Find sights");
		assertEquals(SightSearchPage.class.getName(), sights.getComponent().getClassName());
		// The sights entry passes list page 301 in the LIST_PAGE_ID extra.
		assertEquals(301, sights.getIntExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", 0));

		Intent settings = clickMenu(home, menu, "Settings");
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void homeButtonGoesBackToTheFirstPage() throws Exception {
		Activity info = launch(linkMe(startApp(), 110));
		ListView menu = info.findViewById(hu.jalmetra.EContentViewer.R.id.menu_list);
		// The menu is opened on a content page, not on the home page, so the home button is
		// checked from one screen deeper.
		info.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Activity settings = launch(clickMenu(info, menu, "Settings"));
		settings.findViewById(hu.jalmetra.EContentViewer.R.id.btnHome).performClick();
		Intent home = nextStarted(settings);
		// FLAG_ACTIVITY_CLEAR_TASK must be set so the started home page replaces the stack;
		// launched, it shows the home h1.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(html(launch(home)).contains("<h1>Home</h1>"));
	}

	@Test
	public void externalLinksGoWhereTheWebViewClientSendsThem() throws Exception {
		Activity home = startApp();
		// click() returns what shouldOverrideUrlLoading returns: true when the client handles the
		// url itself by starting an intent, false when the web view loads it.
		assertTrue(click(home, "https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
		// The video link is turned into a vnd.youtube url carrying the same id.
		assertEquals("vnd.youtube://dQw4w9WgXcQ", nextStarted(home).getDataString());

		// Map short links open inside the app's WebActivity, which loads the url unchanged.
		assertTrue(click(home, "https://goo.gl/maps/Xyz123"));
		Intent maps = nextStarted(home);
		assertEquals(WebActivity.class.getName(), maps.getComponent().getClassName());
		WebActivity mapView = launch(maps);
		assertEquals("https://goo.gl/maps/Xyz123", shadowOf(find(mapView.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		// Any other web address goes to a browser through ACTION_VIEW with the url as its data.
		assertTrue(click(home, "https://www.example.org/parish"));
		Intent browser = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/parish", browser.getDataString());
		// "v/" in another site's path is no video link
		assertTrue(click(home, "https://www.example.org/tv/parish"));
		assertEquals("https://www.example.org/tv/parish", nextStarted(home).getDataString());

		// Other schemes go to their app; the app's own files load in the view
		assertTrue(click(home, "tel:+3622123456"));
		assertEquals("tel:+3622123456", nextStarted(home).getDataString());
		// Only the asset url returns false and stays in the web view.
		assertFalse(click(home, "file:///android_asset/index.html"));
	}

	@Test
	public void searchAndFavouritesPages() throws Exception {
		Activity home = startApp();
		// linkFavorites starts a page of type ptFavourite; launching it fills the favourite list.
		callPage(home, "linkFavorites");
		Intent favourites = nextStarted(home);
		assertEquals(Enums.PageType.ptFavourite, favourites.getSerializableExtra("PageType"));
		// Content 101 is the favourite; its favourite template is content 211
		assertTrue(html(launch(favourites)).replace("\n", "").contains("<h1>Favourites</h1><li onclick=\"linkMe(101)\">History of the church</li>"));

		callPage(home, "linkNative", "search");
		Intent search = nextStarted(home);
		assertEquals(Enums.PageType.ptSearch, search.getSerializableExtra("PageType"));
		assertTrue(html(launch(search)).contains("<h1>Search</h1>"));

		// Results among the places: only those in the chosen category, in the chosen ordering
		String found = searchResults(Arrays.asList(191, 192, 193), Arrays.asList(1), 2);
		assertTrue(found, found.indexOf(">Chapel</li>") > 0 && found.indexOf(">Chapel</li>") < found.indexOf(">Calvary</li>"));
		assertFalse(found, found.contains("Parish house"));
		// In category 3, Chapel is filtered out.
		assertFalse(searchResults(Arrays.asList(191, 192, 193), Arrays.asList(3), 2).contains("Chapel"));
		// With no ids the page still renders its heading and an empty ul.
		String none = searchResults(new ArrayList<Integer>(), Arrays.asList(1), 2);
		assertTrue(none, none.contains("<h1>Places nearby</h1><ul></ul>"));
	}

	@Test
	public void listIsOrderedByDistanceFromTheLocation() throws Exception {
		Activity places = launch(linkMe(startApp(), 190));
		// With no location set, the children keep their stored order, Calvary first.
		assertTrue(html(places).indexOf(">Calvary</li>") < html(places).indexOf(">Chapel</li>"));
		Application app = RuntimeEnvironment.getApplication();
		// The permission and an enabled GPS provider are set before the ordering change, so the
		// app's location request can get the simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		callPage(places, "linkOrderType", 9999);
		// Standing at the chapel
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.2);
		here.setLongitude(18.14);
		here.setAccuracy(5);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the registered listeners; waitUntil idles the main
		// looper until the page is rebuilt with distance spans.
		shadowOf(locationManager).simulateLocation(here);
		waitUntil(() -> html(places).contains("class=\"distance\""));
		String sorted = html(places);
		// At the chapel's own coordinates its distance shows as 0 m, and Calvary, farther off,
		// comes after it in km.
		assertTrue(sorted, sorted.indexOf(">0 m</span>Chapel</li>") > 0 && sorted.indexOf(">0 m</span>Chapel") < sorted.indexOf("km</span>Calvary"));

		// The next plain list is in its own order again, with every child
		String info = open(places, 110);
		assertTrue(info, info.contains("@DISTANCE@</span>History") && info.contains("Mass times") && info.contains("@DISTANCE@</span>Organ"));
	}

	@Test
	public void dynamicListShowsItsChildrenInItsDefaultCategories() throws Exception {
		String places = open(startApp(), 190);
		// 191 and 193 are in category 1 (the default), 192 only in 3; 194-196 are not children
		assertTrue(places, places.replace("\n", "").contains("<ul><li onclick=\"linkMe(194)\"><span class=\"distance_hide\">@DISTANCE@</span>Calvary</li><li onclick=\"linkMe(196)\">"));
		assertFalse(places, places.contains("Parish house") || places.contains("Description"));
	}

	@Test
	public void aContentTypeTheFactoryDoesNotMapLeavesTheViewEmpty() throws Exception {
		// 141 is type 7, shown only inside its group
		assertNull(html(launch(linkMe(startApp(), 141))));
	}

	/**
	 * Calls the page's linkMe and returns the intent it started, leaving the caller to launch it.
	 */
	private static Intent linkMe(Activity from, int contentId) throws InterruptedException {
		callPage(from, "linkMe", contentId);
		return nextStarted(from);
	}

	/**
	 * Opens the content through linkMe from the given activity and returns the HTML the new page
	 * loads.
	 */
	private static String open(Activity from, int contentId) throws Exception {
		return html(launch(linkMe(from, contentId)));
	}

	/**
	 * Builds the content view intent by hand, so both the content id and the page type are under
	 * the test's control.
	 */
	private static String show(int contentId, Enums.PageType pageType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyContentViewActivity.class);
		intent.putExtra("ContentID", contentId);
		intent.putExtra("PageType", pageType);
		return html(launch(intent));
	}

	/**
	 * Opens content 190 as a search page with the found ids, the chosen categories and the
	 * ordering id in the extras the search result page gets.
	 */
	private static String searchResults(List<Integer> ids, List<Integer> categories, int ordering) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyContentViewActivity.class);
		intent.putExtra("ContentID", 190);
		intent.putExtra("PageType", Enums.PageType.ptSearch);
		intent.putIntegerArrayListExtra("ids", new ArrayList<Integer>(ids));
		intent.putIntegerArrayListExtra("selected_category_ids", new ArrayList<Integer>(categories));
		intent.putExtra("content_ordering_id", ordering);
		return html(launch(intent));
	}

	/** A horizontal fling over the page, as a finger makes it. */
	private static void swipe(Activity activity, float fromX, float toX) {
		WebView view = webView(activity);
		// All events share one down time; the five MOVE steps split the distance evenly, so 400 to
		// 100 gives x 340, 280, 220, 160 and 100, 10 ms apart, at y 300.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, 300, 0));
		// Idling runs what the gesture posted before the caller reads the HTML.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View menuRoot(ListView menu) {
		// The menu list sits two levels inside the view whose visibility the menu key toggles.
		return (View) menu.getParent().getParent();
	}

	private static Intent clickMenu(Activity activity, ListView menu, String title) throws InterruptedException {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return nextStarted(activity);
			}
		}
		// The test fails here when no item has that exact title, rather than going on with null.
		throw new AssertionError("no menu item " + title);
	}

	/** A click on a link of the page: the web view asks its client what to do with the url. */
	private static boolean click(Activity activity, String url) {
		WebView view = webView(activity);
		// The client is the one the activity set on its web view; calling it directly loads no
		// page.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void parentLinkOnTheStartPageOpensNothing() throws Exception {
		Activity home = startApp();
		// The start page has no parent, so linkParent must start nothing; the next started
		// activity is read once, without waiting.
		callPage(home, "linkParent");
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
