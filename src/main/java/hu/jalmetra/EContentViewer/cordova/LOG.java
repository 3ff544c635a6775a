/*
 * Forwards an error and its throwable unchanged to Android's Log.e.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;

public class LOG {

	public static void e(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
