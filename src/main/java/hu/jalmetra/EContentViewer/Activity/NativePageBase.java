package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

/**
 * Frame of the native (non-HTML) pages: the header with back and home buttons and a container
 * (layout_2) that the subclass fills with its own view.
 */
public class NativePageBase extends Activity {

	protected LinearLayout layout_2;
	protected String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header);
		layout_2 = (LinearLayout) findViewById(R.id.layout);

		// Menu passes the language under this key, the list and map pages as "lang".
		lang = getIntent().getStringExtra("hu.jalmetra.econtentviewer.LANG");
		// An empty string counts as missing here, just like null. When neither extra is set, the
		// page falls back to the app's current content language.
		if (Toolkit.isNullOrEmpty(lang)) {
			lang = getIntent().getStringExtra("lang");
		}
		if (Toolkit.isNullOrEmpty(lang)) {
			lang = ApplicationContext.getContentLang();
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToFirstPage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the front, so ApplicationContext always points at the page
		// that is visible.
		ApplicationContext.getInstance().setActiveActivity(this);
	}

	/**
	 * Puts the page's own view into the container right away, so findViewById finds its children
	 * after this call.
	 */
	public void setLayout(View v) {
		// A second call replaces the earlier view instead of stacking a new one under it.
		layout_2.removeAllViews();
		layout_2.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	protected void back() {
		finish();
	}

	public void backToFirstPage() {
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		// The first page is chosen for this page's language, not for the app's current language.
		intent.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Together with NEW_TASK this empties the whole task, so back from the first page never
		// returns to a native page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}
}
