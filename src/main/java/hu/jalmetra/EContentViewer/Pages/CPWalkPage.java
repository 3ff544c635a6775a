/*
 * Page that keeps its content id but renders nothing: the body stays unset and renderContent
 * returns null.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

public class CPWalkPage extends ContentPage {

	private static final String TAG = "CPWalkPage";
	
	int mContentId;

	public CPWalkPage(int contentId, String lang) {
		super(contentId, lang);
		Log.d(TAG,"konstruktor");
		mContentId = contentId;
	}

	@Override
	protected void renderBody() {
	}

	@Override
	public String renderContent() {
		return null;
	}
}
