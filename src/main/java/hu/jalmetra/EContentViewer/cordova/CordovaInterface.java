package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;

/**
 * What a plugin and the web view client reach of the hosting activity.
 */
public interface CordovaInterface {

	/**
	 * The web view client starts the handling app through this activity.
	 */
	public Activity getActivity();

	/**
	 * Messages from the web view to its host, e.g. "onPageFinished" with the url as data.
	 */
	public Object onMessage(String id, Object data);
}
