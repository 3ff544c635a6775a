/*
 * Intercepts WebView navigation. YouTube video links go to the YouTube app, goo.gl maps links go
 * to WebActivity, non-http(s) URLs go to the default Cordova handling, and every other http(s) URL
 * is handed to an external app through ACTION_VIEW. Returning true stops the WebView from loading
 * the URL itself.
 */
package hu.jalmetra.EContentViewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.Activity.WebActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.cordova.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCordovaWebViewClient extends CordovaWebViewClient {

    private static final String TAG = "MyCordovaWebViewClient";

    public MyCordovaWebViewClient(CordovaInterface cordova) {
        super(cordova);
    }

    public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, String.format(">>>>> shouldOverrideUrlLoading(%s)", url));

        // Check if the user tries to open youtube link. If so, try to open it in the youtube
        // app by launching an intent.
        String pattern = "^.*(youtu.be\\/|v\\/|embed\\/|watch\\?|youtube.com\\/user\\/[^#]*#([^\\/]*?\\/)*)\\??v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        String host = Uri.parse(url).getHost();
        boolean youtubeHost = host != null && host.matches("(?i)(.+\\.)?(youtube\\.com|youtu\\.be)");
        if(youtubeHost && matcher.matches()){
            try {
                String id = matcher.group(3);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("vnd.youtube://" + id));
                intent.putExtra("force_fullscreen", true);
                getCordova().getActivity().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException anfe) {
                LOG.e(TAG, "Error loading url " + url, anfe);
            }
        }

        // 'goo.gl' maps links are opened in WebActivity
        if (url.contains("https://goo.gl/maps")) {
            Intent intent = new Intent(getCordova().getActivity(), WebActivity.class);
            intent.putExtra("url_", url);
            getCordova().getActivity().startActivity(intent);
            return true;
        }

        // Non-http(s) urls are handled by the default implementation
        if( !url.startsWith("http://") && !url.startsWith("https://")){
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Starting the intent fails with ActivityNotFoundException if no app can handle the url.
        try {
            Intent driveIntent = new Intent(Intent.ACTION_VIEW);
            driveIntent.setData(Uri.parse(url));
            getCordova().getActivity().startActivity(driveIntent);
        } catch (ActivityNotFoundException anfe) {
            LOG.e(TAG, "Error loading url " + url, anfe);
        }

        // Returns true even when no app could open the URL, so http(s) pages never load inside
        // this WebView.
        return true;
    }

}
