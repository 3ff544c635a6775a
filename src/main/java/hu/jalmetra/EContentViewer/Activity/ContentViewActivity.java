/*
 * Turns the launching intent, or saved state, into ids, filters and a page kind, picks a page
 * renderer from them, renders it to HTML and loads it into a web view whose base is the app's data
 * folder. onCreate runs restoreState, readExtras, init and refreshContent in that order.
 * refreshContent runs again whenever the state changes: ordering, ratings, downloads, stamps or a
 * granted permission. The public link and createWith methods are the navigation targets, and many
 * of them start a new activity with an intent from createContentIntent or createMapIntent instead
 * of changing this one. Part of the shared state lives in static fields of ApplicationContext,
 * SharedContext and the list pages, which this activity writes. The spinner and the audio player
 * belong to the activity and are released in onDestroy.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.FileDownload;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.StampEntry;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.CustomGestureDetector;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.GpsHunter;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Pages.SearchPage;
import hu.jalmetra.EContentViewer.Plugins.ECVNavigation;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.SwipeInterface;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.OrganizerDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.StampEntryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemGadgetDAO;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen: renders a content page (or a native object's page) into a web view and carries
 * out every navigation the page script sends through the ECVNavigation plugin.
 */
public class ContentViewActivity extends Activity implements CordovaInterface, SwipeInterface {

	private static final String TAG = "ContentViewActivity";

	/**
	 * These keys name the intent extras, and onSaveInstanceState and restoreState reuse the id
	 * keys, so a restored activity reads the same names as a launched one. The language is saved
	 * under "lang", which readExtras also accepts as a second extra name.
	 */
	public static final String EXTRA_CONTENT_ID = "ContentID";
	public static final String EXTRA_PAGE_TYPE = "PageType";
	public static final String EXTRA_LANG = "Lang";
	public static final String EXTRA_QRCODE_NAVIGATED = "qrcode_navigated";
	public static final String EXTRA_EVENT_ID = "EventID";
	public static final String EXTRA_SIGHT_ID = "SightID";
	public static final String EXTRA_TOUR_ID = "TourId";
	public static final String EXTRA_TOUR_ITEM_ID = "tourItemId";
	public static final String EXTRA_OFFER_ID = "OfferId";
	public static final String EXTRA_NATIONAL_VALUE_ID = "NationalValueId";
	public static final String EXTRA_ORGANIZER_ID = "OrganizerId";
	public static final String EXTRA_GAME_ID = "GameId";
	public static final String EXTRA_IDS = "ids";
	public static final String EXTRA_RSS_ITEM_ID = "Rss_Feed_Item_id";
	/**
	 * The title and publication date together pick the RSS item; readExtras reads them only when
	 * the date extra is a Long.
	 */
	public static final String EXTRA_RSS_TITLE = "hu.jalmetra.EContentViewer.RSS_FEED_ITEM_TITLE";
	public static final String EXTRA_RSS_PUB_DATE = "hu.jalmetra.EContentViewer.RSS_FEED_ITEM_PUB_DATE";
	public static final String EXTRA_RACE_ID = "hu.jalmetra.EContentViewer.RACE_ID";
	/**
	 * An intent with this action and a nonzero sight id stamps that sight once onCreate has loaded
	 * the page. The race is the one in EXTRA_RACE_ID, or Conn.RACE_ID when that extra is missing.
	 */
	public static final String ACTION_STAMP_SIGHT = "hu.jalmetra.EContentViewer.action.STAMP_SIGHT";

	/**
	 * Request code of the QR scan started by createWithQRCode; onActivityResult handles only
	 * results that carry it.
	 */
	protected static final int REQUEST_QR_CODE = 2001;

	/**
	 * Set after data was downloaded again; the next onResume reloads the page.
	 */
	public static boolean shouldReloadOnResume = false;

	/**
	 * Zero means unset. onCreate restores it from saved state and readExtras from the intent; when
	 * both leave it at zero, the language's first page is shown.
	 */
	public int mContentId;
	/**
	 * readExtras loads this from mContentId and mLang only when it is still null. mProject then
	 * comes from the content's project id, so a missing content also leaves the project null.
	 */
	protected Content mContent;
	protected Project mProject;
	protected String mLang;
	protected PageBase mPage;
	protected String mBaseUrl;
	protected int mSightId;
	/**
	 * Category group of the shown content, looked up on each refreshContent and sent to the
	 * category map as "group".
	 */
	protected int categoryGroup;
	/**
	 * Event instance shown on an event page; zero means none. readExtras can also derive it from
	 * an "event" extra that holds an event id.
	 */
	protected int eventInstanceId;

	/**
	 * Only ptContent and ptProject pages get a kind in getPageKind; other types go straight to the
	 * page factory.
	 */
	protected Enums.PageType mPageType = Enums.PageType.ptContent;
	protected int mTourId;
	protected int mTourItemId;
	protected int mOfferId;
	protected int mNationalValueId;
	protected int mOrganizerId;
	protected int mGameId;
	protected String mRssTitle;
	protected long mRssPubDate;
	/**
	 * Ids handed over by the intent. When non-null, getListIds returns them unfiltered, so no
	 * search, category or radius filter applies to them.
	 */
	protected ArrayList<Integer> mIds;
	protected ArrayList<Integer> mCategoryIds;
	protected String mSearchWord;
	protected String mCityName;
	protected String mStoreName;
	protected long mEventFrom;
	protected long mEventTo;
	/**
	 * Search radius in kilometres. Zero turns off every radius filter in getListIds, getEventIds
	 * and outOfRadius.
	 */
	protected int mDistance;
	/** The chosen settlement's centre when a radius around it is searched, else null. */
	protected Location mCityCentre;
	/**
	 * Zero means the language's default ordering, chosen in createPage. createWithLinkOrderType
	 * changes it and renders the page again.
	 */
	protected int mOrderingId;
	/**
	 * Name of the user's item list shown on a LISTS page. A non-null name gives that kind in
	 * getPageKind and also names the printed PDF.
	 */
	protected String mItemListName;
	/** The kind of the shown page, an Enums.PageExtendedContentType name or null for plain content. */
	protected String mKind;

	protected MyWebView appView;
	protected hu.jalmetra.EContentViewer.Menu mMenu;
	/**
	 * At most one spinner exists, because spinnerStart dismisses the previous one before showing
	 * another.
	 */
	private ProgressDialog mSpinner;
	/**
	 * Non-null from toggleAudio until stopAudio releases it. toggleAudio treats non-null as
	 * playing, whether the player is still preparing or has already started.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * The order matters. Saved state comes first, then intent extras fill only the ids still
	 * unset, then the web view is built and the page loaded. Only after that may a stamp run,
	 * since stamp renders the page again through appView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses set their fields before calling this, so only what is still unset is read.
		if (mContentId == 0) {
			restoreState(savedInstanceState);
		}
		// readExtras fills an id field only while it is zero or empty, so restored ids win over
		// the intent. Page type, filters and list ids are taken from the intent every time.
		readExtras();

		// Relative links and pictures in the rendered HTML resolve against the app's data folder
		// through this base.
		mBaseUrl = "file://" + ApplicationContext.getAppPath() + "/";

		// init must come before refreshContent, which loads into appView. The side menu built in
		// init uses mLang, so readExtras must run before it.
		init();
		refreshContent();

		// The stamp is stored after the first load, and stamp then loads the page again so it
		// shows the new stamp.
		if (ACTION_STAMP_SIGHT.equals(getIntent().getAction()) && mSightId != 0) {
			stamp("sight", mSightId, getIntent().getIntExtra(EXTRA_RACE_ID, Conn.RACE_ID));
		}
	}

	/**
	 * Reads the intent extras into the fields that are still unset, then loads content and project.
	 */
	protected void readExtras() {
		// getExtras returns null when the intent has no extras. In that case only the language,
		// first page, content and project fallbacks below run.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (mContentId == 0) mContentId = extras.getInt(EXTRA_CONTENT_ID, 0);
			// The instanceof test means a missing or wrongly typed extra keeps the current page
			// type, which is ptContent by default.
			Serializable pageType = extras.getSerializable(EXTRA_PAGE_TYPE);
			if (pageType instanceof Enums.PageType) mPageType = (Enums.PageType) pageType;
			if (Toolkit.isNullOrEmpty(mLang)) mLang = extras.getString(EXTRA_LANG);
			// Some callers send the language under the lower-case key "lang"; it is used only when
			// EXTRA_LANG gave nothing.
			if (Toolkit.isNullOrEmpty(mLang)) mLang = extras.getString("lang");
			if (eventInstanceId == 0) eventInstanceId = extras.getInt(EXTRA_EVENT_ID, 0);
			if (mSightId == 0) mSightId = extras.getInt(EXTRA_SIGHT_ID, 0);
			if (mTourId == 0) mTourId = extras.getInt(EXTRA_TOUR_ID, 0);
			if (mTourItemId == 0) mTourItemId = extras.getInt(EXTRA_TOUR_ITEM_ID, 0);
			if (mOfferId == 0) mOfferId = extras.getInt(EXTRA_OFFER_ID, 0);
			if (mNationalValueId == 0) mNationalValueId = extras.getInt(EXTRA_NATIONAL_VALUE_ID, 0);
			if (mOrganizerId == 0) mOrganizerId = extras.getInt(EXTRA_ORGANIZER_ID, 0);
			if (mGameId == 0) mGameId = extras.getInt(EXTRA_GAME_ID, 0);
			// The title is read only with a Long date, and a non-null mRssTitle later selects the
			// RSS kind. createWithRssFeedItemContent puts the date as a long, so its intents match
			// this test.
			if (extras.get(EXTRA_RSS_PUB_DATE) instanceof Long) {
				mRssTitle = extras.getString(EXTRA_RSS_TITLE);
				mRssPubDate = extras.getLong(EXTRA_RSS_PUB_DATE);
			}
			if (extras.getInt(EXTRA_RSS_ITEM_ID, 0) != 0) {
				// CPRss shows the pushed item instead of the one looked up by title and date
				Conn.mPush_rss_item_id = extras.getInt(EXTRA_RSS_ITEM_ID, 0);
				if (mRssTitle == null) mRssTitle = "";
			}
			// Unlike the ids above, these list and filter fields are overwritten from every
			// intent, and become null or zero when absent.
			mIds = extras.getIntegerArrayList(EXTRA_IDS);
			mCategoryIds = extras.getIntegerArrayList("selected_category_ids");
			mSearchWord = extras.getString("search_word");
			mCityName = extras.getString("city_name");
			mStoreName = extras.getString("national_value_Store_name");
			mEventFrom = extras.getLong("eventFrom", 0);
			mEventTo = extras.getLong("eventTo", 0);
			mDistance = extras.getInt("selected_distance", 0);
			// Both a radius and a "lat" extra are needed. "lng" is read without a check, and
			// Bundle.getDouble gives 0.0 for a missing key.
			if (mDistance != 0 && extras.containsKey("lat")) {
				// A radius around the settlement: the places within it, whatever their settlement
				mCityCentre = new Location("");
				mCityCentre.setLatitude(extras.getDouble("lat"));
				mCityCentre.setLongitude(extras.getDouble("lng"));
				// outOfRadius skips the radius test while a settlement name is set, and
				// getEventIds would filter by that name. Clearing it lets the radius decide alone.
				mCityName = null;
			}
			// A missing key keeps the current ordering, which is zero on first launch; createPage
			// reads zero as the default ordering.
			mOrderingId = extras.getInt(MyLocation.CONTENT_ORDERING_ID, mOrderingId);
			mItemListName = extras.getString("itemListName");
			// Lists are ordered by the device's distance in position mode, not around a settlement
			if (extras.getInt("selected_distance", 0) != 0 && mCityCentre == null && MyLocation.myLocation != null) {
				CPList.locationReady = true;
				CPDynamicList.locationReady = true;
				SearchPage.locationReady = true;
			}
		}
		// With no language from state or intent, the content language from ApplicationContext is
		// used. Every later lookup in this method depends on it.
		if (Toolkit.isNullOrEmpty(mLang)) {
			mLang = ApplicationContext.getContentLang();
		}
		// This runs only when no instance id came in. The instance running now is preferred, else
		// the event's first instance; with neither, eventInstanceId stays zero and no event kind
		// is chosen from it.
		if (eventInstanceId == 0 && extras != null && extras.getInt("event", 0) != 0) {
			// The map sends the event id; the page shows its current instance
			EventInstance instance = EventInstanceDAO.getInstance(this).selectByEventID(extras.getInt("event", 0), mLang, System.currentTimeMillis());
			if (instance == null) {
				ArrayList<EventInstance> instances = EventInstanceDAO.getInstance(this).selectByEventID(extras.getInt("event", 0), mLang);
				if (instances != null && !instances.isEmpty()) instance = instances.get(0);
			}
			if (instance != null) eventInstanceId = instance.getEventInstanceId();
		}
		// Falls back to the language's first page, so the content lookup below has an id.
		if (mContentId == 0) {
			mContentId = ApplicationContext.getFirstPageId(mLang);
		}
		// Subclasses may set mContent and mProject before onCreate, so they are queried only when
		// still null.
		if (mContent == null) {
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		}
		if (mContent != null && mProject == null) {
			mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		}
		// The event list page is copied into a static field once, from the first project seen
		// while that field is zero.
		if (mProject != null && ApplicationContext.eventListPage == 0) {
			ApplicationContext.eventListPage = mProject.getEvent_list_page();
		}
	}

	/**
	 * Creates the web view with its client, settings, plugin and swipe detector, and the side menu
	 * over it.
	 */
	public void init() {
		// The gesture detector is given this activity, which as a SwipeInterface receives
		// onLeftToRight and onRightToLeft and steps to the previous or next page.
		appView = new MyWebView(this);
		appView.setGestureDetector(new GestureDetector(this, new CustomGestureDetector(this, appView)));
		initWebSettings(appView.getSettings());
		// The client is given this activity as its CordovaInterface; an "onPageFinished" message
		// arriving at onMessage closes the loading spinner.
		appView.setWebViewClient(new MyCordovaWebViewClient(this, appView));
		appView.setPlugin(this, new ECVNavigation());

		FrameLayout root = new FrameLayout(this);
		root.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mMenu = new hu.jalmetra.EContentViewer.Menu(this, mLang);
		// The menu may have no layout; then the web view fills the root alone.
		if (mMenu.getMenuLayout() != null) {
			root.addView(mMenu.getMenuLayout());
		}
		setContentView(root);
	}

	public void initWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setBuiltInZoomControls(ApplicationContext.useBuiltInZoom());
		settings.setDisplayZoomControls(false);
	}

	protected void restoreState(Bundle state) {
		// Each key defaults to the field's current value, so a key missing from the bundle leaves
		// the field unchanged. Only ids and the language are restored; filters, ordering, page
		// type and RSS data come back from the intent in readExtras.
		if (state != null) {
			mContentId = state.getInt(EXTRA_CONTENT_ID, mContentId);
			mLang = state.getString("lang", mLang);
			eventInstanceId = state.getInt(EXTRA_EVENT_ID, eventInstanceId);
			mSightId = state.getInt(EXTRA_SIGHT_ID, mSightId);
			mTourId = state.getInt(EXTRA_TOUR_ID, mTourId);
			mTourItemId = state.getInt(EXTRA_TOUR_ITEM_ID, mTourItemId);
			mOfferId = state.getInt(EXTRA_OFFER_ID, mOfferId);
			mNationalValueId = state.getInt(EXTRA_NATIONAL_VALUE_ID, mNationalValueId);
			mOrganizerId = state.getInt(EXTRA_ORGANIZER_ID, mOrganizerId);
			mGameId = state.getInt(EXTRA_GAME_ID, mGameId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_CONTENT_ID, mContentId);
		outState.putString("lang", mLang);
		outState.putInt(EXTRA_EVENT_ID, eventInstanceId);
		outState.putInt(EXTRA_SIGHT_ID, mSightId);
		outState.putInt(EXTRA_TOUR_ID, mTourId);
		outState.putInt(EXTRA_TOUR_ITEM_ID, mTourItemId);
		outState.putInt(EXTRA_OFFER_ID, mOfferId);
		outState.putInt(EXTRA_NATIONAL_VALUE_ID, mNationalValueId);
		outState.putInt(EXTRA_ORGANIZER_ID, mOrganizerId);
		outState.putInt(EXTRA_GAME_ID, mGameId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static and is cleared before reloading, so of several open pages only the
		// first one resumed reloads.
		if (shouldReloadOnResume) {
			shouldReloadOnResume = false;
			refreshContent();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the spinner and releasing the player before super.onDestroy keeps neither of
		// them alive past the activity.
		spinnerStop();
		stopAudio();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- page loading

	/**
	 * Builds mPage for the current state and loads its HTML into the web view.
	 */
	public boolean refreshContent() {
		// On failure the method returns false and the web view keeps the HTML it had. An exception
		// leaves mPage as it was, while a null page clears mPage.
		try {
			mPage = createPage();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
		if (mPage == null) {
			return false;
		}
		if (mContent != null) {
			// The content's orientation setting locks the screen before loading; without content,
			// the current lock stays.
			orientationLockHandler(mContent.getOrientation());
		}
		// The spinner is closed when onMessage receives "onPageFinished", or by the next
		// spinnerStart or spinnerStop.
		spinnerStart(null, getString(R.string.msg_loadwait));
		String html = mPage.renderContent();
		// A null render becomes an empty page. The HTML is turned into UTF-8 bytes here and
		// decoded back in loadUrlWithData.
		loadUrlWithData(mBaseUrl, (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
		// The category group is looked up after each load, for use by createWithLeafletMap.
		categoryGroup = ContentCategoryDAO.getInstance(this).selectCategoryGroupByContentId(mContentId);
		// The hook runs right after the load call. loadDataWithBaseURL works asynchronously, so
		// the page may not have finished loading yet.
		myPostExecute();
		return true;
	}

	/**
	 * Extended pages (type 43) say in their "content_type" page param what they show; other pages
	 * show a native object when the intent named one, else their own content.
	 */
	protected PageBase createPage() throws Exception {
		// mKind is set before any branch, so the navigation, map, gallery and list methods see the
		// kind of the page just built, even on the search path.
		PageFactory factory = ApplicationContext.getInstance().getPageFactory();
		mKind = getPageKind();
		// Search needs both the ids and the categories; without either, the page is built as an
		// ordinary page.
		if (mPageType == Enums.PageType.ptSearch && mIds != null && mCategoryIds != null) {
			// Search results: the page's children among the found ids, in the chosen ordering
			return new SearchPage(mContentId, mLang, mOrderingId, mCategoryIds, mIds);
		}
		if (mKind == null) {
			// The language's first page gets highlighted events or offers when either app switch
			// is on. Both switches are passed so the page knows which ones to show.
			if (mContentId == ApplicationContext.getFirstPageId(mLang) && (ApplicationContext.HIGHLIGHTED_EVENTS_ON_FIRST_PAGE || ApplicationContext.HIGHLIGHTED_OFFERS_ON_FIRST_PAGE)) {
				return factory.loadListWithHighlightedItemsPage(mContentId, mLang, ApplicationContext.HIGHLIGHTED_EVENTS_ON_FIRST_PAGE, ApplicationContext.HIGHLIGHTED_OFFERS_ON_FIRST_PAGE);
			}
			return factory.createPage(mPageType, mContentId, mLang);
		}
		// Only kinded pages read the template params. They update static ApplicationContext fields
		// that the list pages and createMapIntent use afterwards.
		readPageParams();
		// Example: with no ordering from the intent, mOrderingId is 0, so the language's default
		// ordering is passed to the list factories.
		int ordering = mOrderingId != 0 ? mOrderingId : ApplicationContext.getDefaultOrdering(mLang);

		switch (mKind) {
			case Enums.PageExtendedContentType.EVENT_LIST:
				return factory.loadEventListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.EVENT:
				EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
				// The instance's event id is a string and is parsed here. A parse failure throws
				// out to refreshContent, which logs it and keeps the old page.
				if (instance != null && EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(instance.getEventId())) == null) {
					// An event of the content package has no params: the project's event page shows it, as in the calendar
					return new hu.jalmetra.EContentViewer.Pages.CPEvent(eventInstanceId, mProject.getEvent_page() != 0 ? mProject.getEvent_page() : mContentId, mLang);
				}
				// CPNativeEvent takes the event instance first and the page second
				return factory.loadEventPage(eventInstanceId, mContentId, mLang);
			case Enums.PageExtendedContentType.SIGHT_LIST:
				return factory.loadSightListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.SIGHT:
				return factory.loadSightPage(mContentId, mLang, mSightId);
			case Enums.PageExtendedContentType.TOUR_LIST:
				return factory.loadTourListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.TOUR:
				return factory.loadTourPage(mContentId, mLang, mTourId);
			case Enums.PageExtendedContentType.TOUR_ITEM_LIST:
				return factory.loadTourItemListPage(mContentId, mLang, mTourId);
			case Enums.PageExtendedContentType.TOUR_ITEM:
				return factory.loadTourItemPage(mContentId, mLang, mTourItemId);
			case Enums.PageExtendedContentType.OFFER_LIST:
				return factory.loadOfferListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.OFFER:
				return factory.loadOfferPage(mContentId, mLang, mOfferId);
			case Enums.PageExtendedContentType.NATIONAL_VALUE_LIST:
				return factory.loadNationalValueListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.NATIONAL_VALUE:
				// CPNationalValue's third argument is the national value id
				return factory.loadNationalValuePage(mContentId, mNationalValueId, mLang);
			case Enums.PageExtendedContentType.ORGANIZER_LIST:
				return factory.loadOrganizerListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.ORGANIZER:
				return factory.loadOrganizerPage(mContentId, mLang, mOrganizerId);
			case Enums.PageExtendedContentType.GAME_LIST:
				return factory.loadGameListPage(mContentId, mLang, getListIds(mKind), ordering);
			case Enums.PageExtendedContentType.GAME:
				return factory.loadGamePage(mContentId, mLang, mGameId);
			case Enums.PageExtendedContentType.RSS_LIST:
				List<Integer> feedIds = new ArrayList<Integer>();
				// The feed ids come from the page's params, and the items of those feeds are
				// loaded before the page is built.
				for (int id : PageParamDAO.getInstance(this).getIntArray(mContentId, PageParamDAO.KEY_RSS_FEED_IDS)) {
					feedIds.add(id);
				}
				return factory.loadRssListPage(mContentId, mLang, RssFeedItemsDAO.getInstance(this).selectRssFeedItemsByRssFeeds(feedIds));
			case Enums.PageExtendedContentType.RSS:
				return factory.loadRssPage(mContentId, mRssTitle, mRssPubDate, mLang);
			case Enums.PageExtendedContentType.LISTS:
				ItemList itemList = Prefs.getItemListByName(this, mItemListName);
				// An unknown list name gives a null page, and refreshContent then returns false
				// without loading anything.
				return itemList == null ? null : factory.loadToDoListPage(mContentId, mLang, itemList, ordering);
			case Enums.PageExtendedContentType.STAMP_LIST:
				// The stamps are those of the race in Conn.RACE_ID, the same race createMapIntent
				// passes to the map.
				return factory.loadStampListPage(mContentId, mLang, StampEntryDAO.getInstance(this).selectByRace(Conn.RACE_ID));
			case Enums.PageExtendedContentType.ABOUT:
				return factory.loadAboutPage(mContentId, mLang);
			// A kind string not listed here is built as an ordinary page of the current type.
			default:
				return factory.createPage(mPageType, mContentId, mLang);
		}
	}

	protected String getPageKind() {
		// A null kind sends createPage to the plain factory. The tests below run in order and the
		// first hit wins. Example: an intent with both a sight id and an offer id gives SIGHT, and
		// a CT_SIGHT content gives SIGHT even with no sight id.
		if (mContent == null || (mPageType != Enums.PageType.ptContent && mPageType != Enums.PageType.ptProject)) {
			return null;
		}
		// An extended page's "content_type" param overrides every id from the intent; without that
		// param, the ids below decide.
		if (mContent.getType() == Enums.ContentType.CT_PAGE_EXTENDED) {
			String kind = PageParamDAO.getInstance(this).selectValueByKey(mContentId, PageParamDAO.KEY_CONTENT_TYPE);
			if (kind != null) {
				return kind;
			}
		}
		if (eventInstanceId != 0) return Enums.PageExtendedContentType.EVENT;
		if (mSightId != 0 || mContent.getType() == Enums.ContentType.CT_SIGHT) return Enums.PageExtendedContentType.SIGHT;
		if (mTourItemId != 0) return Enums.PageExtendedContentType.TOUR_ITEM;
		if (mTourId != 0) {
			// A tour id on the current content list page means the tour's item list; a tour id on
			// any other page shows the tour itself. launchTour sets contentListPage to the page it
			// opens, so that page shows the items.
			return mContentId == ApplicationContext.contentListPage ? Enums.PageExtendedContentType.TOUR_ITEM_LIST : Enums.PageExtendedContentType.TOUR;
		}
		if (mOfferId != 0) return Enums.PageExtendedContentType.OFFER;
		if (mNationalValueId != 0) return Enums.PageExtendedContentType.NATIONAL_VALUE;
		if (mOrganizerId != 0) return Enums.PageExtendedContentType.ORGANIZER;
		if (mGameId != 0) return Enums.PageExtendedContentType.GAME;
		// readExtras sets mRssTitle only when it gets a Long date or a pushed item id.
		if (mRssTitle != null) return Enums.PageExtendedContentType.RSS;
		if (mItemListName != null) return Enums.PageExtendedContentType.LISTS;
		if (mContent.getType() == Enums.ContentType.CT_SIGHT_LIST) return Enums.PageExtendedContentType.SIGHT_LIST;
		return null;
	}

	/**
	 * The page's params name the templates its list items and detail pages use.
	 */
	protected void readPageParams() {
		// Each key falls back to the static field's current value, so a page lacking a key keeps
		// what an earlier page set. The values stay for the whole process, and later pages and map
		// intents read them.
		PageParamDAO dao = PageParamDAO.getInstance(this);
		ApplicationContext.contentListPage = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_LIST_PAGE, ApplicationContext.contentListPage);
		ApplicationContext.contentFullPage = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_FULL_PAGE, ApplicationContext.contentFullPage);
		ApplicationContext.contentFullPageSight = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_FULL_PAGE_SIGHT, ApplicationContext.contentFullPageSight);
		ApplicationContext.contentFullPageEvent = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_FULL_PAGE_EVENT, ApplicationContext.contentFullPageEvent);
		ApplicationContext.contentFullPageTour = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_FULL_PAGE_TOUR, ApplicationContext.contentFullPageTour);
		ApplicationContext.contentItemFullPage = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_ITEM_FULL_PAGE, ApplicationContext.contentItemFullPage);
		ApplicationContext.contentListItemPage = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE, ApplicationContext.contentListItemPage);
		ApplicationContext.contentItemListItemPage = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_ITEM_LIST_ITEM_PAGE, ApplicationContext.contentItemListItemPage);
		ApplicationContext.contentListItemPageSight = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_SIGHT, ApplicationContext.contentListItemPageSight);
		ApplicationContext.contentListItemPageEvent = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_EVENT, ApplicationContext.contentListItemPageEvent);
		ApplicationContext.contentListItemPageTour = dao.safeGetInt(mContentId, PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_TOUR, ApplicationContext.contentListItemPageTour);
	}

	/**
	 * Ids a list page shows: the ones the intent gave, else the search result for the intent's
	 * filters (the page's own categories when no search was made).
	 */
	protected List<Integer> getListIds(String kind) {
		// Ids from the intent are returned as they are, with none of the filters below.
		if (mIds != null) {
			return mIds;
		}
		ArrayList<Integer> categories = mCategoryIds;
		// Without categories from a search, the page's own category param is used. A malformed
		// number in that param is logged and leaves the list empty.
		if (categories == null) {
			categories = new ArrayList<Integer>();
			try {
				for (int id : PageParamDAO.getInstance(this).getIntArray(mContentId, PageParamDAO.KEY_CONTENT_CATEGORIES)) {
					categories.add(id);
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "", e);
			}
		}
		// The kind picks the DAO. A page opened without a search runs the same queries with a null
		// search word and settlement.
		List<Integer> ids = null;
		switch (kind) {
			case Enums.PageExtendedContentType.EVENT_LIST:
				ids = getEventIds(categories);
				break;
			case Enums.PageExtendedContentType.SIGHT_LIST:
				ids = SightDAO.getInstance(this).selectSightIdsBySearchWordAndCity(categories, mLang, mSearchWord, mCityName, false, 0, Prefs.getSubscriptionState(this));
				// The radius filter runs only with a nonzero mDistance, and sights without
				// coordinates stay in. remove is given an Integer, so it removes that id by value
				// rather than the element at that index.
				for (Sight sight : mDistance == 0 ? new ArrayList<Sight>() : SightDAO.getInstance(this).selectByIds(ids, mLang)) {
					if (sight.getLatitude() != null && sight.getLongitude() != null && outOfRadius(sight.getLatitude(), sight.getLongitude())) {
						ids.remove(Integer.valueOf(sight.getId()));
					}
				}
				break;
			case Enums.PageExtendedContentType.TOUR_LIST:
				ids = TourDAO.getInstance(this).selectAllIds(mLang, mSearchWord, categories, null);
				break;
			case Enums.PageExtendedContentType.OFFER_LIST:
				ids = OfferDAO.getInstance(this).selectBySearch(categories, mLang, mSearchWord, mCityName);
				break;
			case Enums.PageExtendedContentType.NATIONAL_VALUE_LIST:
				// The DAO's "city" filter matches the value store
				ids = NationalValueDAO.getInstance(this).selectBySearchWordAndCity(categories, mLang, mSearchWord, mStoreName, null);
				break;
			case Enums.PageExtendedContentType.ORGANIZER_LIST:
				// Organizer and game lists ignore the search word, the categories and the radius.
				ids = OrganizerDAO.getInstance(this).selectAllIds(mLang, null);
				break;
			case Enums.PageExtendedContentType.GAME_LIST:
				ids = GameDAO.getInstance(this).selectAllIds(mLang);
				break;
		}
		// Callers always get a list, empty when the DAO gave null or the kind is not a list kind.
		return ids == null ? new ArrayList<Integer>() : ids;
	}

	/**
	 * Event instances in the searched period (from now on when none), in the categories and the
	 * settlement, with the search word in the title, and in position mode within the radius.
	 */
	private List<Integer> getEventIds(ArrayList<Integer> categories) {
		EventInstanceDAO dao = EventInstanceDAO.getInstance(this);
		// start and end are seconds: from now on are the instances not over yet
		ArrayList<EventInstance> instances = (mEventFrom != 0 || mEventTo != 0) ? dao.seletEventsFromTo(mLang, mEventFrom, mEventTo) : dao.seletEventsFromTo(mLang, System.currentTimeMillis(), Long.MAX_VALUE);
		ArrayList<Integer> inCategories = null;
		// The category and settlement query runs only when one of them is given. Otherwise
		// inCategories stays null and no instance is dropped for them.
		if (!categories.isEmpty() || !Toolkit.isNullOrEmpty(mCityName)) {
			// The tourist data keeps an event's categories in eventToCategory and its settlement in eventParams
			inCategories = NativeEventDAO.getInstance(this).selectEventsByParams(null, mCityName, 0, Long.MAX_VALUE, categories);
		}
		List<Integer> ids = new ArrayList<Integer>();
		// A null result from the period query gives an empty list.
		if (instances == null) {
			return ids;
		}
		for (EventInstance instance : instances) {
			// An instance is kept only if its id is in the category and settlement result.
			if (inCategories != null && !inCategories.contains(instance.getEventInstanceId())) {
				continue;
			}
			if (!Toolkit.isNullOrEmpty(mSearchWord)) {
				// A case-insensitive substring test on the event title. Example: the word "Fest"
				// matches the title "Summer festival". A missing event or title drops the
				// instance.
				Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), instance.getEventLang());
				if (event == null || event.getTitle() == null || !event.getTitle().toLowerCase().contains(mSearchWord.toLowerCase())) {
					continue;
				}
			}
			if (mDistance != 0) {
				// The event is read again for its position. An event that cannot be found is kept,
				// and outOfRadius passes every place when no centre is known.
				Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), instance.getEventLang());
				if (event != null && outOfRadius(event.getLatitude(), event.getLongitude())) {
					continue;
				}
			}
			ids.add(instance.getEventInstanceId());
		}
		return ids;
	}

	/** With a radius and no settlement, whether the place is farther than the radius (km) from the settlement's centre, else from the device. */
	private boolean outOfRadius(double latitude, double longitude) {
		// The settlement centre from readExtras comes first, else the last device position. No
		// radius, a settlement name or no known centre all return false, so nothing is filtered.
		Location centre = mCityCentre != null ? mCityCentre : MyLocation.myLocation;
		if (mDistance == 0 || !Toolkit.isNullOrEmpty(mCityName) || centre == null) {
			return false;
		}
		float[] meters = new float[1];
		android.location.Location.distanceBetween(centre.getLatitude(), centre.getLongitude(), latitude, longitude, meters);
		// distanceBetween gives metres while mDistance is in kilometres. Example: mDistance 5
		// gives a 5000 m limit, so a place 6200 m away is out and one 4800 m away is in.
		return meters[0] > mDistance * 1000;
	}

	public void loadUrlWithData(String baseUrl, byte[] html) {
		// The bytes are read as UTF-8 and loaded as text/html with the given base, so relative
		// paths in the page resolve against it; no history URL is set.
		appView.loadDataWithBaseURL(baseUrl, new String(html, StandardCharsets.UTF_8), "text/html", "utf-8", null);
	}

	public void clearHistory() {
		appView.clearHistory();
	}

	public void clearCache() {
		// Passing true also removes the web view's disk cache, not only the memory cache.
		appView.clearCache(true);
	}

	/**
	 * Hook run after a page was built and loaded.
	 */
	public void myPostExecute() {
	}

	public void orientationLockHandler(String orientation) {
		// Only the first letter counts, in any case. Example: "Portrait" or "p" locks portrait,
		// "LANDSCAPE" locks landscape, and null or "auto" unlocks the orientation.
		if (orientation == null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation.toLowerCase().startsWith("p")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.toLowerCase().startsWith("l")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void spinnerStart(String title, String message) {
		spinnerStop();
		// The spinner is indeterminate and cancellable, so the user can dismiss it with back
		// before the page finishes loading.
		mSpinner = ProgressDialog.show(this, title, message, true, true);
	}

	public void spinnerStop() {
		if (mSpinner != null) {
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			// Clearing the field makes repeated calls harmless.
			mSpinner = null;
		}
	}

	// ---------------------------------------------------------------- CordovaInterface

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Every message returns null; only onPageFinished has an effect here.
		if ("onPageFinished".equals(id)) {
			spinnerStop();
		}
		return null;
	}

	// ---------------------------------------------------------------- options menu, side menu, keys

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contentview, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		// The calendar items appear only for projects whose collect_events flag is 1; with no
		// project, both stay hidden.
		boolean collectsEvents = mProject != null && mProject.getCollect_events() == 1;
		menu.findItem(R.id.calendaritem).setVisible(collectsEvents && mProject.getCalendar_page() != 0);
		// This database query runs each time the menu is prepared.
		menu.findItem(R.id.contenteventsitem).setVisible(collectsEvents
				&& EventInstanceDAO.getInstance(this).checkIfCalendarEntryExistsByContentId(mContentId, mLang));
		// The two list items are hidden on this screen. The add/remove and calendar-insert items
		// follow hooks that return false here and may be overridden in subclasses.
		menu.findItem(R.id.myeventlistitem).setVisible(false);
		menu.findItem(R.id.eventlistitem).setVisible(false);
		menu.findItem(R.id.addremoveeventitem).setVisible(hasAddRemoveEventMenuItem(menu));
		menu.findItem(R.id.insertintocalendar).setVisible(hasInsertIntoCalendarMenuItem());
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Only the two calendar items are handled here; every other item goes to the default
		// handling.
		if (itemId == R.id.calendaritem) {
			createWithCalendar();
			return true;
		} else if (itemId == R.id.contenteventsitem) {
			Intent intent = new Intent(this, CalendarViewActivity.class);
			intent.putExtra(CalendarViewActivity.CONTENTID, mContentId);
			intent.putExtra(CalendarViewActivity.LISTTYPE, Enums.EventListType.CONTENT_EVENT);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		return false;
	}

	/**
	 * The "my event" toggle of an event list row: flips the instance's selected flag.
	 */
	public void addremoveMyEvent(int contentId, int eventInstanceId, int listType) {
		// A selected flag of 1 becomes 0 and any other value becomes 1, and the instance is
		// written back. A missing instance is ignored.
		EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		if (instance != null) {
			instance.setSelected(instance.getSelected() == 1 ? 0 : 1);
			EventInstanceDAO.getInstance(this).insertOrUpdate(instance);
		}
	}

	protected boolean hasInsertIntoCalendarMenuItem() {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the side menu and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU && mMenu != null) {
			mMenu.toggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open side menu first; only with the menu closed does back leave the page.
		if (mMenu != null && mMenu.isOpen()) {
			mMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since both location toggles ask for the single
		// fine-location permission with this code. After a grant, the updates start and the page
		// is rendered again.
		if (requestCode == hu.jalmetra.EContentViewer.Menu.REQUEST_PERMISSION_LOCATION
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			GpsHunter.getInstance(this).requestLocationUpdates();
			refreshContent();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner returns the decoded text in the "SCAN_RESULT" extra; cancelled scans and
		// missing data are ignored.
		if (requestCode == REQUEST_QR_CODE && resultCode == RESULT_OK && data != null) {
			onQRCodeScanned(data.getStringExtra("SCAN_RESULT"));
		}
	}

	// ---------------------------------------------------------------- swipe

	public void onLeftToRight(View v) {
		// A left-to-right swipe shows the previous page, and a right-to-left swipe the next one.
		createPrevContent();
	}

	public void onRightToLeft(View v) {
		createNextContent();
	}

	// ---------------------------------------------------------------- navigation (ECVNavigation)

	/**
	 * An intent that opens a content page in this activity class, in the current language.
	 */
	protected Intent createContentIntent(int contentId) {
		// The class comes from ApplicationContext, so the new page can open in a subclass of this
		// activity. The language goes along so linked pages keep it.
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra(EXTRA_CONTENT_ID, contentId);
		intent.putExtra(EXTRA_PAGE_TYPE, Enums.PageType.ptContent);
		intent.putExtra(EXTRA_LANG, mLang);
		return intent;
	}

	private void startContent(int contentId, String extra, int objectId) {
		// The extra key tells readExtras, and through it getPageKind, which native object the page
		// shows.
		Intent intent = createContentIntent(contentId);
		intent.putExtra(extra, objectId);
		startActivity(intent);
	}

	public void createWithContent(int contentId) {
		startActivity(createContentIntent(contentId));
	}

	public void createNextContent() {
		// A group page steps its own child index and stays in this activity instead of starting a
		// new one.
		if (mContent != null && mContent.getType() == Enums.ContentType.CT_GROUP) {
			moveInGroup(1);
			return;
		}
		// Otherwise the next sibling under the parent is opened. A result equal to the current
		// page counts as none, and then the content's next-page link is used if it is set.
		int parentId = ContentToContentDAO.getInstance(this).selectParentIdByChildId(mContentId, mLang);
		ContentToContent next = parentId != 0 ? ContentToContentDAO.getInstance(this).selectNextChild(parentId, mContentId, mLang) : null;
		if (next != null && next.getChildId() != mContentId) {
			createWithContent(next.getChildId());
		} else if (mContent != null && mContent.getNextPage() != 0) {
			createWithContent(mContent.getNextPage());
		}
	}

	public void createPrevContent() {
		if (mContent != null && mContent.getType() == Enums.ContentType.CT_GROUP) {
			moveInGroup(-1);
			return;
		}
		// Going back has no fallback link: with no previous sibling, nothing happens.
		int parentId = ContentToContentDAO.getInstance(this).selectParentIdByChildId(mContentId, mLang);
		ContentToContent prev = parentId != 0 ? ContentToContentDAO.getInstance(this).selectPrevChild(parentId, mContentId, mLang) : null;
		if (prev != null && prev.getChildId() != mContentId) {
			createWithContent(prev.getChildId());
		}
	}

	/**
	 * A group page (CPGroup) shows the child at the index kept in SharedContext.
	 */
	private void moveInGroup(int step) {
		// Both values are read from SharedContext with defaults. Example: four ids at index 2 with
		// step 1 gives 3, which is stored and rendered; from index 3, a step of 1 gives 4, which
		// is out of range, so nothing changes.
		ArrayList<?> ids = (ArrayList<?>) SharedContext.getValue("groupList", new ArrayList<Integer>());
		int index = (Integer) SharedContext.getValue("groupIndex", 0) + step;
		if (index >= 0 && index < ids.size()) {
			SharedContext.pushValue("groupIndex", index);
			refreshContent();
		}
	}

	public void linkParent() {
		// On an event page whose event has params, the parent event's first instance opens on this
		// page; with no instance, nothing opens. Events without params use the content tree below.
		if (Enums.PageExtendedContentType.EVENT.equals(mKind) && ApplicationContext.getSelectedEvent() != null
				&& EventParamsDAO.getInstance(this).selectByEventId(ApplicationContext.getSelectedEvent().getEventId()) != null) {
			int parentId = EventParamsDAO.getInstance(this).selectByEventId(ApplicationContext.getSelectedEvent().getEventId()).getParentId();
			ArrayList<EventInstance> instances = EventInstanceDAO.getInstance(this).selectByEventID(parentId, mLang);
			if (instances != null && !instances.isEmpty()) {
				createWithEventContent(instances.get(0).getEventInstanceId(), mContentId);
			}
			return;
		}
		int parentId = ContentToContentDAO.getInstance(this).selectParentIdByChildId(mContentId, mLang);
		// A result of -1 means no direct parent and asks for the default parent; 0 means none and
		// opens nothing.
		if (parentId == -1) {
			parentId = ContentToContentDAO.getInstance(this).selectDefaultParentIdByChildId(mContentId, mLang);
		}
		if (parentId != 0) {
			createWithContent(parentId);
		}
	}

	public void linkChildren() {
		// On an event page, the child instances are sent as EXTRA_IDS to the event list page,
		// whose getListIds then shows exactly them.
		if (Enums.PageExtendedContentType.EVENT.equals(mKind) && ApplicationContext.getSelectedEvent() != null) {
			ArrayList<Integer> children = EventInstanceDAO.getInstance(this).selectEventInstancesByParentId(ApplicationContext.getSelectedEvent().getEventId());
			Intent intent = createContentIntent(ApplicationContext.getEventListPageId(mLang));
			intent.putIntegerArrayListExtra(EXTRA_IDS, children);
			startActivity(intent);
			return;
		}
		ArrayList<Content> children = ContentToContentDAO.getInstance(this).getChildren(mContentId, mLang);
		// Content pages open only their first child.
		if (!children.isEmpty()) {
			createWithContent(children.get(0).getId());
		}
	}

	/**
	 * Directions to the place the page shows; a page without a place opens the side menu.
	 */
	public void linkNavigation() {
		// Sight, event and tour item positions come from the selected objects kept in
		// ApplicationContext; offers, organizers and national values are read by id.
		Number lat = null;
		Number lng = null;
		if (Enums.PageExtendedContentType.SIGHT.equals(mKind) && ApplicationContext.getSelectedSight() != null) {
			Sight sight = ApplicationContext.getSelectedSight();
			lat = sight.getLatitude();
			lng = sight.getLongitude();
		} else if (Enums.PageExtendedContentType.EVENT.equals(mKind) && ApplicationContext.getSelectedEvent() != null) {
			lat = ApplicationContext.getSelectedEvent().getLatitude();
			lng = ApplicationContext.getSelectedEvent().getLongitude();
		} else if (Enums.PageExtendedContentType.TOUR_ITEM.equals(mKind) && ApplicationContext.getSelectedTourItem() != null) {
			lat = ApplicationContext.getSelectedTourItem().getLatitude();
			lng = ApplicationContext.getSelectedTourItem().getLongitude();
		} else if (Enums.PageExtendedContentType.OFFER.equals(mKind)) {
			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
			if (offer != null) {
				lat = offer.getLatitude();
				lng = offer.getLongitude();
			}
		} else if (Enums.PageExtendedContentType.ORGANIZER.equals(mKind)) {
			hu.jalmetra.EContentViewer.Bean.Organizer organizer = OrganizerDAO.getInstance(this).selectById(mOrganizerId);
			if (organizer != null) {
				lat = organizer.getLatitude();
				lng = organizer.getLongitude();
			}
		} else if (Enums.PageExtendedContentType.NATIONAL_VALUE.equals(mKind)) {
			hu.jalmetra.EContentViewer.Bean.NationalValue value = NationalValueDAO.getInstance(this).selectByIdAndLang(mNationalValueId, mLang);
			if (value != null) {
				lat = value.getLatitude();
				lng = value.getLongitude();
			}
		}
		// Any kind without both coordinates falls back to opening the side menu.
		if (lat == null || lng == null) {
			if (mMenu != null) {
				mMenu.toggle();
			}
			return;
		}
		// Example: lat 47.5 and lng 19.04 give the destination query "daddr=47.5,19.04", opened
		// through ACTION_VIEW by whichever app handles it.
		openUrl("http://maps.google.com/maps?daddr=" + lat + "," + lng);
	}

	public void createWithCalendar() {
		// Without a project nothing opens; otherwise the project's calendar page opens with list
		// type -1.
		if (mProject == null) {
			return;
		}
		Intent intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra(CalendarViewActivity.CONTENTID, mProject.getCalendar_page());
		intent.putExtra(CalendarViewActivity.LISTTYPE, -1);
		startActivity(intent);
	}

	/**
	 * Opens the content with the event instance, in the calendar activity (list type 5).
	 */
	public void createWithContentWithEvent(int contentId, int eventId) {
		Intent intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra(CalendarViewActivity.CONTENTID, contentId);
		intent.putExtra(CalendarViewActivity.EVENTID, eventId);
		intent.putExtra(CalendarViewActivity.LISTTYPE, Enums.EventListType.EVENT_CONTENT_ORIGIN);
		startActivity(intent);
	}

	/**
	 * Starts a QR code scanner app; its result is looked up as a sight's or a tour item's QR label.
	 */
	public void createWithQRCode() {
		// QR navigation can be switched off for the app, and then the call does nothing.
		if (!ApplicationContext.hasQRCodeNavigation()) {
			return;
		}
		try {
			// Without an app answering the SCAN action, the error is only logged.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_QR_CODE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "", e);
		}
	}

	protected void onQRCodeScanned(String label) {
		if (Toolkit.isNullOrEmpty(label)) {
			return;
		}
		// The sight label is tried first; the tour item gadget is queried only when no sight
		// matched.
		int sightId = SightDAO.getInstance(this).selectIdByQrCodeLabel(label, mLang);
		int tourItemId = sightId > 0 ? 0 : TourItemGadgetDAO.getInstance(this).selectTourItemIdByKeyAndValue(Enums.Gadgets.KEY_QR, label, mLang);
		if (sightId > 0 || tourItemId > 0) {
			// The target page comes from the project param for the matched kind. A missing or
			// empty param falls back to the sight page, for tour items as well. Example: a label
			// matching tour item 12 with no tour item page param opens the sight page with
			// tourItemId 12.
			ProjectParam param = ProjectParamDAO.getInstance(this).selectByKey(sightId > 0 ? ProjectParamDAO.KEY_QR_SIGHT_PAGE : ProjectParamDAO.KEY_QR_TOUR_ITEM_PAGE);
			int pageId = param != null && !Toolkit.isNullOrEmpty(param.getValue()) ? Integer.parseInt(param.getValue()) : ApplicationContext.getSightPage();
			Intent intent = createContentIntent(pageId);
			intent.putExtra(sightId > 0 ? EXTRA_SIGHT_ID : EXTRA_TOUR_ITEM_ID, sightId > 0 ? sightId : tourItemId);
			intent.putExtra(EXTRA_QRCODE_NAVIGATED, true);
			startActivity(intent);
		} else {
			// An unknown label only shows a short message.
			ApplicationContext.showLittleMessage(this, getString(R.string.invalid_qr_code));
		}
	}

	/**
	 * The content's schematic map when it has one; else the map of what the page shows: its native
	 * object or list, the items of a list page, or the content's place.
	 */
	public void createWithMap(int contentId) {
		// A schematic map link on the content wins over every kind-based map.
		Content content = ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		if (content != null && content.getSchematic_map_link_id() != 0) {
			Intent intent = new Intent(this, SchematicMapViewActivity.class);
			intent.putExtra("schematicmaplinkid", content.getSchematic_map_link_id());
			intent.putExtra("basecontentid", contentId);
			startActivity(intent);
			return;
		}
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Intent intent;
		// List kinds send the same ids their list page shows, with its search and radius filters
		// applied again.
		if (Enums.PageExtendedContentType.SIGHT_LIST.equals(mKind) || Enums.PageExtendedContentType.EVENT_LIST.equals(mKind)) {
			intent = createMapIntent(Enums.PageExtendedContentType.SIGHT_LIST.equals(mKind) ? LeafletMapActivity.MapType.SIGHT_LIST : LeafletMapActivity.MapType.EVENT_LIST);
			ids.addAll(getListIds(mKind));
		} else if (Enums.PageExtendedContentType.SIGHT.equals(mKind)) {
			intent = createMapIntent(LeafletMapActivity.MapType.SIGHT);
			intent.putExtra(LeafletMapActivity.EXTRA_SIGHT_ID, mSightId);
		} else if (Enums.PageExtendedContentType.EVENT.equals(mKind)) {
			EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
			intent = createMapIntent(LeafletMapActivity.MapType.EVENT);
			// The event id is parsed from the instance, or 0 when the instance is missing, and
			// both ids go to the map.
			intent.putExtra(LeafletMapActivity.EXTRA_EVENT_ID, instance != null ? Integer.parseInt(instance.getEventId()) : 0);
			intent.putExtra(LeafletMapActivity.EXTRA_EVENT_INSTANCE_ID, eventInstanceId);
		} else if (Enums.PageExtendedContentType.OFFER.equals(mKind)) {
			intent = createMapIntent(LeafletMapActivity.MapType.OFFER);
			intent.putExtra(LeafletMapActivity.EXTRA_OFFER_ID, mOfferId);
		} else if (Enums.PageExtendedContentType.NATIONAL_VALUE.equals(mKind)) {
			intent = createMapIntent(LeafletMapActivity.MapType.NATIONAL_VALUE);
			intent.putExtra(LeafletMapActivity.EXTRA_NATIONAL_VALUE_ID, mNationalValueId);
		} else if (Enums.PageExtendedContentType.TOUR.equals(mKind)) {
			intent = createMapIntent(LeafletMapActivity.MapType.TOUR);
			intent.putExtra("tourId", mTourId);
		} else if (Enums.PageExtendedContentType.LISTS.equals(mKind)) {
			intent = createMapIntent(LeafletMapActivity.MapType.FAVOURITES);
			intent.putExtra(LeafletMapActivity.EXTRA_LIST_NAME, mItemListName);
		} else if (content != null && (content.getType() == Enums.ContentType.CT_LIST || content.getType() == Enums.ContentType.CT_DYNAMICLIST)) {
			intent = createMapIntent(LeafletMapActivity.MapType.LIST);
			for (Content child : ContentToContentDAO.getInstance(this).getChildrenWithGps(contentId, mLang)) {
				ids.add(child.getId());
			}
		} else {
			intent = createMapIntent(LeafletMapActivity.MapType.CONTENTPAGE);
			ids.add(contentId);
		}
		// The ids extra is set in every non-schematic case, and is empty for kinds that send an
		// object id instead.
		intent.putIntegerArrayListExtra(LeafletMapActivity.EXTRA_IDS, ids);
		startActivity(intent);
	}

	private Intent createMapIntent(int mapType) {
		// Besides the map type, the map gets the language and the project (the content's, else the
		// default). It also gets the template page ids last read by readPageParams, so its markers
		// open the same detail pages, and the race id for stamps.
		Intent intent = new Intent(this, ApplicationContext.getLeafletMapActivityClass());
		intent.putExtra(LeafletMapActivity.EXTRA_MAP_TYPE, mapType);
		intent.putExtra(LeafletMapActivity.EXTRA_LANG, mLang);
		intent.putExtra(LeafletMapActivity.EXTRA_PROJ, mContent != null ? mContent.getProjectId() : ApplicationContext.getDefaultProject());
		intent.putExtra(LeafletMapActivity.EXTRA_FULL_PAGE_ID, ApplicationContext.contentFullPage);
		intent.putExtra(LeafletMapActivity.EXTRA_EVENT_FULL_PAGE_ID, ApplicationContext.contentFullPageEvent);
		intent.putExtra(LeafletMapActivity.EXTRA_SIGHT_FULL_PAGE_ID, ApplicationContext.contentFullPageSight);
		intent.putExtra(LeafletMapActivity.EXTRA_TOUR_FULL_PAGE_ID, ApplicationContext.contentFullPageTour);
		intent.putExtra(LeafletMapActivity.EXTRA_RACE_ID, Conn.RACE_ID);
		return intent;
	}

	public void showOnMap(int gpsId) {
		// Shows one stored GPS coordinate, identified by its id.
		Intent intent = createMapIntent(LeafletMapActivity.MapType.GPS_COORDINATE);
		intent.putExtra("coord_id", gpsId);
		startActivity(intent);
	}

	public void createWithLeafletMap(ArrayList<Integer> categoryIds) {
		Intent intent = createMapIntent(LeafletMapActivity.MapType.CATEGORIES);
		intent.putIntegerArrayListExtra(LeafletMapActivity.EXTRA_IDS, categoryIds);
		// categoryGroup is the value refreshContent read for the current content.
		intent.putExtra("group", categoryGroup);
		startActivity(intent);
	}

	/**
	 * Native actions named by the page: the grammar of the side menu's NATIVE entries plus the
	 * page buttons (gallery, rate, contest, print).
	 */
	public void createWithNative(String what) {
		// Matching is by prefix and the first match wins, so when one constant begins with
		// another, the order of these tests decides which action runs. A null string does nothing.
		if (what == null) {
			return;
		}
		try {
			if (what.startsWith(Enums.NativeEventParameter.SHOW_GALLERY)) {
				showGallery();
			} else if (what.startsWith(Enums.NativeEventParameter.SEARCH_EVENTS)) {
				openSearch(ApplicationContext.getEventSearchPageClass(), what);
			} else if (what.startsWith(Enums.NativeEventParameter.SEARCH_SIGHTS)) {
				openSearch(ApplicationContext.getSightSearchPageClass(), what);
			} else if (what.startsWith(Enums.NativeEventParameter.SEARCH_TOURS)) {
				openSearch(TourSearchPage.class, what);
			} else if (what.startsWith(Enums.NativeEventParameter.SEARCH_NATIONAL_VALUES)) {
				openSearch(NationalValueSearchPage.class, what);
			} else if (what.startsWith(Enums.NativeEventParameter.SEARCH)) {
				Intent intent = createContentIntent(ApplicationContext.getSearchPageId(mLang));
				intent.putExtra(EXTRA_PAGE_TYPE, Enums.PageType.ptSearch);
				startActivity(intent);
			} else if (what.startsWith(Enums.NativeEventParameter.SETTINGS)) {
				Intent intent = new Intent(this, ApplicationContext.getSettingsActivityClass());
				intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
				startActivity(intent);
			} else if (what.startsWith(Enums.NativeEventParameter.STAMP_LIST)) {
				startActivity(createMapIntent(LeafletMapActivity.MapType.STAMP_LIST));
			} else if (what.startsWith(Enums.NativeEventParameter.LISTS)) {
				// The text after the first "#" is the list page id. Example: a string ending in
				// "#120" opens list page 120, and with no "#" the default to-do list page is used.
				String[] params = what.split("#");
				Intent intent = new Intent(this, ItemListActivity.class);
				intent.putExtra(ItemListActivity.EXTRA_LANG, mLang);
				intent.putExtra(ItemListActivity.EXTRA_LIST_PAGE_ID, params.length > 1 ? Integer.parseInt(params[1]) : ApplicationContext.toDoListPage);
				startActivity(intent);
			} else if (what.startsWith(Enums.NativeEventParameter.RATE)) {
				// A logged-in user on a sight page picks a rating. Otherwise the shown object is
				// only marked rated locally and the page is rendered again.
				if (mSightId != 0 && Prefs.isLoggedIn(this)) {
					rateSight(mSightId);
				} else {
					Prefs.setRated(this, getShownObjectId());
					refreshContent();
				}
			} else if (what.startsWith(Enums.NativeEventParameter.CONTEST)) {
				Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(mOfferId, mLang);
				if (offer != null) {
					// The prize link is the first URL of one additional-URL type, else of a second
					// type; with neither, nothing opens.
					List<Url> prize = Url.getUrlsByType(offer.getAdditionalUrls(), 0x0F);
					if (prize == null || prize.isEmpty()) {
						prize = Url.getUrlsByType(offer.getAdditionalUrls(), 0x10);
					}
					if (prize != null && !prize.isEmpty()) {
						openUrl(prize.get(0).url);
					}
				}
			} else if (what.startsWith(Enums.NativeEventParameter.PRINT_LIST)) {
				printPage();
			} else if (what.startsWith(Enums.NativeEventParameter.ADD_TO_CALENDAR)) {
				// Both the instance and the selected event in ApplicationContext are needed;
				// otherwise nothing is inserted.
				EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
				if (instance != null && ApplicationContext.getSelectedEvent() != null) {
					new hu.jalmetra.EContentViewer.Util.MyCalendarHelper(this).insertIntoCalendar(instance, ApplicationContext.getSelectedEvent());
				}
			} else if (what.startsWith(Enums.NativeEventParameter.LAUNCH_TOUR)) {
				// "launchTour#<item list page>#<tour>"
				Pair<Integer, Integer> params = Toolkit.getLaunchItemParameters(what);
				launchTour(params.second, params.first);
			} else if (what.startsWith(Enums.NativeEventParameter.OPEN_TOUR)) {
				// "openTour#<tour page>#<tour>"
				Pair<Integer, Integer> params = Toolkit.getLaunchItemParameters(what);
				createWithTourContent(params.second, params.first);
			} else if (what.startsWith(Enums.NativeEventParameter.BACK)) {
				finish();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	private void openSearch(Class<?> searchPage, String what) {
		// The string carries the list page id and the category ids. The search screen gets the app
		// language, not mLang.
		Pair<Integer, ArrayList<Integer>> params = Toolkit.getNativeSearchParameters(what);
		Intent intent = new Intent(this, searchPage);
		intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", params.first);
		intent.putIntegerArrayListExtra("hu.jalmetra.econtentviewer.CATEGORIES", params.second);
		intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
		startActivity(intent);
	}

	/**
	 * The logged-in user chooses a rating (1-5) of the sight: it is stored, the page is marked rated
	 * and shows it, and the server keeps it for the user.
	 */
	private void rateSight(final int sightId) {
		// The dialog lists five choices, and which runs from 0 to 4.
		new AlertDialog.Builder(this).setTitle(R.string.rate_title)
				.setItems(new String[] {"1", "2", "3", "4", "5"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: tapping the third entry gives which 2 and a rating of 3.
						final int rating = which + 1;
						Prefs.saveTARating(ContentViewActivity.this, "sight", sightId, rating, null);
						Prefs.setRated(ContentViewActivity.this, sightId);
						refreshContent();
						// The local rating and the new render come first. The server call then
						// runs in the background, and its outcome is not checked.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... voids) {
								Conn.rate("sight", sightId, rating);
								return null;
							}
						}.execute();
					}
				}).show();
	}

	private int getShownObjectId() {
		// The sight id is preferred, then the offer id, else the content id; this is the id that
		// gets marked rated.
		if (mSightId != 0) return mSightId;
		if (mOfferId != 0) return mOfferId;
		return mContentId;
	}

	private void showGallery() {
		// A kind with no gallery sends id 0 and type 0.
		int id = 0;
		int type = 0;
		if (Enums.PageExtendedContentType.SIGHT.equals(mKind)) {
			id = mSightId;
			type = GalleryActivity.TYPE_SIGHT;
		} else if (Enums.PageExtendedContentType.EVENT.equals(mKind)) {
			id = eventInstanceId;
			type = GalleryActivity.TYPE_EVENT;
		} else if (Enums.PageExtendedContentType.NATIONAL_VALUE.equals(mKind)) {
			id = mNationalValueId;
			type = GalleryActivity.TYPE_NATIONAL_VALUE;
		} else if (Enums.PageExtendedContentType.TOUR.equals(mKind)) {
			id = mTourId;
			type = GalleryActivity.TYPE_TOUR;
		} else if (Enums.PageExtendedContentType.TOUR_ITEM.equals(mKind)) {
			id = mTourItemId;
			type = GalleryActivity.TYPE_TOUR_ITEM;
		} else if (Enums.PageExtendedContentType.OFFER.equals(mKind)) {
			id = mOfferId;
			type = GalleryActivity.TYPE_OFFER;
		} else if (Enums.PageExtendedContentType.ORGANIZER.equals(mKind)) {
			id = mOrganizerId;
			type = GalleryActivity.TYPE_ORGANIZER;
		}
		Intent intent = new Intent(this, ApplicationContext.getGalleryActivityClass());
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	/**
	 * Hands the page to the print service, which prints it or saves it as a PDF named by createPdfPath.
	 */
	private void printPage() {
		// The job name is the file name of the PDF path built from the list name, or from the app
		// name when no list is shown. The adapter prints what the web view shows now.
		String name = new File(ApplicationContext.createPdfPath(Toolkit.isNullOrEmpty(mItemListName) ? getString(R.string.app_name) : mItemListName)).getName();
		((PrintManager) getSystemService(PRINT_SERVICE)).print(name, appView.createPrintDocumentAdapter(name), null);
	}

	public void createWithEventContent(int eventId, int contentId) {
		// Event list rows send no content id; the project's event page shows the event then
		startContent(contentId != 0 ? contentId : ApplicationContext.getEventPage(), EXTRA_EVENT_ID, eventId);
	}

	public void createWithOfferContent(int offerId, int contentId) {
		startContent(contentId, EXTRA_OFFER_ID, offerId);
	}

	public void createWithSightContent(int sightId, int contentId) {
		startContent(contentId, EXTRA_SIGHT_ID, sightId);
	}

	public void createWithNationalValueContent(int nationalValueId, int contentId) {
		startContent(contentId, EXTRA_NATIONAL_VALUE_ID, nationalValueId);
	}

	public void createWithTourContent(int tourId, int contentId) {
		startContent(contentId, EXTRA_TOUR_ID, tourId);
	}

	public void createWithGameContent(int gameId, int contentId) {
		startContent(contentId, EXTRA_GAME_ID, gameId);
	}

	public void createWithTourItemContent(int tourItemId, int contentId) {
		startContent(contentId, EXTRA_TOUR_ITEM_ID, tourItemId);
	}

	public void createWithOrganizerContent(int organizerId, int contentId) {
		startContent(contentId, EXTRA_ORGANIZER_ID, organizerId);
	}

	public void createWithRssFeedItemContent(String title, long pubDate, int contentId) {
		// The item is looked up by its title and publication date together.
		if (contentId == 0) {
			// no item page: the item's native summary
			hu.jalmetra.EContentViewer.db.Bean.RssFeedItems item = RssFeedItemsDAO.getInstance(this).selectByPk(title, pubDate);
			startActivity(new Intent(this, FeedSummaryActivity.class).putExtra("title", item.getTitle())
					.putExtra("pubDate", item.getPubDate()).putExtra("link", item.getLink())
					.putExtra("description", item.getDescription()).putExtra("imgPath", item.getImgPath()));
			return;
		}
		// The content page gets the title and a long date, which readExtras accepts and which
		// select the RSS kind.
		Intent intent = createContentIntent(contentId);
		intent.putExtra(EXTRA_RSS_TITLE, title);
		intent.putExtra(EXTRA_RSS_PUB_DATE, pubDate);
		startActivity(intent);
	}

	/**
	 * A supplier has no page of its own; its web site is opened.
	 */
	public void createWithSupplierContent(int supplierId) {
		// Nothing opens when the supplier is missing or has no web site.
		hu.jalmetra.EContentViewer.db.Bean.Manufacturer supplier = ManufacturerDAO.getInstance(this).selectById(supplierId);
		if (supplier != null && !Toolkit.isNullOrEmpty(supplier.getWebsiteUrl())) {
			openUrl(supplier.getWebsiteUrl());
		}
	}

	/**
	 * Re-renders the list in the given ordering; a distance ordering first waits for a location
	 * fix.
	 */
	public void createWithLinkOrderType(final int orderingId) {
		// The ordering is stored before any render, so createPage picks it up.
		mOrderingId = orderingId;
		// For these ordering ids, the render waits for MyLocation to call back, and until then the
		// page keeps its previous order. The callback sets the list pages' static location flags
		// before rendering.
		if (orderingId == 9999 || orderingId == 91011121 || orderingId == Enums.Order.ORDER_NEARBY || orderingId == Enums.Order.ORDER_GPS) {
			new MyLocation(this, new Runnable() {
				@Override
				public void run() {
					CPList.locationReady = true;
					CPDynamicList.locationReady = true;
					SearchPage.locationReady = true;
					refreshContent();
				}
			});
		} else {
			refreshContent();
		}
	}

	// ---------------------------------------------------------------- tours and games

	/**
	 * Opens the tour's item list page.
	 */
	public void launchTour(int tourId, int itemListId) {
		// The tour is kept as the selected tour, which tourOnMap reads.
		Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
		if (tour != null) {
			ApplicationContext.setSelectedTour(tour);
		}
		// A nonzero item list page replaces the static contentListPage. getPageKind compares
		// against that field, so the opened page gets the tour item list kind.
		if (itemListId != 0) {
			ApplicationContext.contentListPage = itemListId;
		}
		startContent(ApplicationContext.contentListPage, EXTRA_TOUR_ID, tourId);
	}

	public void tourOnMap() {
		// Without a selected tour, nothing opens.
		Tour tour = ApplicationContext.getSelectedTour();
		if (tour == null) {
			return;
		}
		Intent intent;
		// Map type 1 opens the schematic map, with the selected tour item when there is one. Type
		// 2 opens the GPX track. Null or any other value opens the Leaflet tour map.
		if (tour.getMapType() != null && tour.getMapType() == 1) {
			intent = new Intent(this, ApplicationContext.getSchematicMapActivityClass());
			intent.putExtra(SchematicMapActivity.EXTRA_TOUR_ID, tour.getId());
			intent.putExtra(SchematicMapActivity.EXTRA_LANG, mLang);
			intent.putExtra(SchematicMapActivity.EXTRA_PROJ, mContent != null ? mContent.getProjectId() : ApplicationContext.getDefaultProject());
			if (ApplicationContext.getSelectedTourItem() != null) {
				intent.putExtra(SchematicMapActivity.EXTRA_TOUR_ITEM_ID, ApplicationContext.getSelectedTourItem().getId());
			}
		} else if (tour.getMapType() != null && tour.getMapType() == 2) {
			intent = new Intent(this, GpxActivity.class);
			intent.putExtra(GpxActivity.EXTRA_TOUR_ID, tour.getId());
			intent.putExtra(GpxActivity.EXTRA_LANG, mLang);
			intent.putExtra(GpxActivity.EXTRA_HAS_COUNTOUR, 0);
		} else {
			intent = createMapIntent(LeafletMapActivity.MapType.TOUR);
			intent.putExtra("tourId", tour.getId());
		}
		startActivity(intent);
	}

	/**
	 * Downloads and unpacks the tour on a background thread, then reloads the page.
	 */
	public void downloadTour(final int tourId) {
		// A tour unknown in this language is not downloaded.
		final Tour tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
		if (tour == null) {
			return;
		}
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				// The steps run in order: spinner, record the tour, fetch its zip, unpack and
				// process it, clear its update flag, then stop the spinner and render again on the
				// UI thread.
				showDownloadSpinner();
				ApplicationContext.addTour(tourId);
				Conn.downloadTour(tour.getZipFile(), tourId);
				TourUtil.getInstance().processTourPack(tourId, mLang);
				TourDAO.getInstance(ContentViewActivity.this).setUpdate(tourId, false);
				reloadOnUiThread();
			}
		});
	}

	public void updateTour(int tourId) {
		// An update runs the same full download and processing as a first download.
		downloadTour(tourId);
	}

	public void deleteTour(int tourId) {
		// The page is rendered again so it shows the tour as removed.
		ApplicationContext.deleteTour(tourId);
		refreshContent();
	}

	public void launchGame(int gameId) {
		// Level 0 is passed when no level is named.
		launchGame(gameId, 0);
	}

	public void launchGame(int gameId, int levelId) {
		Intent intent = new Intent(this, GameStatesActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("level_id", levelId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	public void downloadGame(final int gameId) {
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				// Same order as downloadTour: spinner, record, download, process, clear the update
				// flag, reload.
				showDownloadSpinner();
				ApplicationContext.addGame(gameId);
				Conn.downloadGame(gameId);
				GameUtil.getInstance().processGamePack(gameId, mLang);
				GameDAO.getInstance(ContentViewActivity.this).setUpdate(gameId, false);
				reloadOnUiThread();
			}
		});
	}

	public void updateGame(int gameId) {
		downloadGame(gameId);
	}

	public void deleteGame(int gameId) {
		ApplicationContext.deleteGame(gameId);
		refreshContent();
	}

	/**
	 * Drops the saved states of the game, so it starts from the beginning.
	 */
	public void newGame(int gameId) {
		// Each saved state of the game is removed one by one, then the page is rendered again.
		for (GameState state : GameUtil.getInstance().getStatesOfGame(gameId)) {
			GameUtil.getInstance().removeState(state);
		}
		refreshContent();
	}

	public void showScoreBoard(int gameId, int levelId) {
		Intent intent = new Intent(this, GameScoresActivity.class);
		intent.putExtra("game_id", gameId);
		intent.putExtra("level_id", levelId);
		intent.putExtra("lang", mLang);
		startActivity(intent);
	}

	/**
	 * Downloads run on a background thread; the spinner is shown from the UI thread.
	 */
	private void showDownloadSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				spinnerStart(null, getString(R.string.msg_downloading));
			}
		});
	}

	private void reloadOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs after a background download; refreshContent starts a fresh spinner for the
				// load.
				spinnerStop();
				refreshContent();
			}
		});
	}

	// ---------------------------------------------------------------- files, pictures, lists

	public void saveOrShowFile(String url) {
		// A stored file is reused when its path ends with the URL's last path segment and the file
		// still exists. Example: a URL whose path ends in "/docs/map.pdf", with or without a
		// query, has the segment "map.pdf" and matches a stored path ending in "/map.pdf".
		// Otherwise the file is downloaded for this content.
		for (String stored : DownloadedFileDAO.getInstance(this).collectImgPaths()) {
			if (stored.endsWith(File.separator + Uri.parse(url).getLastPathSegment()) && new File(stored).exists()) {
				showFile(stored);
				return;
			}
		}
		new FileDownload(this, url, mContentId).execute();
	}

	public void showFile(String path) {
		File file = new File(path);
		// With a FileProvider authority configured, a content URI is used; otherwise a plain file
		// URI.
		Uri uri = Toolkit.isNullOrEmpty(ApplicationContext.FILEPROVIDER) ? Uri.fromFile(file)
				: FileProvider.getUriForFile(this, ApplicationContext.FILEPROVIDER, file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
		// The read grant lets the viewer open a content URI from the provider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no viewer handles the type, the error is only logged.
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Shows a local picture of the page enlarged; a web picture opens in the browser.
	 */
	public void linkPic(String url, String alt) {
		// Null does nothing, and web pictures go to the browser.
		if (url == null) {
			return;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			openUrl(url);
			return;
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		if (path.contains("?")) {
			path = path.substring(0, path.indexOf('?'));
		}
		if (!path.startsWith("/")) {
			path = ApplicationContext.getAppPath() + "/" + path;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A file that does not decode gives null, and then no dialog is shown.
		if (bitmap != null) {
			new hu.jalmetra.EContentViewer.dialog.ImageDialog(this, bitmap).show();
		}
	}

	public void linkFavorites() {
		// The ptFavourite page type makes getPageKind return null, so the factory builds the
		// favourites page.
		Intent intent = createContentIntent(ApplicationContext.getFavouritePageId(mLang));
		intent.putExtra(EXTRA_PAGE_TYPE, Enums.PageType.ptFavourite);
		startActivity(intent);
	}

	/**
	 * Adds the shown sight, tour or event to the user's lists; elsewhere opens the lists.
	 */
	public void linkLists() {
		// Only sight, tour and event pages add their object. The pair holds the list type and the
		// object id, which is the instance id for events.
		Pair<Integer, Integer> pair = null;
		if (Enums.PageExtendedContentType.SIGHT.equals(mKind)) {
			pair = new Pair<Integer, Integer>(Enums.ToDoList.SIGHT, mSightId);
		} else if (Enums.PageExtendedContentType.TOUR.equals(mKind)) {
			pair = new Pair<Integer, Integer>(Enums.ToDoList.TOUR, mTourId);
		} else if (Enums.PageExtendedContentType.EVENT.equals(mKind)) {
			pair = new Pair<Integer, Integer>(Enums.ToDoList.EVENT, eventInstanceId);
		}
		if (pair == null) {
			// Other pages open the lists screen through the LISTS native action.
			createWithNative(Enums.NativeEventParameter.LISTS);
			return;
		}
		new hu.jalmetra.EContentViewer.dialog.ListsDialog(this, pair) {
			@Override
			public void onReady() {
				// The page is rendered again after the dialog, so the new list membership shows.
				refreshContent();
			}
		}.show();
	}

	private void openUrl(String url) {
		// Without an app for the URL, the error is only logged.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "", e);
		}
	}

	// ---------------------------------------------------------------- audio

	/**
	 * Plays the content's audio file, or stops it when it is playing.
	 */
	public void audioHandler(int contentId) {
		// Nothing plays when the content is missing or has no audio id.
		Content content = ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		if (content == null || content.getAudioId() == 0) {
			return;
		}
		// The file is looked up for this content first, then by id and language alone.
		Files file = FileDAO.getInstance(this).selectByPriKey(content.getAudioId(), contentId, mLang);
		if (file == null) {
			file = FileDAO.getInstance(this).selectByIdAndLang(content.getAudioId(), mLang);
		}
		if (file != null) {
			String path = file.getPath().replace("file://", "");
			// Because toggleAudio stops any running player, a second call stops playback, even
			// when it names other content.
			toggleAudio(path.startsWith("/") ? path : ApplicationContext.getAppPath() + "/" + path);
		}
	}

	public void playAudio() {
		audioHandler(mContentId);
	}

	public void playTourItemAudio() {
		TourItem tourItem = ApplicationContext.getSelectedTourItem();
		// The tour item's audio path or URL is passed as it is stored.
		if (tourItem != null && !Toolkit.isNullOrEmpty(tourItem.getAudioFile())) {
			toggleAudio(tourItem.getAudioFile());
		}
	}

	/**
	 * The downloaded audio of the sight, or its audio streamed from its url.
	 */
	public void playSightAudio() {
		Sight sight = ApplicationContext.getSelectedSight();
		if (sight == null) {
			return;
		}
		// The downloaded file is preferred; with none, the sight's URL is given to MediaPlayer to
		// stream.
		String path = ApplicationContext.getSightAudioFilePath(sight.getId());
		if (path == null) {
			path = sight.getAudioFileUrl();
		}
		if (!Toolkit.isNullOrEmpty(path)) {
			toggleAudio(path);
		}
	}

	public void deleteSightAudio(int sightId) {
		// Playback stops first, since the file being deleted may be the one playing.
		stopAudio();
		String path = ApplicationContext.getSightAudioFilePath(sightId);
		if (path != null) {
			new File(path).delete();
		}
		refreshContent();
	}

	private void toggleAudio(String source) {
		// Any player present counts as playing: it is stopped and nothing new starts.
		if (mMediaPlayer != null) {
			stopAudio();
			return;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			// Preparation runs asynchronously. Playback starts in onPrepared, and on completion
			// stopAudio releases the player.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// A bad source releases the half-built player, so the next call starts fresh.
			stopAudio();
		}
	}

	private void stopAudio() {
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException in states where stopping is not allowed, such
				// as a player that never prepared. The player is released either way and the field
				// cleared.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	// ---------------------------------------------------------------- stamps and location

	public void stamp(String objectType, int objectId, int raceId) {
		StampEntryDAO dao = StampEntryDAO.getInstance(this);
		// A new entry is written only when the DAO reports the object not yet stamped for that
		// race. The entry gets the GPS stamp type and the local time formatted as "yyyy-MM-dd
		// HH:mm:ss".
		if (!dao.isObjectStamped(objectType, objectId, raceId)) {
			StampEntry entry = new StampEntry();
			entry.setObjectType(objectType);
			entry.setObjectId(objectId);
			entry.setRaceId(raceId);
			entry.setType(Enums.Gadgets.KEY_GPS_STAMP);
			entry.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			dao.insert(entry);
		}
		// The page is rendered again even when the object was already stamped.
		refreshContent();
	}

	public void toggleLocationUpdates() {
		// When hunting is on, it is switched off; when off, it starts if the permission is held.
		if (Prefs.getGpsHuntStatus(this)) {
			GpsHunter.getInstance(this).removeLocationUpdates();
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			GpsHunter.getInstance(this).requestLocationUpdates();
		} else {
			// Without the permission, it is requested and the method returns. After a grant,
			// onRequestPermissionsResult starts the updates and renders the page again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					hu.jalmetra.EContentViewer.Menu.REQUEST_PERMISSION_LOCATION);
			return;
		}
		refreshContent();
	}

	public void toggleAdventureLocationUpdates(int taskId, boolean continues) {
		if (Prefs.getAdventureGpsHuntStatus(this)) {
			// The adventure flag is cleared, and the updates are removed with false passed to
			// GpsHunter.
			Prefs.setAdventureGpsHuntStatus(this, false);
			GpsHunter.getInstance(this).removeLocationUpdates(false);
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			Prefs.setAdventureGpsHuntStatus(this, true);
			// The given task id is stored as the adventure tour id before the updates start.
			Prefs.setAdventureGpsHuntTourId(this, taskId);
			GpsHunter.getInstance(this).requestLocationUpdates();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					hu.jalmetra.EContentViewer.Menu.REQUEST_PERMISSION_LOCATION);
			return;
		}
		refreshContent();
	}
}
