package hu.jalmetra.EContentViewer.cordova;

/**
 * Answers one call of the page script: the page's callback with this id gets the result.
 */
public class CallbackContext {

	/**
	 * The id is stored as given; sendResult drops every result when it is null or empty.
	 */
	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success() {
		sendResult(true, "");
	}

	public void success(String message) {
		sendResult(true, message);
	}

	public void error(String message) {
		sendResult(false, message);
	}

	/**
	 * The page script defines ecv.callback(id, ok, message); the call is posted to the web view's
	 * thread.
	 */
	private void sendResult(boolean ok, String message) {
		// Without an id the page has no callback to answer, so the result is dropped silently.
		if (callbackId == null || callbackId.length() == 0) {
			return;
		}
		// quote() makes JSON string literals, so quotes or newlines in the id or message cannot
		// break the script.
		final String js = "ecv.callback(" + org.json.JSONObject.quote(callbackId) + ", " + ok + ", "
				+ org.json.JSONObject.quote(message == null ? "" : message) + ");";
		// exec runs on the bridge thread, and evaluateJavascript must run on the web view's
		// thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(js, null);
			}
		});
	}
}
