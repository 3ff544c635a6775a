/*
 * Robolectric tests of the app's map screens. Each map is opened from a page action through
 * callPage and checked through the JavaScript interface its WebView registers as "Android", the
 * object the map page's script reads. The open helper runs an action and launches the activity
 * that action started. leaflet also waits for leaflet_map.html and stores that activity in
 * mapActivity, which followMarker reads, so leaflet must run before each followMarker call. The
 * schematic and GPX tests move between stops with stepThrough, whose result is the last URL the
 * activity loaded; after a step, that URL is the javascript: script sent to the page.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;

import hu.jalmetra.EContentViewer.Activity.GameStatesActivity;
import hu.jalmetra.EContentViewer.Activity.GpxActivity;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps: the Leaflet map from pages, the schematic and GPX maps of tours and games, and
 * the schematic-map content pages.
 */
public class MapsTest extends AppTestBase {

	@Test
	public void leafletMapShowsThePointsOfContentPagesFromTheDatabase() throws Exception {
		Activity home = startApp();
		// Page 101's map link gives a single point, whose fields are read back from the bridge by
		// index.
		LeafletMapActivity.MyJavaScriptInterface map = leaflet(home, "linkMap", 101);
		assertEquals(1, map.getSize());
		assertEquals("The church", map.getTitleAt(0));
		assertEquals(47.1921, map.getLatAt(0), 1e-9);
		assertEquals("file:///android_asset/jelolo.png", map.getIconUrl(0));

		map = leaflet(home, "gpsCoordinate", 3);
		assertEquals("Calvary", map.getTitleAt(0));

		// A list page shows its items' points; a point opens the page its item leads to.
		Activity list = open(home, "linkMe", 190);
		map = leaflet(list, "linkMap", 190);
		assertEquals(3, map.getSize());
		// mapActivity is the list's map that leaflet opened just above; its marker 0 leads to
		// content 194.
		Intent page = followMarker(mapActivity, 0);
		assertEquals(194, page.getIntExtra("ContentID", 0));

		// A page's category link: the picker lists the page's group with the link's categories checked.
		Activity calvary = open(list, "linkMe", 194);
		callPage(calvary, "linkLeafletMap", 1);
		// The link starts a picker activity that shows its category dialog before any map is
		// loaded, so the dialog is read first.
		Activity picker = launch(nextStarted(calvary));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView categories = dialog.findViewById(R.id.list_view);
		assertEquals(1, categories.getAdapter().getCount());
		// Confirming the dialog loads the map page only afterwards, so the test waits for
		// leaflet_map.html before reading the bridge.
		dialog.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> String.valueOf(shadowOf(webView(picker)).getLastLoadedUrl()).endsWith("/leaflet_map.html"));
		map = (LeafletMapActivity.MyJavaScriptInterface) bridge(picker);
		assertEquals(4, map.getSize());

		// Route planning goes to the maps site with the point as destination.
		map.planRoute(1);
		// planRoute starts the route through the application context, so the intent is taken from
		// the application's shadow rather than the picker's.
		Intent route = shadowOf(ApplicationContext.getInstance()).getNextStartedActivity();
		// Point 1's latitude and longitude become the daddr parameter of the route URL.
		assertEquals("http://maps.google.com/maps?daddr=47.1922,18.4098", route.getDataString());
	}

	@Test
	public void leafletMapShowsTheObjectsOfNativePages() throws Exception {
		Activity home = startApp();
		syncTouristData(home);
		Activity sight = open(home, "navigateSightContent", 201, 300);
		LeafletMapActivity.MyJavaScriptInterface map = leaflet(sight, "linkMap", 300);
		assertEquals("Parish Church", map.getTitleAt(0));
		assertEquals("Szentendre, Fő tér 1.", map.getAddressAt(0));
		// 0 means the marker of the page's own object has no link to follow; followMarker expects
		// 1 for markers that do.
		assertEquals(0, map.hasNextPage(0));

		map = leaflet(open(home, "navigateOfferContent", 1001, 330), "linkMap", 330);
		assertEquals("Church tour discount", map.getTitleAt(0));
		assertEquals(0, map.hasNextPage(0));

		Activity sights = open(home, "linkMe", 301);
		map = leaflet(sights, "linkMap", 301);
		assertEquals(2, map.getSize());
		assertEquals("Parish Church", map.getTitleAt(0));
		Intent page = followMarker(mapActivity, 0);
		assertEquals(201, page.getIntExtra("SightID", 0));
		assertEquals(300, page.getIntExtra("ContentID", 0));

		// The tour from its page: the tour's stops, which came with its pack.
		Activity tour = open(home, "navigateTourContent", 601, 310);
		map = leaflet(tour, "linkMap", 310);
		assertEquals(2, map.getSize());
		assertEquals("Calvary Hill", map.getTitleAt(1));
		page = followMarker(mapActivity, 1);
		assertEquals(6012, page.getIntExtra("tourItemId", 0));
		assertEquals(316, page.getIntExtra("ContentID", 0));

		// Stamps: the sight stamped from its page is on the stamp map.
		callPage(sight, "linkStamp", "sight", 201, 1);
		// The stamp map is reached by the native link "stamp_list" and shows only the sight
		// stamped just before.
		map = leaflet(sight, "linkNative", "stamp_list");
		assertEquals(1, map.getSize());
		assertEquals("Szentendre, Fő tér 1.", map.getAddressAt(0));
		page = followMarker(mapActivity, 0);
		assertEquals(201, page.getIntExtra("SightID", 0));
		assertEquals(300, page.getIntExtra("ContentID", 0));
	}

	@Test
	public void schematicMapOfATourStepsPlaysOpensAndLists() throws Exception {
		Activity tour = downloadedTour(603);
		callPage(tour, "tourOnMap");
		SchematicMapActivity map = launch(nextStarted(tour));
		assertEquals("file:///android_asset/leaflet_schematic.html", shadowOf(webView(map)).getLastLoadedUrl());
		SchematicMapActivity.MyJavaScriptInterface page = (SchematicMapActivity.MyJavaScriptInterface) bridge(map);
		// A tour's schematic map reports type 1; the game's image map in
		// gameLevelMapsShowTheGameItemsOnItsMapFile reports 2.
		assertEquals(1, page.getType());
		assertEquals(2, page.getSize());
		assertEquals(420, page.getX(1), 0);
		assertEquals("Calvary Hill", page.getTitleAt(1));
		// The map image must be a file on disk; the assertion message shows its path when it is
		// not.
		assertTrue(page.getImagePath(), new File(page.getImagePath()).isFile());

		// Stepping trace: page finish selects stop 0, right moves to stop 1, right again wraps
		// from the last stop to 0, and left from 0 wraps back to 1.
		assertEquals("javascript:markers[0].openPopup()", stepThrough(map, 0));
		assertEquals("javascript:markers[1].openPopup()", stepThrough(map, R.id.iv_right));
		assertEquals("javascript:markers[0].openPopup()", stepThrough(map, R.id.iv_right));
		assertEquals("javascript:markers[1].openPopup()", stepThrough(map, R.id.iv_left));
		// Item 6032 belongs to tour 603; playAudio registers its audio with the shadow player
		// before clicking.
		assertTrue(playAudio(map, 6032).isPlaying());

		assertEquals(1, page.hasNextPage(1));
		// hasNextPage(1) returning 1 means stop 1 has a page, and openContent opens it in a
		// content view.
		page.openContent(1);
		Activity item = launch(nextStarted(map));
		assertTrue(html(item), html(item).contains("Calvary Hill"));

		// The list button starts the tour's list page 317 and passes the tour id along.
		map.findViewById(R.id.iv_list).performClick();
		Intent list = nextStarted(map);
		assertEquals(317, list.getIntExtra("ContentID", 0));
		assertEquals(603, list.getIntExtra("TourId", 0));
	}

	@Test
	public void gpxMapOfATourStepsPlaysOpensAndLists() throws Exception {
		Activity tour = downloadedTour(604);
		callPage(tour, "tourOnMap");
		GpxActivity map = launch(nextStarted(tour));
		// The GPX page loads after the activity starts, so the bridge is read only once
		// ml_gpx_map.html is the last URL.
		waitUntil(() -> String.valueOf(shadowOf(webView(map)).getLastLoadedUrl()).endsWith("/ml_gpx_map.html"));
		GpxActivity.MyJavaScriptInterface page = (GpxActivity.MyJavaScriptInterface) bridge(map);
		assertEquals(2, page.getCoordinatesSize());
		assertEquals("Parish Church", page.getTitleAt(0));
		// The track is checked in the text form the app writes, with the coordinates exactly as
		// printed.
		assertTrue(page.getGpxContent(), page.getGpxContent().contains("<trkpt lat=\"47.671400000000006\" lon=\"19.0776\"/>"));

		// On this map a step pans to the stop's coordinates instead of opening a popup.
		assertEquals("javascript:map.panTo(new L.LatLng(47.6704, 19.0766))", stepThrough(map, 0));
		assertEquals("javascript:map.panTo(new L.LatLng(47.6714, 19.0776))", stepThrough(map, R.id.iv_right));
		assertTrue(playAudio(map, 6042).isPlaying());

		// openPage(1) starts stop 1's page 316, which is then launched to check its HTML.
		page.openPage(1);
		Intent item = nextStarted(map);
		assertEquals(316, item.getIntExtra("ContentID", 0));
		assertTrue(html(launch(item)).contains("Calvary Hill"));

		map.findViewById(R.id.iv_list).performClick();
		assertEquals(604, nextStarted(map).getIntExtra("TourId", 0));
	}

	@Test
	public void gameLevelMapsShowTheGameItemsOnItsMapFile() throws Exception {
		// Game 1402 has an image map, game 1401 a GPX track; both come with the game's pack.
		Activity home = startApp();
		syncTouristData(home);
		GameStatesActivity board = gameBoard(home, 1402, 14021);
		clickMap(board);
		SchematicMapActivity schematic = launch(nextStarted(board));
		SchematicMapActivity.MyJavaScriptInterface image = (SchematicMapActivity.MyJavaScriptInterface) bridge(schematic);
		assertEquals(2, image.getType());
		assertEquals(2, image.getSize());
		assertTrue(image.getImagePath(), new File(image.getImagePath()).exists());
		// The game items on the image map have no page to open.
		assertEquals(0, image.hasNextPage(0));

		board = gameBoard(home, 1401, 14011);
		clickMap(board);
		GpxActivity gpx = launch(nextStarted(board));
		waitUntil(() -> String.valueOf(shadowOf(webView(gpx)).getLastLoadedUrl()).endsWith("/ml_gpx_map.html"));
		GpxActivity.MyJavaScriptInterface track = (GpxActivity.MyJavaScriptInterface) bridge(gpx);
		assertEquals(2, track.getType());
		// The game's track gives 12 coordinates, and hasGpx reports 1 for a map backed by a GPX
		// file.
		assertEquals(12, track.getCoordinatesSize());
		assertEquals(1, track.hasGpx());
		assertTrue(track.getGpxContent(), track.getGpxContent().contains("<trkpt lat=\"47.6695\" lon=\"19.0756\"/>"));
	}

	@Test
	public void schematicMapPagesAndTheMapLinkOfAnItem() throws Exception {
		Activity home = startApp();
		String plan = html(open(home, "linkMe", 130));
		// Both schematic map pages must carry an image map and the fixMap script in their HTML.
		assertTrue(plan, plan.contains("usemap=\"#plan\"") && plan.contains("function fixMap()"));
		String fresco = html(open(home, "linkMe", 150));
		assertTrue(fresco, fresco.contains("usemap=\"#fresco\"") && fresco.contains("function fixMap()"));

		// The organ's map link opens the floor plan with the organ's thumbnail at its place.
		Activity organ = open(home, "linkMe", 103);
		callPage(organ, "linkMap", 103);
		Intent intent = nextStarted(organ);
		// The organ item's map link opens the schematic map view, whose HTML places the organ's
		// thumbnail on the plan.
		assertEquals(SchematicMapViewActivity.class.getName(), intent.getComponent().getClassName());
		String marked = html(launch(intent));
		assertTrue(marked, marked.contains("usemap=\"#plan\"") && marked.contains("<div id='preview'>Organ</div>")
				&& marked.contains("420*ratio") && marked.contains("images/organ.png"));

		// The same intent, sent to the content view with page type ptSchematicMapItem, must render
		// the same preview.
		Intent item = new Intent(intent).setClass(home, ApplicationContext.getContentViewActivityClass())
				.putExtra("ContentID", 103).putExtra("PageType", Enums.PageType.ptSchematicMapItem);
		assertTrue(html(launch(item)).contains("<div id='preview'>Organ</div>"));
	}

	@Test
	public void missingAudioOfAStopShowsItsMessage() throws Exception {
		Activity tour = downloadedTour(603);
		// Deleting the tour removes its downloaded files, so the stop's audio is missing when its
		// button is clicked.
		callPage(tour, "deleteTour", 603);
		callPage(tour, "tourOnMap");
		SchematicMapActivity map = launch(nextStarted(tour));
		stepThrough(map, 0);
		map.findViewById(R.id.iv_audio).performClick();
		// Idling the main looper runs what the click posted, so the dialog exists before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(map.getString(R.string.msg_audio_not_found), message.getText().toString());
	}

	/**
	 * Set by leaflet to the last map it opened and read by followMarker; being static, it keeps
	 * its value from test to test until the next leaflet call.
	 */
	private static Activity mapActivity;

	private static Activity open(Activity from, String action, Object... args) throws Exception {
		callPage(from, action, args);
		return launch(nextStarted(from));
	}

	/** Follows a marker's link as the map page's script builds it; returns what it started. */
	static Intent followMarker(Activity map, int index) throws Exception {
		// Reads the page file behind the last loaded file: URL and checks that its script builds
		// marker clicks from getLinkMethod, so the reflective call below runs what a click in the
		// page would run.
		String page = new String(Files.readAllBytes(new File(URI.create(shadowOf(webView(map)).getLastLoadedUrl())).toPath()), "UTF-8");
		assertTrue(page, page.contains("onclick=\"Android.' + Android.getLinkMethod() + '(' + i + ')"));
		LeafletMapActivity.MyJavaScriptInterface bridge = (LeafletMapActivity.MyJavaScriptInterface) bridge(map);
		assertEquals(1, bridge.hasNextPage(index));
		// The method named by getLinkMethod takes the marker index; for example, index 0 on the
		// list map starts content 194.
		bridge.getClass().getMethod(bridge.getLinkMethod(), int.class).invoke(bridge, index);
		return nextStarted(map);
	}

	private static Object bridge(Activity map) {
		return shadowOf(webView(map)).getJavascriptInterface("Android");
	}

	/** Opens the map the page's link starts and returns what its page script reads. */
	private static LeafletMapActivity.MyJavaScriptInterface leaflet(Activity page, String action, Object... args) throws Exception {
		// Runs the action, then waits for the map page before recording the activity for
		// followMarker.
		Activity map = open(page, action, args);
		waitUntil(() -> String.valueOf(shadowOf(webView(map)).getLastLoadedUrl()).endsWith("/leaflet_map.html"));
		mapActivity = map;
		return (LeafletMapActivity.MyJavaScriptInterface) bridge(map);
	}

	/** The tour's page; the data download at start brought the tour's pack. */
	private static Activity downloadedTour(int tourId) throws Exception {
		Activity home = startApp();
		syncTouristData(home);
		// Waits for the pack's tour_<id>.json, for example tour_603.json, before opening the
		// tour's page 310.
		waitUntil(() -> new File(ApplicationContext.getTourDir(tourId), "tour_" + tourId + ".json").exists());
		return open(home, "navigateTourContent", tourId, 310);
	}

	/**
	 * Clicks the button (0: the page finished loading, which selects the first stop) and returns
	 * the last script the map sent to its page.
	 */
	private static String stepThrough(Activity map, int button) {
		WebView web = webView(map);
		if (button == 0) {
			// Calls the WebViewClient's onPageFinished directly with the last loaded URL, standing
			// for the page's load event.
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		} else {
			map.findViewById(button).performClick();
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Clicks the audio button of the current stop and returns the map's player. */
	private static MediaPlayer playAudio(Activity map, int tourItemId) throws Exception {
		// The tour id is the item id divided by 10: item 6032 gives tour 603, whose directory
		// holds tour_item_6032/guide2.mp3.
		String path = new File(ApplicationContext.getTourDir(tourItemId / 10), "tour_item_" + tourItemId + "/guide2.mp3").getAbsolutePath();
		// Gives that path a 1000 ms duration and no preparation delay so the shadow player can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		map.findViewById(R.id.iv_audio).performClick();
		// The player is read by reflection from the activity's private field mMPlayer.
		Field player = map.getClass().getDeclaredField("mMPlayer");
		player.setAccessible(true);
		return (MediaPlayer) player.get(map);
	}

	private static GameStatesActivity gameBoard(Activity home, int gameId, int levelId) throws Exception {
		Activity game = open(home, "navigateGameContent", gameId, 360);
		// The data download at start brought the game's pack.
		assertTrue(new File(ApplicationContext.getGameDir(gameId), gameId == 1402 ? "map.jpg" : "track.gpx").exists());
		// launchGame starts the game board for the given game and level.
		callPage(game, "launchGame", gameId, levelId);
		return launch(nextStarted(game));
	}

	private static void clickMap(GameStatesActivity board) {
		// The map button is found by its label text; the looper is then idled so what the click
		// posts runs before the caller reads the started intent.
		String label = board.getString(R.string.map_small);
		clickText(board.getWindow().getDecorView(), label);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean clickText(View view, String text) {
		// Depth-first search that clicks the first TextView whose text equals the label and
		// returns the performClick result. A false result lets the search go on to later views,
		// and false overall means no view was clicked.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
