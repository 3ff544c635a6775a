/*
 * Decides for each URL whether the web view loads it or an outside app receives it as a VIEW
 * intent, and reports each finished page to the host through onMessage.
 */
package hu.jalmetra.EContentViewer.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of a CordovaWebView: local pages load in the view, other schemes (tel:, mailto:,
 * geo:, market:, ...) go to the app that handles them.
 */
public class CordovaWebViewClient extends WebViewClient {

	private static final String TAG = "CordovaWebViewClient";

	private final CordovaInterface cordova;
	/**
	 * Set only by the two-argument constructor; it stays null otherwise.
	 */
	protected CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	public CordovaInterface getCordova() {
		return cordova;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only these four schemes return false and load in place; http and https also leave the
		// view as intents.
		if (url.startsWith("file:") || url.startsWith("data:") || url.startsWith("about:") || url.startsWith("javascript:")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			cordova.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.e(TAG, "Error loading url " + url, e);
		}
		// True even when no app handles the URL, so the view never tries to load it itself.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		cordova.onMessage("onPageFinished", url);
	}
}
