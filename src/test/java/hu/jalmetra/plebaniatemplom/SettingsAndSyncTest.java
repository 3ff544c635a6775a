/*
 * Robolectric tests for settings, the tourist data sync, the content update and network gating,
 * run against the default test server or one serverWith starts. settings opens the settings screen
 * through the page link, and checkUpdates presses "check for updates" and returns once both the
 * sync flag is set and its progress dialog has closed. serverWith copies the server data, edits
 * data.sql, starts a second server and points the app's URL at it; the newer field keeps that
 * server so stopNewer can stop it after the test. query and updated read the app's database
 * through DatabaseHandler, and dialogWith and dialogText poll the shown dialogs.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Stream;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.InternetRequiredDialog;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;
import hu.jalmetra.plebaniatemplom.Activity.SplashActivity;
import replacementserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the tourist data sync, "check for updates", the content update that keeps user data,
 * network gating and the app and content language.
 */
public class SettingsAndSyncTest extends AppTestBase {

	/**
	 * The server last started by serverWith; each call replaces it, and tests that stop it
	 * themselves may set it to null.
	 */
	private Server newer;

	@After
	public void stopNewer() throws Exception {
		// Null when the test started no server of its own or already stopped and cleared it.
		if (newer != null) {
			newer.stop();
		}
	}

	/** The side menu's NATIVE#settings, as the page's link calls it. */
	private static Activity settings(Activity home) throws Exception {
		callPage(home, "linkNative", "settings");
		return launch(nextStarted(home));
	}

	/** Settings' "check for updates": waits for the sync and the project check after it. */
	private static Dialog checkUpdates(Activity settings) throws Exception {
		// Cleared so the wait below needs this run's sync to set it again.
		ContentViewActivity.shouldReloadOnResume = false;
		// The first dialog shown after this count is the progress dialog the button opens.
		int before = ShadowDialog.getShownDialogs().size();
		settings.findViewById(R.id.btnCheckUpdates).performClick();
		waitUntil(() -> ShadowDialog.getShownDialogs().size() > before);
		Dialog progress = ShadowDialog.getShownDialogs().get(before);
		assertNotNull(progress.findViewById(R.id.tv_progress));
		// The flag is set when the sync ends, but the dialog closes only after the project check
		// that follows it.
		waitUntil(() -> ContentViewActivity.shouldReloadOnResume && !progress.isShowing());
		return progress;
	}

	/**
	 * Switches the app to a server whose data differs from the default one by the given
	 * replacements in the content package's data.sql.
	 */
	private void serverWith(String... replacements) throws Exception {
		Path from = Paths.get("stubs/server/data");
		Path to = Files.createTempDirectory("data");
		// Files.walk yields the root first and each directory before its files, so every target
		// directory exists before files are copied into it.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// The root maps onto the temporary directory itself, which already exists;
				// REPLACE_EXISTING lets that first copy succeed.
				Files.copy(p, to.resolve(from.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path sql = to.resolve("content/data.sql");
		String data = new String(Files.readAllBytes(sql), StandardCharsets.UTF_8);
		// Replacements come in pairs, the text to find at an even index and its replacement after
		// it.
		for (int i = 0; i < replacements.length; i += 2) {
			// Each text must be present, so a pair that matches nothing fails here instead of
			// serving unchanged data.
			assertTrue(replacements[i], data.contains(replacements[i]));
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(sql, data.getBytes(StandardCharsets.UTF_8));
		newer = Server.start(0, to.toFile());
		// From here the app sends every request to the new server.
		ApplicationContext.getInstance().setUrl("http://127.0.0.1:" + newer.port() + "/");
	}

	/** The content package's project version 3 becomes 4. */
	private static final String[] VERSION_4 = {",'hu',3,1,1,'Europe/Budapest'", ",'hu',4,1,1,'Europe/Budapest'"};

	/** The update has ended: the flag the yes button cleared is set again, and the package is version 4. */
	private static boolean updated() {
		try {
			// The handler's own flag: the stored one is read from the database, which would open it
			// while the update swaps its file
			return DatabaseHandler.getInstance(ApplicationContext.getAppContext()).isUpToDate() && "4".equals(query("SELECT version FROM project WHERE id = 1 AND lang = 'en'"));
		} catch (Exception e) {
			return false; // the database file is being swapped
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no rows; any error
	 * is rethrown unchecked, which updated turns into false.
	 */
	private static String query(String sql, String... args) {
		try (Cursor c = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a showing dialog that has the view and returns the latest one. */
	private static Dialog dialogWith(int viewId) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Dialog[] found = new Dialog[1];
		waitUntil(() -> {
			// Every shown dialog is checked, so the last showing match in shown order wins.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(viewId) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The text of the latest showing dialog that has a textView.
	 */
	private static String dialogText() throws Exception {
		return ((TextView) dialogWith(R.id.textView).findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void settingsLanguageIsFollowedByTheContentAndTheAppTexts() throws Exception {
		// A fresh start uses English content.
		MyContentViewActivity home = startApp();
		assertEquals("en", ApplicationContext.getContentLang());
		Activity settings = settings(home);
		Spinner spinner = settings.findViewById(R.id.spinner_lang);
		// The spinner offers two languages.
		assertEquals(2, spinner.getCount());

		spinner.setSelection(1); // Hungarian
		// Polled, because the language change is applied asynchronously.
		waitUntil(() -> "hu".equals(ApplicationContext.getContentLang()));
		assertEquals("hu", ApplicationContext.getCurrentLocale().getLanguage());
		assertEquals("Frissítés most", ApplicationContext.getLangResource("update_now"));
		// Home then opens in the new language.
		settings.findViewById(R.id.btnHome).performClick();
		assertTrue(html(launch(nextStarted(settings))).contains("<h1>Kezdőlap</h1>"));

		spinner.setSelection(0); // English
		waitUntil(() -> "en".equals(ApplicationContext.getContentLang()));
		assertEquals("Update now", ApplicationContext.getLangResource("update_now"));
		assertEquals("en", ApplicationContext.getAppLang());
	}

	@Test
	public void settingsSwitchesAndPushSubscriptionAtTheServer() throws Exception {
		MyContentViewActivity home = startApp();
		Prefs.savePushSubscribed(home, false); // not subscribed yet
		Prefs.saveGCMToken(home, "token-1"); // the token Firebase gave
		Activity settings = settings(home);
		// One click turns automatic content update off, in the running app and in the stored
		// preferences.
		settings.findViewById(R.id.cbAutomatedContentUpdate).performClick();
		assertFalse(ApplicationContext.getAutoUpdateCheck());
		assertFalse(Prefs.isAutoUpdate(settings));
		// One click allows updates over mobile data.
		settings.findViewById(R.id.cbYesForMobileData).performClick();
		assertTrue(ApplicationContext.isUseMobileData());

		MyCheckBox push = settings.findViewById(R.id.cbNotifications);
		assertFalse(push.isChecked());
		// Checking the box registers the stored token at the server.
		push.performClick();
		waitUntil(() -> Prefs.isPushSubscribed(settings));
		assertEquals(settings.getString(R.string.notifications_reg_success), dialogText());
		// The token appears quoted in the server's list.
		assertTrue(registrations(), registrations().contains("\"token-1\""));
		// Closing the success dialog keeps dialogText from finding it again after the next click.
		dialogWith(R.id.btnSend).findViewById(R.id.btnSend).performClick();

		push.performClick();
		waitUntil(() -> !Prefs.isPushSubscribed(settings));
		assertEquals(settings.getString(R.string.notifications_unreg_success), dialogText());
		// Checked without quotes: the token must be gone entirely.
		assertFalse(registrations(), registrations().contains("token-1"));
	}

	/**
	 * Fetches the server's push registrations as one string.
	 */
	private static String registrations() throws Exception {
		try (Scanner s = new Scanner(new URL(ApplicationContext.getUrl() + "push/registrations").openStream(), "UTF-8")) {
			// The "\\A" delimiter makes next() return the whole stream; an empty response would
			// throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void checkForUpdatesSyncsEveryKindOfTouristDataInEveryLanguage() throws Exception {
		Activity settings = settings(startApp());
		List<String> titles = new ArrayList<>();
		// Collects the title of every "receiver" broadcast that has one, the sync reporting the
		// part it is on.
		settings.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("title")) {
					titles.add(intent.getStringExtra("title"));
				}
			}
		}, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
		Dialog progress = checkUpdates(settings);
		assertTrue(titles.toString(), titles.contains("Audio"));
		assertEquals("Offers", titles.get(titles.size() - 1)); // MAKASZ, the last part
		// Each kind of data is checked by its ids or row count after one sync.
		assertEquals("101,102,201,202", query("SELECT group_concat(id) FROM (SELECT id FROM sights ORDER BY id)"));
		assertEquals("Calvary Hill", query("SELECT name FROM sights WHERE id = 202 AND lang = 'en'"));
		assertEquals("4", query("SELECT count(*) FROM events WHERE event_id IN (301, 302, 401, 402)"));
		assertEquals("8", query("SELECT count(*) FROM tour"));
		assertEquals("701,702,801,802", query("SELECT group_concat(id) FROM (SELECT id FROM national_value ORDER BY id)"));
		assertEquals("901,902,1001,1002", query("SELECT group_concat(id) FROM (SELECT id FROM offer ORDER BY id)"));
		assertEquals("1301,1302,1401,1402", query("SELECT group_concat(id) FROM (SELECT id FROM game ORDER BY id)"));
		assertEquals("1101,1102,1201,1202", query("SELECT group_concat(id) FROM (SELECT id FROM organizers ORDER BY id)"));
		assertEquals("2", query("SELECT count(*) FROM product"));
		// The last sync time was saved within the last ten minutes (600000 ms).
		assertTrue(Prefs.getLastTAUpdate(settings) > System.currentTimeMillis() - 600000);
		// No dialog came after the progress dialog.
		assertEquals(progress, ShadowDialog.getLatestDialog()); // the content is up to date: no dialog
	}

	@Test
	public void aLaterSyncAsksForChangesSinceTheLastOneAndRemovesDeletedItems() throws Exception {
		Activity settings = settings(startApp());
		// A first full sync fills the tables.
		checkUpdates(settings);
		// As if the last sync was before the server's June changes and deletions
		Prefs.saveLastTAUpdate(settings, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-06-01 00:00").getTime());
		// Both sights are renamed locally; only the one the server changed since the saved time is
		// restored.
		DatabaseHandler.getInstance(settings).getDb().execSQL("UPDATE sights SET name = 'old' WHERE id IN (101, 102)");
		// Offer 901 is copied as 903 through a temporary table, a row the server does not have.
		DatabaseHandler.getInstance(settings).getDb().execSQL("CREATE TEMP TABLE o AS SELECT * FROM offer WHERE id = 901");
		DatabaseHandler.getInstance(settings).getDb().execSQL("UPDATE o SET id = 903");
		DatabaseHandler.getInstance(settings).getDb().execSQL("INSERT INTO offer SELECT * FROM o");
		// An offer's thumbnail is named after its id in the offer images directory.
		File thumbnail = new File(ApplicationContext.getOfferImagesDir(), "903.png");
		assertTrue(thumbnail.createNewFile());

		checkUpdates(settings);
		assertEquals("old", query("SELECT name FROM sights WHERE id = 101"));
		assertEquals("Kálvária-domb", query("SELECT name FROM sights WHERE id = 102"));
		// The sync removes the row and its thumbnail file.
		assertNull(query("SELECT id FROM offer WHERE id = 903"));
		assertFalse(thumbnail.exists());
	}

	@Test
	public void checkForUpdatesOffersTheNewAppOrARestartForNewContent() throws Exception {
		Activity settings = settings(startApp());
		// A package with a newer content version calls for a restart.
		serverWith(VERSION_4);
		checkUpdates(settings);
		assertEquals(settings.getString(R.string.msg_content_update_should_restart), dialogText());
		dialogWith(R.id.btnSend).findViewById(R.id.btnSend).performClick();
		// Stopped before serverWith replaces newer with the next server.
		newer.stop();

		// Raising the number after the project name in both languages makes the check offer a
		// newer app instead.
		serverWith("'Plébániatemplom',6,", "'Plébániatemplom',7,", "'Parish Church',6,", "'Parish Church',7,");
		checkUpdates(settings);
		assertEquals(settings.getString(R.string.new_app_on_market_msg), dialogText());
		dialogWith(R.id.btnSend).findViewById(R.id.btnSend).performClick();
		// The store page opens with ACTION_VIEW.
		Intent market = nextStarted(settings);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=hu.jalmetra.plebaniatemplom", market.getDataString());
	}

	@Test
	public void aNewerPackageReplacesTheContentAndKeepsTheUserData() throws Exception {
		Activity home = startApp();
		// User data is set up before the update: a favourite, a selected event instance and a
		// setting.
		FavouriteDAO.getInstance(home).insertOrUpdate(new Favourite(110, 1));
		int favourites = FavouriteDAO.getInstance(home).selectAll().size();
		EventInstanceDAO.getInstance(home).setSelected(4);
		ApplicationContext.setAutoRemoveOldEvents(true);
		// Besides the version, the home page's heading changes, so the new content can be seen.
		serverWith(VERSION_4[0], VERSION_4[1], "<h1>Home</h1>", "<h1>Welcome</h1>");

		MyContentViewActivity again = startApp(); // auto update is on: the start asks the server
		// Yes to the offered update.
		dialogWith(R.id.positive_btn).findViewById(R.id.positive_btn).performClick();
		waitUntil(SettingsAndSyncTest::updated);

		// A new home page shows the replaced heading.
		assertTrue(html(launch(new Intent(again, MyContentViewActivity.class))).contains("<h1>Welcome</h1>"));
		// Favourites, the selection and the setting survive the package swap.
		assertEquals(favourites, FavouriteDAO.getInstance(home).selectAll().size());
		assertEquals(1, EventInstanceDAO.getInstance(home).getEventInstanceById(4).getSelected());
		assertTrue(ApplicationContext.getAutoRemoveOldEvents());
	}

	@Test
	public void aFailedUpdateKeepsTheUserData() throws Exception {
		Activity home = startApp();
		FavouriteDAO.getInstance(home).insertOrUpdate(new Favourite(110, 1));
		int favourites = FavouriteDAO.getInstance(home).selectAll().size();
		serverWith(VERSION_4);
		startApp();
		// The offer is awaited first, so only the download afterwards meets the stopped server.
		Dialog ask = dialogWith(R.id.positive_btn);
		newer.stop(); // the package download fails
		newer = null;
		ask.findViewById(R.id.positive_btn).performClick();
		String error = home.getString(R.string.err_download_content);
		// The error dialog's message starts with the download error text.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(error));
		DatabaseHandler.getInstance(home).close(); // the next start opens the database file again
		assertEquals(favourites, FavouriteDAO.getInstance(home).selectAll().size());
	}

	@Test
	public void mobileDataIsAskedOnceThenTheUpdateAndTheSearchRefreshGoOn() throws Exception {
		startApp();
		serverWith(VERSION_4);
		// The app now sees a mobile connection.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		MyContentViewActivity home = startApp();
		// Yes to the offered update; the mobile data question follows.
		dialogWith(R.id.positive_btn).findViewById(R.id.positive_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle(); // shown
		assertEquals(ApplicationContext.getAppContext().getString(R.string.msg_confirm_3g), shadowOf(ask).getMessage().toString());
		// Allowing mobile data here lets the update go on and stores the choice.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(SettingsAndSyncTest::updated);
		assertTrue(ApplicationContext.isUseMobileData());

		// Asked once: the sights search's refresh syncs without asking
		callPage(home, "linkNative", "search_sights#301#");
		Activity search = launch(nextStarted(home));
		search.findViewById(R.id.bt_refresh).performClick();
		// No new alert dialog: the stored choice is used.
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
		// The search refresh runs a sync, which saves its time.
		waitUntil(() -> Prefs.getLastTAUpdate(search) != 0);
	}

	@Test
	public void offlineTheFirstStartAsksForInternetAndGoesOnOnceOnline() throws Exception {
		// No network at all.
		setNetwork(-1);
		// setup() runs create, start and resume, so the splash checks the network at once.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof InternetRequiredDialog);
		assertEquals(splash.getString(R.string.msg_internet_need), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.findViewById(R.id.bt_settings).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// The first run is still pending while offline.
		assertTrue(ApplicationContext.isFirstRun());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		controller.pause().resume(); // back from the settings
		assertTrue(html(launch(nextStarted(splash))).contains("<h1>Home</h1>"));
		// Reaching the home page ends the first run.
		assertFalse(ApplicationContext.isFirstRun());
	}

	@Test
	public void backAfterALanguageChangeShowsTheFirstPageInTheNewLanguage() throws Exception {
		Activity home = startApp();
		Activity settings = settings(home);
		settings.onBackPressed(); // no change: back to the page
		// No activity is started when nothing changed.
		assertNull(shadowOf(settings).getNextStartedActivity());
		settings = settings(home);
		((Spinner) settings.findViewById(R.id.spinner_lang)).setSelection(1); // Hungarian
		waitUntil(() -> "hu".equals(ApplicationContext.getContentLang()));
		settings.onBackPressed();
		// After a language change back starts the first page, in Hungarian.
		assertTrue(html(launch(nextStarted(settings))).contains("<h1>Kezdőlap</h1>"));
	}
}
