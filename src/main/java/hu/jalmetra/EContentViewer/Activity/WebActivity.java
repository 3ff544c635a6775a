/*
 * Shows the page whose address arrives in EXTRA_URL in a WebView with JavaScript enabled, and
 * shows a non-cancelable progress dialog while each page loads. A help overlay covers the view
 * until the user touches it. The touch is passed on to the WebView and recorded in Prefs, so later
 * visits start with the overlay hidden.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;

public class WebActivity extends Activity {
	private String url;

	public static final String EXTRA_URL = "url_";

	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra(EXTRA_URL);
		
		pd = new ProgressDialog(this, R.style.MyTheme);
		pd.setCancelable(false);
				
		initUI();
	}
	
	private void initUI()
	{
		final RelativeLayout rlLayer = (RelativeLayout) findViewById(R.id.rl_layer);
		final WebView wv = (WebView) findViewById(R.id.wv);
		rlLayer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wv.onTouchEvent(event);
				
				Prefs.saveHelpShown(WebActivity.this, true);
				// Returning false lets the layer go on handling the event, so its click listener
				// can still hide it.
				return false;
			}
		});
		
		if (Prefs.isHelpShown(this))
		{
			rlLayer.setVisibility(View.GONE);
		}
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pd.show();
            }	
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is dismissed only if it is still showing. An IllegalArgumentException
				// from dismiss is caught and printed instead of crashing the activity.
				if (pd != null && pd.isShowing())
				{
					try
					{
						pd.dismiss();					
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		wv.loadUrl(url);
		
		rlLayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlLayer.setVisibility(View.GONE);
			}
		});
	}
}
