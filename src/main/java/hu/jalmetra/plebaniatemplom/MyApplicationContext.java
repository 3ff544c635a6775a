package hu.jalmetra.plebaniatemplom;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;
import hu.jalmetra.plebaniatemplom.Activity.SettingsActivity;
import hu.jalmetra.plebaniatemplom.Activity.SplashActivity;
import hu.jalmetra.plebaniatemplom.Pages.PageFactory;

/**
 * The app's Application: registers the app's own activities and page factory and the server's
 * URL. Runs after ApplicationContext's own setup, which would otherwise overwrite them.
 */
public class MyApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		super.onCreate();

		// These setters replace what super.onCreate() set, so they must stay after it.
		setSplashActivityClass(SplashActivity.class);
		setSettingsActivityClass(SettingsActivity.class);
		setContentViewActivityClass(MyContentViewActivity.class);
		setPageFactory(new PageFactory(getApplicationContext()));

		// MakaszConn builds every request path on this URL.
		setUrl(getString(R.string.server_url));
		setQRCodeNavigation(true);
		// The authority is tied to the package name. It must equal the authority the FileProvider
		// is declared under.
		FILEPROVIDER = getPackageName() + ".fileprovider";

		// Values named by the cases of CPListWithHighlightedItems.
		EVENT_CARD_TYPE = "small-card";
		HIGHLIGHED_SELECTION_MODE = "category";
		HIGHLIGHTED_EVENTS_ON_FIRST_PAGE = true;
		HIGHLIGHTED_OFFERS_ON_FIRST_PAGE = true;

		// Geofences around the stored sights, registered by the tourist data sync.
		GEOFENCE_ENABLED = true;
	}
}
