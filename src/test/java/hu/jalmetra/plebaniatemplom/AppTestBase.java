package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import org.json.JSONArray;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ContentParser;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.GpsHunter;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.plebaniatemplom.Activity.SplashActivity;
import replacementserver.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server from stubs/ runs in the test's JVM, the app's own
 * Application points at it, and the device is on Wi-Fi. startApp() launches the app from its
 * launcher as a user would and returns the content view it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * One server serves every test in the JVM. It is started on first use and never stopped, and
	 * its port is read back from it rather than fixed.
	 */
	protected static Server server;

	@Before
	public void connect() throws Exception {
		if (server == null) {
			server = Server.start(0);
		}
		// This is set before every test, since each test runs against a new application. The base
		// URL ends with a slash.
		ApplicationContext.getInstance().setUrl("http://127.0.0.1:" + server.port() + "/");
		// Every test starts online on Wi-Fi. A test goes offline with setNetwork(-1).
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Lets the test's background work end and forgets the app's singletons, so that nothing of this
	 * test reaches into the next one's application (created before its @Before methods run).
	 */
	@After
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// A do-while idles the main looper at least once, even when no app thread is running. The
		// wait ends after 60 seconds either way.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (appWorkRunning() && System.currentTimeMillis() < end);
		// The singletons are cleared even when the 60 seconds ran out with work still going.
		forgetSingletons();
	}

	/**
	 * True while any thread other than the caller has a frame of a class under hu.jalmetra. The
	 * caller is left out because the tests' own classes are under that package too.
	 */
	private static boolean appWorkRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("hu.jalmetra.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The database handler and the DAOs are singletons that would outlive the test's application. */
	private static void forgetSingletons() throws Exception {
		List<Class<?>> classes = new ArrayList<>();
		classes.add(DatabaseHandler.class);
		classes.add(ContentParser.class);
		classes.add(GpsHunter.class);
		// Each entry of the DAO folder is loaded as a class. So the DAO classes must come from a
		// folder on the classpath, and that folder may hold only class files: new File fails on a
		// jar URI, and Class.forName fails on any other name.
		for (String name : new File(DatabaseHandler.class.getResource("DAO").toURI()).list()) {
			classes.add(Class.forName(DatabaseHandler.class.getPackage().getName() + ".DAO." + name.replace(".class", "")));
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				// Only a static field of the class's own type, its instance, is cleared. Other
				// static fields keep their values.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Puts the device on the given network type, or offline with -1. */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_MOBILE is 0, so only a negative type means offline, which clears the active
		// network.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// This is checked after the condition, so a condition met on the last round still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Returns the next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity from) throws InterruptedException {
		// A lambda can set an array element but not a local. getNextStartedActivity takes the
		// intent off the queue, so each call returns a later start and no start is seen twice.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		// The intent must name its component. T is not checked against it, so a wrong T fails only
		// where the caller uses the result.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The web view the activity shows. */
	protected static WebView webView(Activity activity) {
		return find(activity.getWindow().getDecorView(), WebView.class);
	}

	/** The HTML the activity's web view shows last. */
	protected static String html(Activity activity) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	/**
	 * Does what a page's script does for a link: passes the action and its arguments to the web
	 * view's bridge, then lets the main looper run what the action posted.
	 */
	protected static boolean callPage(Activity activity, String action, Object... args) {
		CordovaWebView.Bridge bridge = (CordovaWebView.Bridge) shadowOf(webView(activity))
				.getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
		// The arguments go as JSON array text: callPage(a, "navigateCalendar", 160, "2030-08-01")
		// passes [160,"2030-08-01"].
		boolean handled = bridge.exec(action, new JSONArray(Arrays.asList(args)).toString(), "test");
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/** Taps the view once it is enabled, as a user waits for a disabled button. */
	protected static void tap(View view) throws InterruptedException {
		waitUntil(view::isEnabled);
		view.performClick();
	}

	/** Taps the side menu's item whose params start with the given text; returns what it started. */
	protected static Intent menu(Activity activity, String params) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MenuItem) list.getAdapter().getItem(i)).getParams().startsWith(params)) {
				// No view is passed, and the item's id is taken as its position.
				list.performItemClick(null, i, i);
				return nextStarted(activity);
			}
		}
		throw new AssertionError(params);
	}

	/**
	 * The tourist data sync as the user runs it: the settings from the page's link, then its update
	 * button. Waits for the sync and the work it starts, touching no table while they write.
	 */
	protected static Activity syncTouristData(Activity home) throws Exception {
		callPage(home, "linkNative", "settings");
		Activity settings = launch(nextStarted(home));
		// This is cleared first, so the wait ends only once the sync sets it again and every
		// thread it started has left the app's code.
		ContentViewActivity.shouldReloadOnResume = false;
		settings.findViewById(R.id.btnCheckUpdates).performClick();
		waitUntil(() -> ContentViewActivity.shouldReloadOnResume && !appWorkRunning());
		return settings;
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View view, Class<V> type) {
		// The search is depth first, the view itself before its children. The first match wins,
		// and the result is null if there is none.
		if (type.isInstance(view)) {
			return (V) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Launches the app from its launcher and returns the content view it opens. */
	protected static <T extends Activity> T startApp() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertNotNull(next);
		return launch(next);
	}
}
