package hu.jalmetra.EContentViewer.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * WebView that passes the page script's calls to its plugin through a JavaScript bridge object
 * named {@link #BRIDGE_NAME}.
 */
public class CordovaWebView extends WebView {

	private static final String TAG = "CordovaWebView";
	public static final String BRIDGE_NAME = "ECVBridge";

	public CordovaWebView(Context context) {
		super(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Initializes the plugin and registers the bridge object the page script calls.
	 */
	public void setPlugin(CordovaInterface cordova, CordovaPlugin plugin) {
		// Initialize comes first, so no page call reaches the plugin before it has its cordova.
		plugin.initialize(cordova);
		addJavascriptInterface(new Bridge(plugin, this), BRIDGE_NAME);
	}

	/**
	 * The page script calls exec(action, argsJson, callbackId); it runs on the bridge thread.
	 */
	public static class Bridge {

		private final CordovaPlugin plugin;
		private final CordovaWebView webView;

		public Bridge(CordovaPlugin plugin, CordovaWebView webView) {
			this.plugin = plugin;
			this.webView = webView;
		}

		@JavascriptInterface
		public boolean exec(String action, String argsJson, String callbackId) {
			CallbackContext callbackContext = new CallbackContext(callbackId, webView);
			try {
				// A null or empty argument string is read as an empty array.
				JSONArray args = new JSONArray(argsJson == null || argsJson.length() == 0 ? "[]" : argsJson);
				// True only when the plugin handled the action; the page gets the plugin's result
				// through the callback, not through this return value.
				if (plugin.execute(action, args, callbackContext)) {
					return true;
				}
				callbackContext.error("Invalid action: " + action);
			} catch (Exception e) {
				Log.e(TAG, "", e);
				callbackContext.error(e.toString());
			}
			return false;
		}
	}
}
