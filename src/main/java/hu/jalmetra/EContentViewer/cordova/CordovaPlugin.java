package hu.jalmetra.EContentViewer.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of a plugin the page script calls through the web view's JavaScript bridge.
 */
public class CordovaPlugin {

	/**
	 * Null until initialize runs; setPlugin calls it before the bridge is registered.
	 */
	protected CordovaInterface cordova;

	public void initialize(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	/**
	 * Returns false for an action the plugin does not handle.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
