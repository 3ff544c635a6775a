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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import hu.jalmetra.EContentViewer.ApplicationContext;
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

	protected static Server server;

	@Before
	public void connect() throws Exception {
		if (server == null) {
			server = Server.start(0);
		}
		ApplicationContext.getInstance().setUrl("http://127.0.0.1:" + server.port() + "/");
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Puts the device on the given network type, or offline with -1. */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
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
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Returns the next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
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
		boolean handled = bridge.exec(action, new JSONArray(Arrays.asList(args)).toString(), "test");
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View view, Class<V> type) {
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
