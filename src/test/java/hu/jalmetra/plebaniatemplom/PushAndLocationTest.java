/*
 * Robolectric tests of push messages, GPS hunts, stamps and geofences, checked partly against the
 * server at ApplicationContext.getUrl(), whose push/registrations and log/geofence paths are read
 * with get. Push messages are built with RemoteMessage.Builder and handed to a newly set up
 * messaging service. Locations go through the PendingIntent the app registered for
 * LocationUpdatesBroadcastReceiver, and geofence events are intents that carry a marshalled
 * Geofence. Notifications are read from the shadow notification manager, and a notification's
 * content intent is launched to follow the app from the splash screen to a page.
 */
package hu.jalmetra.plebaniatemplom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.widget.CheckBox;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Receiver.LocationUpdatesBroadcastReceiver;
import hu.jalmetra.EContentViewer.broadcast.GeofenceBroadcastReceiver;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.StampEntryDAO;
import hu.jalmetra.plebaniatemplom.Receiver.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, the GPS hunts, stamps and geofences. Google's messaging and location services are
 * the host's: the test delivers what they would (a RemoteMessage, a LocationResult through the
 * PendingIntent the app registered, a geofence transition intent).
 */
public class PushAndLocationTest extends AppTestBase {

	/** The English sight and tour, as the device's language is English. */
	private static final int SIGHT = 201;
	/**
	 * The sight's page id, passed together with SIGHT when navigating to the sight.
	 */
	private static final int SIGHT_PAGE = 300;
	/**
	 * The English tour, used by the tour push and the adventure hunt.
	 */
	private static final int TOUR = 601;
	/** 20 m north of the sight, inside its 50 m stamp radius. */
	private static final double NEAR_LAT = 47.6696, NEAR_LNG = 19.0756;

	@Test
	public void newTokenIsSavedAndRegisteredOnEveryChannel() throws Exception {
		startApp();
		String lang = ApplicationContext.getAppLang();
		// The token is registered under the app language, so the language is set to en here and
		// restored in finally, whatever the outcome.
		ApplicationContext.setAppLang("en");
		try {
			service().onNewToken("token-new");
			waitUntil(() -> registrations().contains("\"token-new\":\"en\""));
		} finally {
			ApplicationContext.setAppLang(lang);
		}
		String regs = registrations();
		// Each of the two channels, news and events, must map the new token to en.
		assertTrue(regs, regs.matches("(?s).*\"news\":\\{[^}]*\"token-new\":\"en\".*"));
		assertTrue(regs, regs.matches("(?s).*\"events\":\\{[^}]*\"token-new\":\"en\".*"));
		assertEquals("token-new", Prefs.getGCMToken(ctx()));
		assertEquals(2, Prefs.getPushChannels(ctx()).size());
	}

	@Test
	public void unchangedOrUnsubscribedTokenRegistersNothing() throws Exception {
		startApp();
		Prefs.saveGCMToken(ctx(), "token-same");
		// A token equal to the saved one is not registered again.
		service().onNewToken("token-same");
		Prefs.savePushSubscribed(ctx(), false);
		// With pushes unsubscribed, the new token is still saved but not registered.
		service().onNewToken("token-off");
		// Gives any background registration time to reach the server before the absence checks.
		Thread.sleep(500);
		waitUntil(() -> true);
		assertFalse(registrations().contains("token-same"));
		assertFalse(registrations().contains("token-off"));
		assertEquals("token-off", Prefs.getGCMToken(ctx()));
	}

	@Test
	public void pushMessageNotifiesAndTapOpensItsSight() throws Exception {
		syncTouristData(startApp());
		push("message", "Nyitva a templom", "sight", "" + SIGHT);
		Notification n = lastNotification();
		assertEquals("Nyitva a templom", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The content intent opens the splash screen, which then starts the sight's page.
		Activity splash = launch(shadowOf(n.contentIntent).getSavedIntent());
		Activity page = launch(nextStarted(splash));
		assertTrue(html(page), html(page).contains("Parish Church"));
	}

	@Test
	public void pushTargetsFollowTheFirstKeyAndEachPushKeepsItsOwn() throws Exception {
		syncTouristData(startApp());
		// The tour key comes first, so the message targets the tour, and the sight key after it
		// leaves SightID unset.
		push("message", "Túra", "tour", "" + TOUR, "sight", "" + SIGHT);
		push("message", "Oldal", "content", "110");
		List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
		assertEquals(2, all.size());
		Intent tour = shadowOf(all.get(0).contentIntent).getSavedIntent();
		Intent content = shadowOf(all.get(1).contentIntent).getSavedIntent();
		// The manager's notification order is not relied on, so the pair is swapped when the first
		// intent is not the tour's.
		if (tour.getIntExtra("TourId", 0) == 0) {
			Intent swap = tour;
			tour = content;
			content = swap;
		}
		assertEquals(TOUR, tour.getIntExtra("TourId", 0));
		assertEquals(0, tour.getIntExtra("SightID", 0));
		assertEquals(ApplicationContext.getTourPage(), tour.getIntExtra("ContentID", 0));
		assertEquals(110, content.getIntExtra("ContentID", 0));
	}

	@Test
	public void gpsHuntNotifiesNearListedSightAndItsActionStampsIt() throws Exception {
		Activity home = startApp();
		syncTouristData(home);
		Activity sight = openSight(home);
		callPage(sight, "linkLists");
		// The list dialog's first checkbox adds the sight, as the pair (0, SIGHT), to the first
		// list.
		CheckBox firstList = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class);
		firstList.performClick();
		assertTrue(Prefs.getLists(ctx()).get(0).containsPair(Pair.create(0, SIGHT)));

		// Location permission is granted before the hunt starts; deliverLocation fails if the app
		// requested no updates.
		shadowOf((Application) ctx()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		callPage(sight, "linkGpsHunt");
		assertTrue(Prefs.getGpsHuntStatus(ctx()));
		deliverLocation(NEAR_LAT, NEAR_LNG);
		// The hunt's notification uses the sight id as its notification id.
		Notification n = shadowOf(notificationManager()).getNotification(SIGHT);
		assertNotNull(n);
		assertEquals("Parish Church", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The first action stamps the sight in race 1, removes it from the list, and cancels the
		// notification.
		n.actions[0].actionIntent.send();
		waitUntil(() -> StampEntryDAO.getInstance(ctx()).isObjectStamped("sight", SIGHT, 1));
		assertFalse(Prefs.getLists(ctx()).get(0).containsPair(Pair.create(0, SIGHT)));
		assertNull(shadowOf(notificationManager()).getNotification(SIGHT));

		// A second linkGpsHunt call turns the hunt off.
		callPage(sight, "linkGpsHunt");
		assertFalse(Prefs.getGpsHuntStatus(ctx()));
	}

	@Test
	public void adventureHuntWatchesItsTourSights() throws Exception {
		Activity home = startApp();
		syncTouristData(home);
		shadowOf((Application) ctx()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		callPage(home, "linkAdventureGpsHunt", TOUR, true);
		assertTrue(Prefs.getAdventureGpsHuntStatus(ctx()));
		// A point far from the sight, at 47.0, 19.0, produces no notification.
		deliverLocation(47.0, 19.0);
		assertNull(shadowOf(notificationManager()).getNotification(SIGHT));
		deliverLocation(NEAR_LAT, NEAR_LNG);
		Notification n = shadowOf(notificationManager()).getNotification(SIGHT);
		Activity page = launch(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(html(page), html(page).contains("Parish Church"));
		// A near point during the adventure hunt stamps the sight under Conn.RACE_ID.
		assertTrue(StampEntryDAO.getInstance(ctx()).isObjectStamped("sight", SIGHT, Conn.RACE_ID));

		callPage(home, "linkAdventureGpsHunt", TOUR, false);
		assertFalse(Prefs.getAdventureGpsHuntStatus(ctx()));
	}

	@Test
	public void stampedSightShowsOnTheStampMap() throws Exception {
		Activity home = startApp();
		syncTouristData(home);
		Activity sight = openSight(home);
		callPage(sight, "linkStamp", "sight", SIGHT, 1);
		// Stamping the same sight twice leaves a single entry for race 1.
		callPage(sight, "linkStamp", "sight", SIGHT, 1);
		assertEquals(1, StampEntryDAO.getInstance(ctx()).selectByRace(1).size());
		callPage(sight, "linkNative", "stamp_list");
		Activity map = launch(nextStarted(sight));
		Object js = shadowOf(webView(map)).getJavascriptInterface("Android");
		// The map's bridge is called by method name through reflection.
		assertEquals(1, js.getClass().getMethod("getSize").invoke(js));
		assertEquals("Parish Church", js.getClass().getMethod("getTitleAt", int.class).invoke(js, 0));
	}

	@Test
	public void geofenceEnterNotifiesAndEnterAndExitAreLogged() throws Exception {
		syncTouristData(startApp());
		geofence(Geofence.GEOFENCE_TRANSITION_ENTER);
		Notification n = lastNotification();
		assertEquals("Parish Church", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(SIGHT, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("SightID", 0));
		// Exit adds no notification, so the count stays at one while both transitions reach the
		// server log.
		geofence(Geofence.GEOFENCE_TRANSITION_EXIT);
		waitUntil(() -> geofenceLogged(Geofence.GEOFENCE_TRANSITION_EXIT));
		assertTrue(geofenceLogged(Geofence.GEOFENCE_TRANSITION_ENTER));
		assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
	}

	// ---------------------------------------------------------------- helpers

	private static Context ctx() {
		return ApplicationContext.getAppContext();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static MyFirebaseMessagingService service() {
		// Each call sets up a new service instance.
		return Robolectric.setupService(MyFirebaseMessagingService.class);
	}

	/**
	 * Arguments alternate between key and value; an odd count throws at keyValues[i + 1].
	 */
	private static void push(String... keyValues) {
		RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
		for (int i = 0; i < keyValues.length; i += 2) {
			b.addData(keyValues[i], keyValues[i + 1]);
		}
		service().onMessageReceived(b.build());
	}

	private static Notification lastNotification() {
		List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
		// Fails unless there is exactly one notification.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static String get(String path) {
		try (InputStream in = new URL(ApplicationContext.getUrl() + path).openStream()) {
			// The \A delimiter makes the whole body a single token; any failure, an empty body
			// included, becomes a RuntimeException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the server logged the transition for the sight. */
	private static boolean geofenceLogged(int transition) {
		// The log is a JSON array of objects; a match needs the transition, the id SIGHT, and the
		// type "sight".
		for (JsonElement e : JsonParser.parseString(get("log/geofence")).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("transition").getAsInt() == transition && o.get("id").getAsInt() == SIGHT
					&& o.get("type").getAsString().equals("sight")) {
				return true;
			}
		}
		return false;
	}

	private static String registrations() {
		return get("push/registrations");
	}

	private static Activity openSight(Activity home) throws Exception {
		callPage(home, "navigateSightContent", SIGHT, SIGHT_PAGE);
		return launch(nextStarted(home));
	}

	/** What the fused location provider does: fills the registered PendingIntent with a result. */
	private static void deliverLocation(double lat, double lng) throws Exception {
		Intent registered = new Intent(ctx(), LocationUpdatesBroadcastReceiver.class)
				.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
		// FLAG_NO_CREATE returns the existing PendingIntent matching this receiver and action, or
		// null when the app registered none.
		PendingIntent pi = PendingIntent.getBroadcast(ctx(), 0, registered,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		assertNotNull("no location updates requested", pi);
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The result goes under the extra key from which a LocationResult is read, and send fills
		// it into the registered intent.
		Intent fillIn = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
				LocationResult.create(Arrays.asList(location)));
		pi.send(ctx(), 0, fillIn);
		waitUntil(() -> true);
	}

	/** What the geofencing service sends for a transition of the geofence of the sight. */
	private static void geofence(int transition) throws Exception {
		ctx().sendBroadcast(geofenceEvent(transition).setClass(ctx(), GeofenceBroadcastReceiver.class));
		waitUntil(() -> true);
	}

	private static Intent geofenceEvent(int transition) {
		// A 50 m circle at the NEAR point for both enter and exit, with the sight id as its
		// request id.
		Geofence fence = new Geofence.Builder().setRequestId("" + SIGHT).setCircularRegion(NEAR_LAT, NEAR_LNG, 50)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
		Parcel parcel = Parcel.obtain();
		((Parcelable) fence).writeToParcel(parcel, 0);
		ArrayList<byte[]> fences = new ArrayList<>();
		fences.add(parcel.marshall());
		parcel.recycle();
		Location location = new Location("fused");
		location.setLatitude(NEAR_LAT);
		location.setLongitude(NEAR_LNG);
		return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
				.putExtra("com.google.android.location.intent.extra.geofence_list", fences)
				.putExtra("com.google.android.location.intent.extra.triggering_location", location);
	}

	@Test
	public void syncRegistersAGeofencePerSightAndAnEnterEventFromTheHostNotifies() throws Exception {
		// Permission is granted before the sync so the app requests its geofences during it.
		shadowOf((Application) ctx()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		syncTouristData(startApp());
		// The host has no play services: it refuses the request, which the app logs.
		waitUntil(() -> !ShadowLog.getLogsForTag(GeofenceBroadcastReceiver.TAG).isEmpty());
		String request = ShadowLog.getLogsForTag(GeofenceBroadcastReceiver.TAG).get(0).msg;
		// Counts the "Geofence[" occurrences in the logged request: text holding two of them
		// splits into three parts, so 3 - 1 = 2 fences, one per sight.
		assertEquals(request, 2, request.split("Geofence\\[").length - 1);
		// transitions:3 is enter (1) plus exit (2).
		assertTrue(request, request.contains("id:201 transitions:3 47.669399, 19.075600 100m")
				&& request.contains("id:202 transitions:3 47.486401, 19.046600 150m"));
		// The intent the app registered for the geofence receiver is looked up and sent an enter
		// event.
		PendingIntent registered = PendingIntent.getBroadcast(ctx(), 0, new Intent(ctx(), GeofenceBroadcastReceiver.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		registered.send(ctx(), 0, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER));
		waitUntil(() -> true);
		assertEquals("Parish Church", lastNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void tapOnAPushForACalendarEventOpensItsPage() throws Exception {
		Activity home = startApp();
		// Event 1 opens its page without any tourist data sync.
		push("message", "Búcsú", "event", "1");
		Activity splash = launch(shadowOf(lastNotification().contentIntent).getSavedIntent());
		Activity page = launch(nextStarted(splash));
		assertTrue(html(page), html(page).contains("<h1>Búcsú</h1>"));

		// A Hungarian event of the tourist data, with the content in English
		syncTouristData(home);
		// Earlier notifications are cleared so lastNotification sees only the new one.
		notificationManager().cancelAll();
		push("message", "Búcsú", "event", "302");
		splash = launch(shadowOf(lastNotification().contentIntent).getSavedIntent());
		page = launch(nextStarted(splash));
		assertTrue(html(page), html(page).contains("<h1>Búcsú</h1>") && html(page).contains("<p>Ünnepi szentmise és vásár.</p>"));
	}
}
