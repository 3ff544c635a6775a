/*
 * Robolectric tests that drive the app through its screens against the data its server returns:
 * accounts, ratings, the MAKASZ sync, QR scanning and the offer contest. Most tests begin with
 * startAndSync, which runs the data refresh that later pages and DAOs read from. Helpers fill
 * fields, press buttons found by their label and wait for the BaseDialog message that closes each
 * asynchronous request, so confirm also acts as the point where a test syncs with the request.
 * Started activities are taken from Robolectric's shadows and launched by hand. Results such as a
 * login or a scan are delivered with receiveResult because nothing returns them on its own.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.LoginActivity;
import hu.jalmetra.EContentViewer.Activity.RegistrationActivity;
import hu.jalmetra.EContentViewer.Activity.SightSearchPage;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProductDAO;
import hu.jalmetra.EContentViewer.db.DAO.StoreDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.widgets.DialogSelect;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;
import hu.jalmetra.plebaniatemplom.Activity.SettingsActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and registration, rating a place, the MAKASZ lists of the sync and the
 * supplier page, QR code navigation and the offer contest.
 */
public class AccountAndOtherTest extends AppTestBase {

	/**
	 * Opens the sight search page and presses refresh; the same refresh also stores the MAKASZ
	 * lists, as theSyncStores… checks.
	 */
	private static MyContentViewActivity startAndSync() throws Exception {
		MyContentViewActivity home = startApp();
		SightSearchPage search = launch(menu(home, "NATIVE#search_sights"));
		search.findViewById(R.id.bt_refresh).performClick();
		LinearLayout categories = (LinearLayout) search.findViewById(R.id.list);
		// The refresh finishes asynchronously, and a filled category list is the sign that the
		// synced data is in place.
		waitUntil(() -> categories.getChildCount() > 0);
		return home;
	}

	/** Clicks the button with the given label in the activity's screen. */
	private static void click(Activity activity, int label) {
		String text = activity.getString(label);
		clickIn(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search of the view tree. When performClick returns false, because no listener
	 * ran, the search goes on to the next siblings.
	 */
	private static boolean clickIn(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return view.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (clickIn(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits for the message dialog with the given text and confirms it. */
	private static void confirm(int message) throws InterruptedException {
		String text = ApplicationContext.getAppContext().getString(message);
		// Only the latest dialog is checked, so an earlier dialog with the same text cannot
		// satisfy the wait once a newer one is showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()
				&& text.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static LoginActivity loginScreen(SettingsActivity settings) throws Exception {
		settings.findViewById(R.id.btnLogin).performClick();
		return launch(nextStarted(settings));
	}

	/**
	 * Waiting for the expected message also waits for the login request to finish before the test
	 * asserts anything.
	 */
	private static void login(LoginActivity login, String email, String password, int message) throws InterruptedException {
		fill(login, R.id.email, email);
		fill(login, R.id.password, password);
		click(login, R.string.btn_login);
		confirm(message);
	}

	@Test
	public void loginFromTheSettingsSavesTheUserAndOwnRatingsAndLogoutForgetsThem() throws Exception {
		SettingsActivity settings = launch(menu(startApp(), "NATIVE#settings"));
		Button button = (Button) settings.findViewById(R.id.btnLogin);
		assertEquals("Log in", button.getText().toString());
		LoginActivity login = loginScreen(settings);

		// A wrong password leaves the login screen open and stores no user.
		login(login, "anna@example.org", "wrong", R.string.login_failed);
		assertFalse(login.isFinishing());
		assertFalse(Prefs.isLoggedIn(settings));

		login(login, "anna@example.org", "titok123", R.string.login_success);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// On success the server's ratings are copied into Prefs: sight 101 rated 5, tour 501 rated
		// 4, and sight 102 unrated.
		assertEquals(5, (int) Prefs.getTARating(settings, "sight", 101).first);
		assertEquals(4, (int) Prefs.getTARating(settings, "tour", 501).first);
		assertNull(Prefs.getTARating(settings, "sight", 102));
		// Robolectric does not hand the result back to settings by itself; delivering RESULT_OK is
		// what makes settings relabel its button with the user's name.
		shadowOf(settings).receiveResult(new Intent(settings, LoginActivity.class), Activity.RESULT_OK, null);
		assertEquals("Log out (Zarándok Anna)", button.getText().toString());

		// A second press logs out, and the stored ratings are dropped along with the user.
		button.performClick();
		assertEquals("Log in", button.getText().toString());
		assertFalse(Prefs.isLoggedIn(settings));
		assertNull(Prefs.getTARatings(settings));
	}

	@Test
	public void registrationChecksTheFormThenRegistersAUserWhoCanLogIn() throws Exception {
		SettingsActivity settings = launch(menu(startApp(), "NATIVE#settings"));
		LoginActivity login = loginScreen(settings);
		click(login, R.string.btn_registration);
		RegistrationActivity registration = launch(nextStarted(login));

		DialogSelect nickname = (DialogSelect) registration.findViewById(R.id.nickname);
		// The nickname choices load asynchronously, and the select stays disabled until they
		// arrive.
		waitUntil(nickname::isEnabled);
		nickname.performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		LinearLayout rows = (LinearLayout) choices.findViewById(R.id.list_layout);
		assertEquals(3, rows.getChildCount());
		// Row 1 of the three is the "Wanderer" choice, identified by its checkbox tag.
		MyCheckBox wanderer = (MyCheckBox) rows.getChildAt(1).findViewById(R.id.checkBox);
		assertEquals("Wanderer", wanderer.getTag());
		wanderer.performClick();
		choices.findViewById(R.id.ok_btn).performClick();
		assertEquals("Wanderer", nickname.getText().toString());

		// A malformed address and a mistyped confirmation are refused before any request.
		fill(registration, R.id.email, "carol.example.org");
		fill(registration, R.id.password, "secret7");
		fill(registration, R.id.password_confirm, "secret7");
		click(registration, R.string.btn_registration);
		confirm(R.string.registration_validation_error);
		// Second refusal: the address is now valid, but the confirmation differs.
		fill(registration, R.id.email, "carol@example.org");
		fill(registration, R.id.password_confirm, "secret8");
		click(registration, R.string.btn_registration);
		confirm(R.string.registration_validation_error);
		// The failed login shows that neither refused form created an account on the server.
		login(loginScreen(settings), "carol@example.org", "secret7", R.string.login_failed);

		fill(registration, R.id.password_confirm, "secret7");
		click(registration, R.string.btn_registration);
		confirm(R.string.registration_success);
		assertTrue(registration.isFinishing());

		// The same address again is refused by the server and the form stays open.
		RegistrationActivity again = launch(new Intent(login, RegistrationActivity.class));
		waitUntil(((DialogSelect) again.findViewById(R.id.nickname))::isEnabled);
		((DialogSelect) again.findViewById(R.id.nickname)).setText("Pilgrim");
		fill(again, R.id.email, "carol@example.org");
		fill(again, R.id.password, "other1");
		fill(again, R.id.password_confirm, "other1");
		click(again, R.string.btn_registration);
		confirm(R.string.registration_failed);
		assertFalse(again.isFinishing());

		// The nickname stored on the server is the one from the successful form, not "Pilgrim"
		// from the refused attempt.
		login(login, "carol@example.org", "secret7", R.string.login_success);
		assertEquals("Wanderer", Prefs.getUserData(settings).getNickname());
	}

	@Test
	public void aSightPageShowsItsRatingBlockAndRatingMarksTheSightRated() throws Exception {
		MyContentViewActivity home = startAndSync();
		callPage(home, "navigateSightContent", 201, 300);
		MyContentViewActivity sight = launch(nextStarted(home));
		String html = html(sight);
		// The page embeds the rate link and loads the rating of sight 201 in page mode (false, not
		// list).
		assertTrue(html, html.contains("linkNative('rate')") && html.contains("Rating.getRatings(false, 'sight', 201);"));
		assertFalse(Prefs.isRatedPage(sight, 201));
		// The page is marked rated locally even though no user is logged in.
		callPage(sight, "linkNative", "rate");
		assertTrue(Prefs.isRatedPage(sight, 201));
		assertFalse(Prefs.isRatedPage(sight, 202));
	}

	@Test
	public void theSyncStoresTheMakaszListsAndASupplierLinkOpensItsSite() throws Exception {
		MyContentViewActivity home = startAndSync();
		// The sync records a timestamp, so a value of 0 means the MAKASZ step never ran.
		assertTrue(Prefs.getLastMakaszUpdate(home) > 0);
		assertEquals(2, ManufacturerCategoryDAO.getInstance(home).selectAll().size());
		assertEquals("Fazekasműhely", ManufacturerDAO.getInstance(home).selectById(2).getName());
		assertEquals("Kerámiabolt", StoreDAO.getInstance(home).selectAllByManufacturer(2).get(0).getName());
		// The MAKASZ price is stored and compared as a string.
		assertEquals("2250", ProductDAO.getInstance(home).selectAllByManufacturer(1).get(0).getMakaszPrice());

		callPage(home, "navigateSupplierContent", 2);
		Intent site = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The supplier link is opened as an ACTION_VIEW intent on the server URL with the shop id
		// as a query parameter.
		assertEquals(ApplicationContext.getUrl() + "?shop=2", site.getDataString());
	}

	/** Scans with the host's scanner from the page and returns what the label opened, or null. */
	private static Intent scan(Activity page, String label) throws InterruptedException {
		// Triggers the QR link and checks that the scanner intent was started. It then feeds the
		// label back as SCAN_RESULT and idles the main looper so that the navigation posted by the
		// result runs before the next started activity is read.
		assertTrue(html(page).contains("linkQRCode()"));
		callPage(page, "linkQRCode");
		Intent scanner = nextStarted(page);
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(page).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", label));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void scannedLabelsOpenTheirPages() throws Exception {
		MyContentViewActivity home = startAndSync();
		callPage(home, "navigateTourItemContent", 6011, 316);
		MyContentViewActivity stop = launch(nextStarted(home));

		Intent next = scan(stop, "T6012");
		// This label opens a page whose intent carries the QR-navigated flag.
		assertTrue(next.getBooleanExtra(ContentViewActivity.EXTRA_QRCODE_NAVIGATED, false));
		String html = html(launch(next));
		assertTrue(html, html.contains("Calvary Hill"));

		next = scan(stop, "S2");
		assertEquals(300, next.getIntExtra(ContentViewActivity.EXTRA_CONTENT_ID, 0));
		html = html(launch(next));
		assertTrue(html, html.contains("<h1>Calvary Hill</h1>"));

		// An unknown label starts nothing and shows the invalid code dialog instead.
		assertNull(scan(stop, "X9"));
		confirm(R.string.invalid_qr_code);
	}

	@Test
	public void anOffersPrizeBlockOpensTheContestPage() throws Exception {
		MyContentViewActivity home = startAndSync();
		for (int offer : new int[] {1001, 1002}) {
			callPage(home, "navigateOfferContent", offer, 330);
			MyContentViewActivity page = launch(nextStarted(home));
			String html = html(page);
			// Each offer shows the contest link with its own prize text: "Win a guided tour" for
			// 1001 and "Prize draw" for 1002.
			assertTrue(html, html.contains("linkNative('contest')") && html.contains(offer == 1001 ? "Win a guided tour" : "Prize draw"));
			callPage(page, "linkNative", "contest");
			Intent contest = nextStarted(page);
			assertEquals(Intent.ACTION_VIEW, contest.getAction());
			// The contest opens as a browser view of the server URL plus "contest/" and the offer
			// id.
			assertEquals(ApplicationContext.getUrl() + "contest/" + offer, contest.getDataString());
		}
	}

	/** The user's rating of the sight that the page's Rating object gets through the bridge. */
	private static String shownRating(Activity page, boolean isList, int sight) {
		assertTrue(html(page), html(page).contains("Rating.getRatings(" + isList + ", 'sight', " + sight + ");"));
		callPage(page, "getRating", "sight", sight);
		// The regex keeps the last quoted argument of the evaluated script, so a script ending
		// with `, true, "4");` gives "4", and an empty quoted value gives "".
		return shadowOf(webView(page)).getLastEvaluatedJavascript().replaceAll(".*, true, \"(.*)\"\\);", "$1");
	}

	@Test
	public void aLoggedInUserRatesTwoSightsAndSeesTheRatingsOnPagesAndListAlsoAfterTheNextLogin() throws Exception {
		MyContentViewActivity home = startAndSync();
		SettingsActivity settings = launch(menu(home, "NATIVE#settings"));
		login(loginScreen(settings), "bela@example.org", "jelszo456", R.string.login_success);
		for (int sight = 201; sight <= 202; sight++) {
			callPage(home, "navigateSightContent", sight, 300);
			MyContentViewActivity page = launch(nextStarted(home));
			callPage(page, "linkNative", "rate");
			// Dialog items are indexed from 0, with the rating one higher than the index: sight
			// 201 clicks item 2 for rating 3, and sight 202 clicks item 3 for rating 4.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sight - 199);
			assertEquals("" + (sight - 198), shownRating(page, false, sight));
			assertTrue(Prefs.isRatedPage(page, sight));
		}
		SightSearchPage search = launch(menu(home, "NATIVE#search_sights"));
		waitUntil(() -> ((LinearLayout) search.findViewById(R.id.list)).getChildCount() > 0);
		// A search with no filters lists both sights, and the list page asks for ratings in list
		// mode (true).
		tap(search.findViewById(R.id.btnSearch));
		Activity list = launch(nextStarted(search));
		assertEquals("3", shownRating(list, true, 201));
		assertEquals("4", shownRating(list, true, 202));
		settings.findViewById(R.id.btnLogin).performClick();
		// After logout the list shows no rating, and logging in again restores both ratings from
		// the server.
		assertEquals("", shownRating(list, true, 201));
		login(loginScreen(settings), "bela@example.org", "jelszo456", R.string.login_success);
		assertEquals("3", shownRating(list, true, 201));
		assertEquals("4", shownRating(list, true, 202));
	}
}
