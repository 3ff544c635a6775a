/*
 * Extends the Cordova web view to add an optional external gesture detector and first-page key
 * handling. The host sets the detector and the first-page flag. Touch events go to the detector
 * first. On the first page, key releases are not handled and back does not navigate the web
 * history.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

public class MyWebView extends CordovaWebView {

	private GestureDetector gestureDetector;
	protected boolean isFirstPage = false;
	protected Context context;

	public MyWebView(Context context) {
		super(context);
		this.context = context;
		// WebView remote debugging is turned on for debuggable builds on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag tests whether the app was built debuggable, and only then enables remote
            // debugging of web contents.
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
		    // Short-circuit evaluation means the web view's own handling is skipped whenever the
		    // detector consumes the event.
		    return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setFirstPage(boolean b) {
		isFirstPage  = b;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("CordovaWebView", " >>> onKeyDown called...");
		// History navigation happens here, and the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&& this.canGoBack()&&!isFirstPage) {
			this.goBack();
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Page", " web view on key up keycode: " + keyCode + " event: " + event);
		
		// on the first page the key is left unhandled
		if (isFirstPage) {
			return false; 
		} else {
			return super.onKeyUp(keyCode, event); 
		}
	}
}
