/*
 * Shows a chosen set of points on a Leaflet map page that is loaded into a WebView. The intent's
 * map type names the source of the points: categories, content pages, one GPS point, events,
 * sights, an offer, a tour, a favourites list, a stamp list, a national value or stores. onCreate
 * reads the intent extras, runs the init method for that type to load the source objects, then
 * calls myReload. myReload fills the shared points list through selectPoints and loads
 * leaflet_map.html from the app path. Page scripts can read markers, icons, addresses and dates
 * through the JavaScript bridge registered as Android, passing indexes into points or into source
 * lists built in the same order. The bridge also keeps the default layer and an offline map
 * rectangle in shared preferences, manages files under the store directory, and starts content,
 * route and location requests.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.Adapters.MyGMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.StampEntry;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Store;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.StampEntryDAO;
import hu.jalmetra.EContentViewer.db.DAO.StoreDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * onCreate runs exactly one init method, which fills the state below. selectPoints and the bridge
 * methods then read that state, choosing their branch by mapType.
 */
public class LeafletMapActivity extends NativePageBase {
	protected static final String TAG = "LeafletMapActivity";

	/**
	 * Intent extra keys. onCreate reads the first block for every map type; the init method of the
	 * type that needs them reads the rest.
	 */
	public static final String EXTRA_FULL_PAGE_ID = "hu.jalmetra.econtentviewer.FULL_PAGE_ID";
	public static final String EXTRA_EVENT_FULL_PAGE_ID = "hu.jalmetra.econtentviewer.EVENT_FULL_PAGE_ID";
	public static final String EXTRA_SIGHT_FULL_PAGE_ID = "hu.jalmetra.econtentviewer.SIGHT_FULL_PAGE_ID";
	public static final String EXTRA_TOUR_FULL_PAGE_ID = "hu.jalmetra.econtentviewer.TOUR_FULL_PAGE_ID";
	public static final String EXTRA_RACE_ID = "hu.jalmetra.EContentViewer.RACE_ID";
	public static final String EXTRA_LANG = "lang";

	public static final String EXTRA_IDS = "ids";
	public static final String EXTRA_LIST_NAME = "list_name";
	public static final String EXTRA_EVENT_ID = "eventId";
	public static final String EXTRA_SIGHT_ID = "sightId";
	public static final String EXTRA_EVENT_INSTANCE_ID = "event_instance_id";
	public static final String EXTRA_ADVENTURE_ID = "adventure_id";
	
	public static final String EXTRA_OFFER_ID = "offerId";
	public static final String EXTRA_NATIONAL_VALUE_ID = "national_valueId";
	public static final String EXTRA_MAP_TYPE = "map_type";

	public static final String EXTRA_PROJ = "proj";
	private static final String PREFS_NAME = "preferences";
	/**
	 * Build-wide map mode from ApplicationContext. Values 0 and 1 choose how myReload selects
	 * points and how icons are picked; any other value makes myReload do nothing.
	 */
	public static final int mLeafletMap_Type = ApplicationContext.LEAFLETMAP_TYPE;
	/**
	 * These sizes reach the page unchanged through getIconWidth, getIconHeight and getFontSize.
	 */
	public static final int iconWidth = ApplicationContext.MAP_ICON_WIDTH;
	public static final int iconHeight = ApplicationContext.MAP_ICON_HEIGHT;
	public static final int fontSize = ApplicationContext.MAP_FONT_SIZE;
	public static int myLocation_set = 0;

	/**
	 * Values of the map_type extra, used by onCreate and selectPoints. getLinkMethod relies on
	 * CATEGORIES, LIST, CONTENTPAGE and GPS_COORDINATE being the only values up to 4.
	 */
	public static class MapType {
		public static final int CATEGORIES 			= 1;
		public static final int LIST   				= 2;
		public static final int CONTENTPAGE   		= 3;
		public static final int GPS_COORDINATE 		= 4;
		public static final int EVENT 				= 5;
		public static final int EVENT_LIST 			= 6;
		public static final int SIGHT_LIST 			= 7;
		public static final int SIGHT 				= 8;
		public static final int OFFER 				= 9;
		public static final int TOUR 				= 10;
		public static final int FAVOURITES 			= 11;
		public static final int STAMP_LIST 			= 13;
		public static final int NATIONAL_VALUE		= 15;
		public static final int PROVIDER   			= 16;
		public static final int MANUFACTURERS_LIST  = 17;
		public static final int SINGLE_COORD		= 18;
		public static final int STORE_LIST          = 19;
	}

	protected NationalValue national_value;
	protected Event event;
	private ProgressBar progressBar;
	protected Sight sight;
	private Typeface ubuntuLight;
	/**
	 * Handed to the category adapter in categoryHandler; nothing in this class puts entries into
	 * it.
	 */
	protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
	/**
	 * Id of the single GPS point for GPS_COORDINATE. initWithCoord reads it and selectPoints looks
	 * the point up again by it.
	 */
	int coordId;
	private ArrayList<Integer> contentIds;
	private ArrayList<GpsCoordinates> mAllGpsCoordinates;
	protected Offer offer;

	private WebView webView;
	/**
	 * Value of the map_type extra, 0 when the extra is missing. It picks the init path, how
	 * selectPoints builds points, and how the bridge answers.
	 */
	int mapType;
	private ItemList list;
	protected int eventInstanceId;
	protected Tour tour;
	protected List<Sight> sights;
	protected List<StampEntry> stampEntries;
	private int mProjectId;
	private List<Integer> tourItemIds;
	private List<Integer> eventInstanceIds;
	private List<Integer> sightIds;
	private List<Integer> storeIds;
	protected int raceId;
	private String mLang;

	private int fullPageId;
	protected int eventFullPageId;
	protected int sightFullPageId;
	protected int tourFullPageId;
	Location currentLocation;
	/**
	 * Categories offered in the category picker. The single-object init methods set it to an empty
	 * list.
	 */
	protected ArrayList<GpsCategories> mAllGpsCategories;
	protected int adventureId;
	private MyGMapsSettingsAdapter myAdapter;
    /**
     * Work that needs location permission. It is stored just after the permission request and run
     * from onRequestPermissionsResult once permission is granted.
     */
    Runnable locationRunnable;
	
	/**
	 * Category ids whose points selectPoints loads for CATEGORIES. The picker's OK button and
	 * onActivityResult replace it.
	 */
	protected ArrayList<Integer> mSelectedCategories = new ArrayList<Integer>();
	/**
	 * Markers for the current map, rebuilt by selectPoints. Every index the page passes to the
	 * bridge refers to this list, so its order must match any source list that a bridge method
	 * indexes with the same number.
	 */
	private List<GpsCoordinates> points = new ArrayList<GpsCoordinates>();
	public static boolean adventureGpsHuntEnabled = false;
	public static boolean adventureGpsHuntContinues = false;
	
	public void setSights(List<Sight> sights) {
		this.sights = sights;
	}
	
	public List<Sight> getSights() {
		return this.sights;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity as the app's active one before any view or data work starts.
		ApplicationContext.getInstance().setActiveActivity(this);

		this.ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

		RelativeLayout inflate = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.ml_leafletmap, null);
		// Adds the map layout into the base class's layout_2, so the findViewById calls below can
		// find the progress bar and the WebView.
		layout_2.addView(inflate);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.leaflet_map_webview);
		
		// The WebView is configured and the bridge registered before any init method can call
		// myReload, so the page is never loaded without the Android object.
		webViewSetter();
		
		// Each numeric extra defaults to 0. A missing map_type matches no case in the switch
		// below, so no page is loaded.
		mLang = getIntent().getStringExtra(EXTRA_LANG);
		mProjectId = getIntent().getIntExtra(EXTRA_PROJ, 0);
		mapType = getIntent().getIntExtra(EXTRA_MAP_TYPE, 0);
		fullPageId = getIntent().getIntExtra(EXTRA_FULL_PAGE_ID, 0);
		eventFullPageId = getIntent().getIntExtra(EXTRA_EVENT_FULL_PAGE_ID, 0);
		sightFullPageId = getIntent().getIntExtra(EXTRA_SIGHT_FULL_PAGE_ID, 0);
		tourFullPageId = getIntent().getIntExtra(EXTRA_TOUR_FULL_PAGE_ID, 0);
		raceId = getIntent().getIntExtra(EXTRA_RACE_ID, 0);
		adventureId = getIntent().getIntExtra(EXTRA_ADVENTURE_ID, 0);

		// CATEGORIES opens the picker first and only reloads after OK. Every other listed type
		// loads its source and reloads at once. SINGLE_COORD, PROVIDER and MANUFACTURERS_LIST have
		// no case here.
		switch (mapType) {
			case MapType.CATEGORIES:
				initWithCategories();
				categoryHandler();
				break;

			case MapType.LIST:
				initWithList();
				myReload();
				break;

			case MapType.CONTENTPAGE:
				initWithList();
				myReload();
				break;

			case MapType.GPS_COORDINATE:
				initWithCoord();
				myReload();
				break;
				
			case MapType.FAVOURITES:
				initWithFavourites();
				myReload();
				break;

			case MapType.EVENT:
				initWithEvent();
				myReload();
				break;

			case MapType.EVENT_LIST:
				initWithEventList();
				myReload();
				break;

			case MapType.SIGHT_LIST:
				initWithSightList();
				myReload();
				break;

			case MapType.SIGHT:
				initWithSight();
				myReload();
				break;
				
			case MapType.OFFER:
				initWithOffer();
				myReload();
				break;

			case MapType.TOUR:
				initWithTour();
				myReload();
				break;
				
			case MapType.STAMP_LIST:
				initForStampList();
				myReload();
				break;
				
			case MapType.NATIONAL_VALUE:
				initWithNational_Value();
				myReload();
				break;	

			case MapType.STORE_LIST:
				initWithStoreList();
				myReload();
				break;					

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Asks the page to run its addMarkers function each time the activity comes back to the
		// foreground.
		webView.loadUrl("javascript:addMarkers()");
	}

	private void initWithCoord() {// Display a single point at a time
		// Loads the point only to learn its category, so the picker list holds that single
		// category.
		coordId = getIntent().getIntExtra("coord_id", 0);
		GpsCoordinates coord = GpsCoordinatesDAO.getInstance(
				ApplicationContext.getAppContext()).selectById(coordId);
		GpsCategories category = GpsCategoriesDAO.getInstance(
				ApplicationContext.getAppContext()).selectByPriKey(
				coord.getGpsCategoryId(), mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
		mAllGpsCategories.add(category);
	}

	private void initWithEvent() {// Display a single point of an event
		// An event id of 0 is passed to the DAO as is. The instance id is kept for the date that
		// selectPoints shows.
		int eventId = getIntent().getIntExtra(EXTRA_EVENT_ID, 0);
		event = EventDAO.getInstance(this).selectByPriKey(eventId, mLang);
		eventInstanceId = getIntent().getIntExtra(EXTRA_EVENT_INSTANCE_ID, 0);
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	private void initWithList() {// Displays points of multiple content pages
		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		// Content page ids whose GPS categories are loaded; 999 or more ids are queried in chunks
		// of at most 998. With 1000 ids, the first pass takes 0..997 and b becomes 1996, clamped
		// to 1000. The second pass takes 998..999, and a becomes 1000, which ends the loop.
		contentIds = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
		if (contentIds.size() >= 999) {
			// Query in chunks of 998 ids
			mAllGpsCategories = new ArrayList<GpsCategories>();
			int a = 0;
			int b = 998;
			while (a < contentIds.size()) {
				ArrayList<Integer> subList = new ArrayList<Integer>();
				for (int i = a; i < b; i++) {
					subList.add(contentIds.get(i));
				}

				mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this)
						.selectByContentIds(subList, mLang));

				a = b;
				b += 998;

				// Clamping b keeps the last chunk's inner loop from reading past the end of
				// contentIds.
				if (b > contentIds.size())
					b = contentIds.size();
			}
		} else {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this)
			.selectByContentIds(contentIds, mLang);
		}

	}

	private void initWithEventList() {// Displays points from multiple events
		// Instance ids are only stored here; selectPoints loads each instance, caps the list at
		// 999, and openContent indexes it.
		eventInstanceIds = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
	}

	protected void initWithSightList() {// Displays points from multiple sights
		sightIds = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
		// Loaded here so that getAddressAt, getIconUrl and openContent can index the same list
		// that selectPoints turns into points.
		sights = SightDAO.getInstance(this).selectByIds(sightIds, mLang);
	}

	private void initWithSight() {// Displays one point of sight
		int sightId = getIntent().getIntExtra(EXTRA_SIGHT_ID, 0);
		sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}
	
	private void initWithStoreList() {//displays point(s) of one or multiple store
		// Store ids are resolved one by one in selectPoints.
		storeIds = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
		
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}
	
	private void initWithOffer() {// Displays one point of offer 
		int offerId = getIntent().getIntExtra(EXTRA_OFFER_ID, 0);
		offer = OfferDAO.getInstance(this).selectByIdAndLang(offerId, mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}
	
	private void initWithNational_Value() {// Displays one point of national value
		int national_valueId = getIntent().getIntExtra(EXTRA_NATIONAL_VALUE_ID, 0);
		national_value = NationalValueDAO.getInstance(this).selectByIdAndLang(national_valueId, mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	private void initWithTour() {
		// Loads the tour whose items selectPoints turns into points, in item order.
		int tourId = getIntent().getIntExtra("tourId", 0);
		this.tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
		this.mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	private void initWithCategories() { // Displayed selectable categories for a group

		int category_group = 0;

		// The group selects the categories offered. An ids extra, when present, preselects
		// category ids before the picker opens.
		category_group = getIntent().getIntExtra("group", 0);
		if (getIntent().getIntegerArrayListExtra(EXTRA_IDS) != null) {
			mSelectedCategories = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
		}

		// Uses the category_group column when the content category table has it; otherwise it
		// falls back to all categories of the project.
		if (ContentCategoryDAO.getInstance(
				ApplicationContext.getAppContext())
				.checkIfColumnExists("category_group")) {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByCategoryGroup(category_group, mLang);
		} else {
			mAllGpsCategories = GpsCategoriesDAO.getInstance(
					ApplicationContext.getAppContext()).selectByProjectId(
							mProjectId, mLang);
		}

	}

	private void initWithFavourites() {
		String name = getIntent().getStringExtra(EXTRA_LIST_NAME);
		// The first saved list whose name matches case-insensitively wins. If none matches, list
		// stays null.
		for (ItemList itemList : Prefs.getLists(this)) {
			if (itemList.getName().equalsIgnoreCase(name)) {
				this.list = itemList;
				break;
			}
		}

		this.mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	protected void initForStampList() {
		// Stamp entries come from the raceId given in the intent.
		this.stampEntries = StampEntryDAO.getInstance(getApplicationContext()).selectByRace(raceId);
		this.mAllGpsCategories = new ArrayList<GpsCategories>();
	}

	@SuppressWarnings("deprecation")
	void webViewSetter(){
		
		
		// Passing true also removes cached disk files, so the map page and its resources are
		// fetched fresh.
		webView.clearCache(true);
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Page scripts reach MyJavaScriptInterface as the global object Android.
		// getJavascriptInterface lets a subclass supply its own bridge.
		webView.addJavascriptInterface(getJavascriptInterface(), "Android");
		// Allows file: access, which the map page loaded from the app path needs.
		webView.getSettings().setAllowFileAccess(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Database and DOM storage give page scripts their browser storage APIs.
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		
		// Page scripts may ask for geolocation; GeoWebChromeClient decides for each origin.
		ws.setGeolocationEnabled(true);
		
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		
		// The touch and key listeners return false, so events still reach the WebView's own
		// handling. The click listener does nothing.
		webView.setClickable(false);
		webView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch( View v, MotionEvent event ){
				return false ;
			}
		});
		
		webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
	}
	
	/**
	 * Subclasses can override this to register a different bridge object under the same name.
	 */
	protected MyJavaScriptInterface getJavascriptInterface(){
		return new MyJavaScriptInterface();
	}
	
	public class MyJavaScriptInterface {

		private final String JS_TAG = "LeafletJavaScript";

		@JavascriptInterface
		public String getInfoButtonPath() {
			// Returns the localized label stored under the btn_show key.
			return ApplicationContext.getLangResource("btn_show");
		}

		@JavascriptInterface
		public String getRouteButtonPath() {
			return ApplicationContext.getLangResource("btn_routeplanner");
		}

		@JavascriptInterface
		public boolean saveOKCancelDialog() {
			// The dialog is posted to the UI thread, and true is returned at once, before the user
			// answers. OK does nothing and Cancel only logs.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(LeafletMapActivity.this);
			builder.setTitle(R.string.app_name)
			.setMessage(R.string.msg_internet_need)
			.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "gomb2");

				}
			}).setCancelable(false).create().show();
				}
			});
			return true;
		}

		@JavascriptInterface
		public int getSize() {
			// Marker count. Valid indexes for the per-marker methods are 0 to getSize() - 1.
			return points.size();
		}

		@JavascriptInterface
		public double getLatAt(int index) {
			// points.get throws for an index outside 0 to getSize() - 1.
			return points.get(index).getGpsLat();
		}

		@JavascriptInterface
		public double getLongAt(int index) {
			return points.get(index).getGpsLng();
		}

		@JavascriptInterface
		public int hasNextPage(int index) {
			// The index is ignored. Single-object types and STORE_LIST return 0; all other types
			// return 1.
			Log.d(TAG, "hasNextPage:");
			if (mapType == MapType.SIGHT || mapType == MapType.EVENT || mapType == MapType.STORE_LIST
					|| mapType == MapType.OFFER || mapType == MapType.NATIONAL_VALUE) {
				return 0;
			}
			return 1;
		}

		/** The method a marker's link calls: openPage for content pages and GPS points, else openContent. */
		@JavascriptInterface
		public String getLinkMethod() {
			return mapType <= MapType.GPS_COORDINATE ? "openPage" : "openContent";
		}

		@JavascriptInterface
		public void getUrlAt(int index) {
			// Starts from the point's content and follows selectNextPageIdByContentId until it
			// reaches a content of type 1 or the next id is 0. It then hands that content's id to
			// openContent. If the first content is missing, nothing is opened.
			Content content = ContentDAO.getInstance(LeafletMapActivity.this)
			.selectByPriKey(points.get(index).getContentId(), mLang);
			if (content != null) {
				while (content.getType() != 1) {
					int pageId = ContentDAO.getInstance(LeafletMapActivity.this)
					.selectNextPageIdByContentId(content.getId(), mLang);
					if (pageId == 0) {
						break;
					} else {
						content = ContentDAO.getInstance(LeafletMapActivity.this)
						.selectByPriKey(pageId, mLang);
					}
				}

				openContent(content.getId());
			}

		}

		@JavascriptInterface
		public void openContent(int index) {
			// Builds a content-view intent whose extras depend on mapType. The index is a marker
			// position, used against the source list that selectPoints walked in the same order.
			// Map types not listed here start nothing.
			Intent intent = new Intent(LeafletMapActivity.this,
					ApplicationContext.getContentViewActivityClass());
			if (mapType == MapType.EVENT_LIST) {
				intent.putExtra("ContentID", fullPageId);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("EventID", eventInstanceIds.get(index));
				startActivity(intent);
			} else if (mapType == MapType.SIGHT_LIST) {
				intent.putExtra("ContentID", fullPageId);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("SightID", sights.get(index).getId());
				startActivity(intent);
			} else if (mapType == MapType.FAVOURITES) {
				intent.putExtra("PageType", Enums.PageType.ptContent);
				// Pair.first tags the kind of favourite: 0 is a sight, 1 a tour and 2 an event
				// instance, each with its own full page id. Pair.second is the object id.
				if (list.getItems().get(index).first == 0) {
					intent.putExtra("ContentID", sightFullPageId);
					intent.putExtra("SightID", (Serializable)list.getItems().get(index).second);					
				} else if (list.getItems().get(index).first == 1) {
					intent.putExtra("ContentID", tourFullPageId);
					intent.putExtra("TourId", (Serializable)list.getItems().get(index).second);
				} else if (list.getItems().get(index).first == 2) {
					intent.putExtra("ContentID", eventFullPageId);
					intent.putExtra("EventID", (Serializable)list.getItems().get(index).second);
				}
				startActivity(intent);
			} else if (mapType == MapType.TOUR) {
				intent.putExtra("ContentID", ApplicationContext.contentItemFullPage);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra(ContentViewActivity.EXTRA_TOUR_ITEM_ID, tour.getItems().get(index).getId());
				startActivity(intent);
			} else if (mapType == MapType.STAMP_LIST) {
				intent.putExtra("PageType", Enums.PageType.ptContent);
				// Only sight entries get a ContentID and SightID; any other entry starts the
				// activity with only PageType.
				if (stampEntries.get(index).getObjectType().equals("sight")) {
					intent.putExtra("ContentID", sightFullPageId);
					intent.putExtra("SightID", stampEntries.get(index).getObjectId());					
				}
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public String getTitleAt(int index) {
			// The regex \\\\ matches one backslash, so every backslash is removed; for example a\b
			// becomes ab.
			return points.get(index).getTitle().replaceAll("\\\\", "");
		}

		@JavascriptInterface
		public String getDescAt(int index) {
			return points.get(index).getDescription().replaceAll("\\\\", "");
		}

		@JavascriptInterface
		public String getAddressAt(int index) {
			// Single-object types ignore the index and build city then ", " plus address from the
			// loaded object. List types return the note that selectPoints stored. EVENT always
			// reads the first point. Any other type returns an empty string.
			String text = "";
			if (mapType == MapType.SIGHT) {
				if (!TextUtils.isEmpty(sight.getCity())) {
					text = sight.getCity();
				}

				if (!TextUtils.isEmpty(sight.getAddress())) {
					text += ", " + sight.getAddress();
				}
			} else if (mapType == MapType.OFFER) {
				if (!TextUtils.isEmpty(offer.getCity())) {
					text = offer.getCity();
				}

				if (!TextUtils.isEmpty(offer.getAddress())) {
					text += ", " + offer.getAddress();
				}
			} else if (mapType == MapType.NATIONAL_VALUE) {
				if (!TextUtils.isEmpty(national_value.getCity())) {
					text = national_value.getCity();
				}

				if (!TextUtils.isEmpty(national_value.getAddress())) {
					text += ", " + national_value.getAddress();
				}
			} else if (mapType == MapType.SIGHT_LIST) {
				if (!TextUtils.isEmpty(sights.get(index).getCity())) {
					text = sights.get(index).getCity();
				}

				if (!TextUtils.isEmpty(sights.get(index).getAddress())) {
					text += ", " + sights.get(index).getAddress();
				}
			} else if (mapType == MapType.FAVOURITES) {
				text = points.get(index).getNote();
			} else if (mapType == MapType.STAMP_LIST) {
				text = points.get(index).getNote();
			} else if (mapType == MapType.EVENT) {
				text = points.get(0).getNote();
			} else if (mapType == MapType.EVENT_LIST) {
				text = points.get(index).getNote();
			} else if (LeafletMapActivity.this.mapType == MapType.STORE_LIST) {
				text = points.get(index).getNote();
			}

			return text;
		}

		@JavascriptInterface
		public String getDate(int index) {
			// A point without a date gives an empty string, never null.
			String date = points.get(index).getDate();
			if (date == null) {
				date = "";
			}
			return date;
		}

		@JavascriptInterface
		public String getIconUrl(int index) {
			// In mode 0 the first category of a sight picks the asset. 100, 200, 300 and 400 have
			// their own files. For one sight, any other id gets gps_hasznos-infok.png; for a sight
			// list only 500 does, and other ids fall through to jelolo.png. Mode 1 takes the
			// highest category id and uses the _ok file for 601 to 604 when the object is stamped.
			// For example, a stamped sight with categories [601, 603] gives gps_tb_603_ok.png.
			int gpsCatId = 0;
			if (mLeafletMap_Type == 0) {
				if (mapType == MapType.SIGHT) {
					gpsCatId = sight.getCategories().get(0);
					if (gpsCatId == 100) {
						return "file:///android_asset/gps_latnivalok.png";
					} else if (gpsCatId == 200) {
						return "file:///android_asset/gps_vendeglato.png";
					} else if (gpsCatId == 300) {
						return "file:///android_asset/gps_aktiv.png";
					} else if (gpsCatId == 400) {
						return "file:///android_asset/gps_szallashelyek.png";
					} else {
						return "file:///android_asset/gps_hasznos-infok.png";
					}
				} else if (mapType == MapType.SIGHT_LIST) {
					gpsCatId = sights.get(index).getCategories().get(0);
					if (gpsCatId == 100) {
						return "file:///android_asset/gps_latnivalok.png";
					} else if (gpsCatId == 200) {
						return "file:///android_asset/gps_vendeglato.png";
					} else if (gpsCatId == 300) {
						return "file:///android_asset/gps_aktiv.png";
					} else if (gpsCatId == 400) {
						return "file:///android_asset/gps_szallashelyek.png";
					} else if (gpsCatId == 500) {
						return "file:///android_asset/gps_hasznos-infok.png";
					}
				}
				return "file:///android_asset/jelolo.png";
			} else if (mLeafletMap_Type == 1) {
				boolean isStamped = false;
				if (mapType == MapType.SIGHT) {
					gpsCatId = Collections.max(sight.getCategories());
					isStamped = _get_sight_stamped(sight.getId());
				} else if (mapType == MapType.SIGHT_LIST) {
					gpsCatId = Collections.max(sights.get(index)
							.getCategories());
					isStamped = _get_sight_stamped(sights.get(index).getId());
				} else if (mapType == MapType.STAMP_LIST
						|| mapType == MapType.FAVOURITES) {
					// For these types selectPoints put the sight id into contentId, so the stamp
					// check looks up the right sight.
					gpsCatId = points.get(index).getGpsCategoryId();
					isStamped = _get_sight_stamped(points.get(index)
							.getContentId());
				}

				if (gpsCatId == 601) {
					if (isStamped) {
						return "file:///android_asset/images/gps_tb_601_ok.png";
					} else {
						return "file:///android_asset/images/gps_tb_601.png";
					}
				} else if (gpsCatId == 602) {
					if (isStamped) {
						return "file:///android_asset/images/gps_tb_602_ok.png";
					} else {
						return "file:///android_asset/images/gps_tb_602.png";
					}
				} else if (gpsCatId == 603) {
					if (isStamped) {
						return "file:///android_asset/images/gps_tb_603_ok.png";
					} else {
						return "file:///android_asset/images/gps_tb_603.png";
					}
				} else if (gpsCatId == 604) {
					if (isStamped) {
						return "file:///android_asset/images/gps_tb_604_ok.png";
					} else {
						return "file:///android_asset/images/gps_tb_604.png";
					}
				}
				return "file:///android_asset/jelolo.png";
			}

			return "file:///android_asset/jelolo.png";
		}

		@JavascriptInterface
		public int getIconWidth() {
			// Fixed values from ApplicationContext, the same for every marker.
			return iconWidth;
		}

		@JavascriptInterface
		public int getIconHeight() {
			return iconHeight;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getShowString() {
			// Same keys as getInfoButtonPath and getRouteButtonPath, returned as localized text.
			return ApplicationContext.getLangResource("btn_show");
		}

		@JavascriptInterface
		public String getRouteString() {
			return ApplicationContext.getLangResource("btn_routeplanner");
		}

		@JavascriptInterface
		public int isOnline() {
			// Status 0 is offline. Status 2 counts as online only when
			// ApplicationContext.isUseMobileData() is true. Any other status is online.
			// Conn.isOnline() is queried up to three times here.
			Log.d(TAG, "Internet:"+Conn.isOnline());
			if (Conn.isOnline() == 0) {
				return 0;
			} else if (Conn.isOnline() == 2) {
				if (ApplicationContext.isUseMobileData()) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}
		}

		@JavascriptInterface
		public void openPage(int index) {//a lapra keszfeluletrol, vagy egy infowindowbol visz tovabb
			// With no event, content-page and GPS-point maps open the point's content id directly,
			// while other types open the id returned by selectNextPageIdByContentId. With an event
			// loaded, the event's full page opens whatever the index.
			if (event == null) {
				int contentId = 0;
				if ((mapType == MapType.CONTENTPAGE) || (mapType == MapType.GPS_COORDINATE)) {
					contentId = points.get(index).getContentId();
				} else {
					contentId = ContentDAO.getInstance(LeafletMapActivity.this).selectNextPageIdByContentId(points.get(index).getContentId(), mLang);
				}

				Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", contentId);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				startActivity(intent);
			} else {
				Intent intent = new Intent(LeafletMapActivity.this, ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", ApplicationContext.contentFullPage);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("event", event.getEventId());
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void planRoute(int index) {
			// Opens a maps directions URL with the point as destination in whatever app handles
			// ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed because the application context starts
			// the intent, not this activity.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			GpsCoordinates coord = points.get(index);
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr="
					+ coord.getGpsLat() + "," + coord.getGpsLng()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}

		@JavascriptInterface
		public void showCurrentPosition() {
			// With permission, MyMyLocation is created on the UI thread; its callback copies the
			// static MyMyLocation.myLocation into currentLocation and reloads the map. Without
			// permission, the request is sent first and locationRunnable keeps the same work for
			// onRequestPermissionsResult.
			if (hasLocationPermission()) {
				Log.d(TAG, "hasLocationPermission");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new MyMyLocation(LeafletMapActivity.this, new Runnable() {

							@Override
							public void run() {
								currentLocation = MyMyLocation.myLocation;
								myReload();
							}
						}, null, null);
					}
				});
			} else {
				Log.d(TAG, "requestLocationPermission");
				requestLocationPermission();

	            // Assigned right after requestPermissions returns. The result is delivered later
	            // through onRequestPermissionsResult, after this field has been set.
	            locationRunnable = new Runnable() {
					@Override
					public void run() {
						new MyMyLocation(LeafletMapActivity.this, new Runnable() {
							
							@Override
							public void run() {
								currentLocation = MyMyLocation.myLocation;
								myReload();
							}
						}, null, null);
					}
				};
			}
		}

		@JavascriptInterface
		public int getLeafletMap_type() {
			// Lets the page follow the same mode 0 or 1 split that myReload and getIconUrl use.
			return mLeafletMap_Type;
		}

		@JavascriptInterface
		public String getStore_path() {
			// Uses the app-specific external files directory when external storage is mounted,
			// otherwise the internal files directory. The directory-based file methods below
			// resolve names against this path.
			String t = Environment.getExternalStorageState();
			String internal_path = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			String external_path;

			if (t.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				external_path = getApplicationContext().getExternalFilesDir(
						null).getAbsolutePath();
			} else {
				external_path = internal_path;
			}

			return external_path;
		}

		@JavascriptInterface
		public int subDir_Exists(String subdirectories_name) {//a kivalasztott web path-bol csinal utvonalat, letezik-e
			// Returns 1 only when the joined path exists and is a directory; a plain file gives 0.
			String store_path = getStore_path();
			File f = new File(store_path + File.separator + subdirectories_name);
			if (f.exists()) {
				if (f.isDirectory()) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@JavascriptInterface
		public int file_Exists(String filename) {//leellenorzi egy adott fajl-ra, hogy letezik-e
			// The filename is checked exactly as given, not joined to the store path.
			String lStorePath = getStore_path();
			File lFile = new File(filename);
			if (lFile.exists()) {
				return 1;

			} else {
				return 0;
			}
		}

		@JavascriptInterface
		public int mkSub_Dir(String subdirectories_name) {//kivalasztott web path-bol csinal utvonalat, ha nem letezik, akkor letrehozza ezt az utvonalat
			// Returns 0 when the path resolves outside the store directory or already exists, and
			// 1 after calling mkdir. mkdir creates only the last level, so parent directories must
			// already exist.
			String lPublicStorePath = getStore_path();
			File lsubDirectory = new File(lPublicStorePath + File.separator
					+ subdirectories_name);
			if (!isInStorePath(lsubDirectory)) {
				return 0;
			}
			if (lsubDirectory.exists()) {

				if (lsubDirectory.isDirectory()) {
					return 0;
				} else {
					return 0;
				}
			} else {
				lsubDirectory.mkdir();
				return 1;
			}

		}

		@JavascriptInterface
		public void save_Image(String path, String filename) throws IOException {//letolti a kepet es PNG-kent lementi
			// The target file must resolve inside the store directory. The image at path is
			// downloaded, decoded with BitmapFactory and written as PNG at quality 100. Write
			// errors are printed, and the stream is still closed in finally.
			if (filename == null || !isInStorePath(new File(filename))) {
				return;
			}
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			FileOutputStream out = null;

			try {
				out = new FileOutputStream(filename);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		@JavascriptInterface
		public String getdefaultLayer() {
			// Read from the defaultLayer key, "0" when nothing has been saved.
			return _getdefaultLayer();
		}

		@JavascriptInterface
		public void savedefaultLayer(String layer) {
			if (layer != null) {
				_savedefaultLayer(layer);
			}
		}

		@JavascriptInterface
		public int savedOffline_Map() {
			// Returns 1 only when the offlinemap flag is "1".
			if (_isOffline_map().equals("1")) {
				return 1;
			} else {
				return 0;
			}

		}
		
		@JavascriptInterface
		public void deleteOffline_map() {
			_deleteOffline_map_polygon();
		}

		@JavascriptInterface
		public void saveOffline_map_polygon(float southin, float westin, float northin, float eastin) {
			
			// Float.toString keeps values that _getOffline_map_polygon can turn back into floats
			// with Float.parseFloat.
			String s_out = Float.toString(southin);
			String w_out = Float.toString(westin);
			String n_out = Float.toString(northin);
			String e_out = Float.toString(eastin);
			
			_saveOffline_map_polygon(s_out,w_out,n_out,e_out);
		}
		
		@JavascriptInterface
		public float getOffline_map_polygon(int index) {
			
			// Index 0 to 3 selects south, west, north or east, the order in which
			// _getOffline_map_polygon adds them. With the flag at "0" it returns 0 without
			// parsing, since the bounds are empty strings after a delete.
			ArrayList<Float> _siteAll2 = new ArrayList<Float>();
			if (!_isOffline_map().equals("0")) {
				_siteAll2 = _getOffline_map_polygon();
				return _siteAll2.get(index);

			} else {
				return 0;
			}
		}

		@JavascriptInterface
		public void delete_Dir(String subdirectories_name) {
			String store_path = getStore_path();
			// Only removes a path that resolves inside the store directory.
			File f = new File(store_path + File.separator + subdirectories_name);

			if (isInStorePath(f) && f.exists()) {
				deleteRecursive(f);
			}
		}

		/**
		 * Canonical paths resolve .. and symbolic links before the comparison. The separator
		 * suffix stops a sibling such as files2 from matching a base that ends in files. For
		 * example, ../other under the store directory resolves outside it and gives false. An
		 * IOException also gives false.
		 */
		private boolean isInStorePath(File file) {
			try {
				String base = new File(getStore_path()).getCanonicalPath();
				String target = file.getCanonicalPath();
				return target.equals(base) || target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		@JavascriptInterface
		public void deleteRecursive(File fileOrDirectory) {
			// Children are deleted before their directory, because File.delete fails on a
			// directory that is not empty.
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					deleteRecursive(child);
				}
			}

			fileOrDirectory.delete();
		}

		@JavascriptInterface
		public int isRoute() {
			// Always answers 0 to the page.
			return 0;
		}
		
		@JavascriptInterface
		public int hasGpx() {
			// Both GPX methods look under ApplicationContext.TOURS_DIR for a file named after
			// adventureId.
			return _hasGpx();
		}
		
		@JavascriptInterface
		public String getGpxContent() {
			return _getGpxContent();
		}

	}
	/**
	 * Mode 0 uses the same category mapping as the bridge's getIconUrl. In mode 1 this version
	 * never returns the _ok stamped files, and FAVOURITES and STAMP_LIST take the category from
	 * the point.
	 */
	public String getIconUrl(int index) {
		int gpsCatId = 0;
		if (mLeafletMap_Type == 0) {
			if (mapType == MapType.SIGHT) {
				gpsCatId = sight.getCategories().get(0);
				if (gpsCatId == 100) {
					return "file:///android_asset/gps_latnivalok.png";
				} else if (gpsCatId == 200) {
					return "file:///android_asset/gps_vendeglato.png";
				} else if (gpsCatId == 300) {
					return "file:///android_asset/gps_aktiv.png";
				} else if (gpsCatId == 400) {
					return "file:///android_asset/gps_szallashelyek.png";
				} else {
					return "file:///android_asset/gps_hasznos-infok.png";
				}
			} else if (mapType == MapType.SIGHT_LIST) {
				gpsCatId = sights.get(index).getCategories().get(0);
				if (gpsCatId == 100) {
					return "file:///android_asset/gps_latnivalok.png";
				} else if (gpsCatId == 200) {
					return "file:///android_asset/gps_vendeglato.png";
				} else if (gpsCatId == 300) {
					return "file:///android_asset/gps_aktiv.png";
				} else if (gpsCatId == 400) {
					return "file:///android_asset/gps_szallashelyek.png";
				} else if (gpsCatId == 500) {
					return "file:///android_asset/gps_hasznos-infok.png";
				}
			}
			return "file:///android_asset/jelolo.png";
		} else if (mLeafletMap_Type == 1) {
			boolean isStamped = false;
			if (mapType == MapType.SIGHT) {
				gpsCatId = Collections.max(sight.getCategories());
				isStamped = _get_sight_stamped(sight.getId());
			} else if (mapType == MapType.SIGHT_LIST) {
				gpsCatId = Collections.max(sights.get(index).getCategories());
				isStamped = _get_sight_stamped(sights.get(index).getId());
			} else if (mapType == MapType.FAVOURITES || mapType == MapType.STAMP_LIST) {
				gpsCatId = points.get(index).getGpsCategoryId();
			}
			if (gpsCatId == 601) {
				return "file:///android_asset/images/gps_tb_601.png";
			} else if (gpsCatId == 602) {
				return "file:///android_asset/images/gps_tb_602.png";
			} else if (gpsCatId == 603) {
				return "file:///android_asset/images/gps_tb_603.png";
			} else if (gpsCatId == 604) {
				return "file:///android_asset/images/gps_tb_604.png";
			}
			return "file:///android_asset/jelolo.png";
		}
		
		return "file:///android_asset/jelolo.png";
	}

	/**
	 * Always false while Conn.STAMPING_ENABLED is off. Otherwise StampEntryDAO is asked about the
	 * sight in race Conn.RACE_ID, not the raceId from the intent.
	 */
	public boolean _get_sight_stamped(int sight_id) {
		if (Conn.STAMPING_ENABLED) {
			return StampEntryDAO.getInstance(this).isObjectStamped("sight", sight_id, Conn.RACE_ID);
		} else {
			return false;
		}
	}
	
	public class GeoWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// file: URLs stay in the WebView. Anything else goes to an external app through
			// ACTION_VIEW, and returning true in both paths keeps the WebView from loading it
			// itself.
			if (url != null && url.startsWith("file://")) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "", e);
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress bar shows from page start until onPageFinished hides it.
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

	} 

	public class GeoWebChromeClient extends WebChromeClient {

		/**
		 * The final false means the answer is not remembered, so each geolocation request from a
		 * page is decided again.
		 */
		public void onGeolocationPermissionsShowPrompt(String origin,

				GeolocationPermissions.Callback callback) {

			// Only the local map page (a file: origin) gets the location.
			callback.invoke(origin, origin != null && origin.startsWith("file:"), false);

		}

	}

	/**
	 * Reads TOURS_DIR/<adventureId>.gpx line by line and joins the lines without separators. With
	 * adventureId 0 or less the path is empty, and, as with any file that cannot be opened, the
	 * result is an empty string.
	 */
	public String _getGpxContent() {

		StringBuilder stringBuilder = new StringBuilder();
		String content = "";
		String lFilePath = "";
		if (adventureId > 0) {
			lFilePath += ApplicationContext.TOURS_DIR + File.separator + adventureId + ".gpx";
		}
		File file = new File(lFilePath);
		FileReader fr;
		try {
			fr = new FileReader(file.getAbsolutePath());
			BufferedReader br = new BufferedReader(fr);
			String line;
			try {
				while ((line = br.readLine()) != null) {
					stringBuilder.append(line);
				}
				content = stringBuilder.toString();
			} catch (IOException e) {
					Log.e(TAG, "", e);
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "", e);
		}
		
		return content;
	}

	public int _hasGpx() {
		// Builds the same path without the adventureId > 0 check, so an id of 0 tests for 0.gpx.
		String lFilePath = ApplicationContext.TOURS_DIR + File.separator + adventureId + ".gpx";
		File file = new File(lFilePath);
		if (file.exists()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Both branches store a runnable that only updates currentLocation and does not reload. When
	 * permission is missing, the request is sent first.
	 */
	public void setLocationPermission() {
		if (hasLocationPermission()) {
			locationRunnable = new Runnable() {
				@Override
				public void run() {
					new MyMyLocation(LeafletMapActivity.this, new Runnable() {

						@Override
						public void run() {
							currentLocation = MyMyLocation.myLocation;
						}
					}, null, null);
				}
			};
		} else {
			requestLocationPermission();

			locationRunnable = new Runnable() {
				@Override
				public void run() {
					new MyMyLocation(LeafletMapActivity.this, new Runnable() {

						@Override
						public void run() {
							currentLocation = MyMyLocation.myLocation;
						}
					}, null, null);
				}
			};
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1005 carries a selected_categories list that replaces mSelectedCategories,
		// and the map then reloads. Other codes go to the base class.
		switch (requestCode) {
		case 1005:
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				mSelectedCategories = bundle
				.getIntegerArrayList("selected_categories");
				myReload();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void _savedefaultLayer(String layer) {
		// All map settings live in the preferences file named by PREFS_NAME, opened with mode 0
		// (MODE_PRIVATE).
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putString("defaultLayer", layer).commit();
	}

	public String _getdefaultLayer() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		return settings.getString("defaultLayer", "0");
	}

	public String _isOffline_map() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		return settings.getString("offlinemap", "0");
	}

	public void _saveOffline_map_polygon(String s_out, String w_out, String n_out, String e_out) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// The flag is written first, and each key is saved by its own synchronous commit.
		settings.edit().putString("offlinemap", "1").commit();
		settings.edit().putString("offlinemap_south", s_out).commit();
		settings.edit().putString("offlinemap_west", w_out).commit();
		settings.edit().putString("offlinemap_north", n_out).commit();
		settings.edit().putString("offlinemap_east", e_out).commit();
	}

	public void _deleteOffline_map_polygon() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Resets the flag to "0" and the bounds to empty strings. Float.parseFloat would throw on
		// those strings, which is why getOffline_map_polygon checks the flag first.
		settings.edit().putString("offlinemap", "0").commit();
		settings.edit().putString("offlinemap_south", "").commit();
		settings.edit().putString("offlinemap_west", "").commit();
		settings.edit().putString("offlinemap_north", "").commit();
		settings.edit().putString("offlinemap_east", "").commit();
	}
	
	public ArrayList<Float> _getOffline_map_polygon() {

		ArrayList<Float> _siteAll = new ArrayList<Float>();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

		// The list order is south, west, north, east; a key that was never saved reads as 0.
		_siteAll.add(Float.parseFloat(settings.getString("offlinemap_south","0")));
		_siteAll.add(Float.parseFloat(settings.getString("offlinemap_west","0")));
		_siteAll.add(Float.parseFloat(settings.getString("offlinemap_north","0")));
		_siteAll.add(Float.parseFloat(settings.getString("offlinemap_east","0")));

		return _siteAll;
	}
	
	public void myReload() {
		
        // Works out the same storage location as getStore_path before choosing the selection path.
        String t = Environment.getExternalStorageState();
        String internal_path = getApplicationContext().getFilesDir().getAbsolutePath();
        String external_path;

        
        if(t.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
         external_path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        }
        else 
        {
         external_path = internal_path;
        }
		
		// Mode 0 hands the selection to ApplicationContext.doWithNetOnly, while mode 1 selects
		// directly on the calling thread. In both modes the UI work is posted with runOnUiThread.
		switch (mLeafletMap_Type) {
			case 0:
				ApplicationContext.doWithNetOnly(LeafletMapActivity.this,new Runnable() {
					@Override
					public void run() {
						selectPoints();
						// An empty result shows a no-result message, and for CATEGORIES it reopens
						// the picker so another choice can be made. Otherwise the map page is
						// loaded.
						if (points.isEmpty()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ApplicationContext.showLittleMessage(LeafletMapActivity.this, getString(R.string.msg_no_result_found));
								}
							});

							if (mapType == MapType.CATEGORIES) {
								categoryHandler();
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// WebView calls must run on the UI thread, so the page load is
									// posted there.
									webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/leaflet_map.html"));
								}
							});

						}
					}
				});
				
				break;
			case 1:
				// Same flow as mode 0, without the doWithNetOnly wrapper.
				selectPoints();
				if (points.isEmpty()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ApplicationContext.showLittleMessage(LeafletMapActivity.this, getString(R.string.msg_no_result_found));
						}
					});

					if (mapType == MapType.CATEGORIES) {
						categoryHandler();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/leaflet_map.html"));
						}
					});
				}
				break;
		}
	}

	/**
	 * The positive button opens the system Wi-Fi settings; both buttons close the dialog.
	 */
	public void showNoInternetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name)
		.setMessage(R.string.msg_internet_need)
		.setPositiveButton(R.string.btn_settings_internet,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * The adapter is built once, from mAllGpsCategories and mSelectedCategories, and reused, so
	 * checked boxes persist between openings. OK copies the checked ids into mSelectedCategories
	 * and reloads; Cancel only closes the dialog.
	 */
	public void categoryHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ml_dialog_listview);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.title_lbl);
		txtTitle.setText(getResources().getString(R.string.btn_category));
		txtTitle.setTypeface(ubuntuLight);
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);

		if (myAdapter == null) {
			myAdapter = new MyGMapsSettingsAdapter(this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
		}
		listView.setAdapter(myAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
		okButton.setTypeface(ubuntuLight);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedCategories = myAdapter.getCheckedCategories();
				myAdapter.notifyDataSetChanged();
				myReload();
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelButton.setTypeface(ubuntuLight);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Stretches the dialog to the full screen width, with height fitting the list.
		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public void selectPoints() {
		// Most cases assign a new list before filling it. GPS_COORDINATE, EVENT, SIGHT, OFFER and
		// NATIONAL_VALUE add to the current list instead.
		switch (mapType) {
			case MapType.CATEGORIES:
				points = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getAppContext()).selectByCategoryIds(
								mSelectedCategories, mLang);
				break;

			case MapType.LIST:
			case MapType.CONTENTPAGE:
				// Same 998-id chunking as initWithList, collecting coordinates instead of
				// categories.
				if (contentIds.size() >= 999) {
					// Query in chunks of 998 ids
					points = new ArrayList<GpsCoordinates>();
					int a = 0;
					int b = 998;
					while (a < contentIds.size()) {
						ArrayList<Integer> subList = new ArrayList<Integer>();
						for (int i = a; i < b; i++) {
							subList.add(contentIds.get(i));
						}
						points.addAll(GpsCoordinatesDAO.getInstance(
								ApplicationContext.getAppContext())
								.selectByContentIds(subList, mLang));
						a = b;
						b += 998;

						if (b > contentIds.size())
							b = contentIds.size();
					}
				} else {
					points = GpsCoordinatesDAO.getInstance(
							ApplicationContext.getAppContext())
					.selectByContentIds(contentIds, mLang);
				}

				break;

			case MapType.GPS_COORDINATE:
				GpsCoordinates coord = GpsCoordinatesDAO.getInstance(
						ApplicationContext.getInstance()).selectById(coordId);
				points.add(coord);
				break;

			case MapType.EVENT:
				// Builds one point from the event. The note is "city, address" from EventParams,
				// or empty without params, and the date comes from the chosen instance when it is
				// found.
				if (event != null) {
					EventParams params = EventParamsDAO.getInstance(this)
					.selectByEventId(event.getEventId());
					GpsCoordinates coord2 = new GpsCoordinates();
					coord2.setGpsLat(event.getLatitude());
					coord2.setGpsLng(event.getLongitude());
					coord2.setTitle(event.getTitle());
					coord2.setDescription(event.getLocation());
					coord2.setNote(params != null ? params.getCity() + ", " + params.getAddress() : "");

					EventInstance instance = EventInstanceDAO.getInstance(this)
					.selectByIdAndLang(eventInstanceId, mLang);
					if (instance != null) {
						coord2.setDate(getDateString(instance));
					}
					points.add(coord2);
				}

				break;

			case MapType.EVENT_LIST:
				points = new ArrayList<GpsCoordinates>();
				// Only the first 999 instance ids are kept, and the field itself is shortened, so
				// openContent indexes the same list.
				eventInstanceIds = eventInstanceIds.subList(0, (Math.min(
						eventInstanceIds.size(), 999)));
				for (Integer id : eventInstanceIds) {
					GpsCoordinates coord2 = new GpsCoordinates();
					EventInstance eInstance = EventInstanceDAO.getInstance(this)
					.getEventInstanceById(id);
					Event event = EventDAO.getInstance(this).selectByPriKey(
							Integer.parseInt(eInstance.getEventId()), mLang);
					EventParams params = EventParamsDAO.getInstance(this)
					.selectByEventId(event.getEventId());

					coord2.setTitle(event.getTitle());
					coord2.setGpsLat(event.getLatitude());
					coord2.setGpsLng(event.getLongitude());
					coord2.setDescription(event.getLocation());
					coord2.setNote(params != null ? params.getCity() + ", " + params.getAddress() : "");
					coord2.setDate(getDateString(eInstance));
					points.add(coord2);
				}
				break;

			case MapType.SIGHT_LIST:
				points = new ArrayList<GpsCoordinates>();
				// sightIds is capped at 999, and the loop stops at the shorter of sights and
				// sightIds, so point i always comes from sights.get(i).
				sightIds = sightIds.subList(0, (Math.min(sightIds.size(), 999)));
				for (int i = 0; i < Math.min(sights.size(), sightIds.size()); i++) {
					GpsCoordinates coordinates = new GpsCoordinates();
					Sight sight = sights.get(i);
					coordinates.setTitle(sight.getName());
					coordinates.setGpsLat(sight.getLatitude());
					coordinates.setGpsLng(sight.getLongitude());
					coordinates.setDescription(sight.getShortDescription());
					coordinates.setContentId(sight.getId());
					points.add(coordinates);
				}
				break;

			case MapType.SIGHT:
				if (sight != null) {
					GpsCoordinates coordinates = new GpsCoordinates();
					coordinates.setGpsLat(sight.getLatitude());
					coordinates.setGpsLng(sight.getLongitude());
					coordinates.setTitle(sight.getName());
					coordinates.setDescription(sight.getShortDescription());
					coordinates.setContentId(sight.getId());
					points.add(coordinates);
				}
				break;

			case MapType.OFFER:
				if (offer != null) {
					GpsCoordinates coordinates = new GpsCoordinates();
					coordinates.setGpsLat(offer.getLatitude());
					coordinates.setGpsLng(offer.getLongitude());
					coordinates.setTitle(offer.getName());
					coordinates.setDescription(offer.getShortDescription());
					points.add(coordinates);
				}
				break;
				
			case MapType.TOUR:
				points = new ArrayList<GpsCoordinates>();
				// One point per tour item, in item order, so openContent's index picks the
				// matching tour item.
				for (TourItem ti : this.tour.getItems()) {
					GpsCoordinates coord2 = new GpsCoordinates();
					coord2.setTitle(ti.getName());
					coord2.setGpsLat(ti.getLatitude());
					coord2.setGpsLng(ti.getLongitude());
					coord2.setDescription(ti.getShortDescription());
					points.add(coord2);
				}
				break;
				
			case MapType.FAVOURITES:
				points = new ArrayList<GpsCoordinates>();
				// Each favourite becomes one point by kind. Sights also keep their highest
				// category and their id, for the stamped icon check.
				for (Pair<Integer, Integer> p : list.getItems()) {
					GpsCoordinates coord2 = new GpsCoordinates();
					coord2.setDate("");
					if (p.first == 0) {
						Sight sight = SightDAO.getInstance(this).selectByIdAndLang(p.second, mLang);
						coord2.setTitle(sight.getName());
						coord2.setGpsLat(sight.getLatitude());
						coord2.setGpsLng(sight.getLongitude());
						coord2.setDescription(sight.getShortDescription());
						coord2.setNote(sight.getCity() + ", " + sight.getAddress());
						coord2.setGpsCategoryId(Collections.max(sight.getCategories()));
						coord2.setContentId(sight.getId());
						points.add(coord2);
					} else if (p.first == 1) {
						Tour tour = TourDAO.getInstance(this).selectByIdAndLang(p.second, mLang);
						coord2.setTitle(tour.getName());
						coord2.setGpsLat(tour.getLatitude());
						coord2.setGpsLng(tour.getLongitude());
						coord2.setDescription(tour.getShortDescription());
						coord2.setNote(tour.getCity());
						points.add(coord2);	
					} else if (p.first == 2) {
						EventInstance eInstance = EventInstanceDAO.getInstance(this)
						.selectByIdAndLang(p.second, mLang);
						Event event = EventDAO.getInstance(this).selectByPriKey(
								Integer.parseInt(eInstance.getEventId()), mLang);
						EventParams params = EventParamsDAO.getInstance(this)
						.selectByEventId(event.getEventId());

						coord2.setTitle(event.getTitle());
						coord2.setGpsLat(event.getLatitude());
						coord2.setGpsLng(event.getLongitude());
						coord2.setDescription(event.getDescription());
						coord2.setNote(params != null ? params.getCity() + ", " + params.getAddress() : "");
						coord2.setDate(getDateString(eInstance));
						points.add(coord2);
					}
				}
				break;
				
			case MapType.NATIONAL_VALUE:
				if (national_value != null) {
					GpsCoordinates coordinates2 = new GpsCoordinates();
					coordinates2.setGpsLat(national_value.getLatitude());
					coordinates2.setGpsLng(national_value.getLongitude());
					coordinates2.setTitle(national_value.getName());
					coordinates2.setDescription(national_value.getShortDescription());
					points.add(coordinates2);
				}
				break;
				
			case MapType.STORE_LIST:
				points = new ArrayList<GpsCoordinates>();
				// Each store is loaded by id, and stores with a latitude or longitude of 0 are
				// left off the map.
				for (int i = 0; i < storeIds.size(); i++) {
					GpsCoordinates coordinates = new GpsCoordinates();
					Store store = StoreDAO.getInstance(this).selectById(storeIds.get(i));
					coordinates.setTitle(store.getName());
					coordinates.setGpsLat(store.getLatitude());
					coordinates.setGpsLng(store.getLongitude());
					coordinates.setDescription(store.getName());
					coordinates.setNote(store.getCity() + ", " + store.getAddress());
					if (store.getLongitude() != 0 && store.getLatitude() != 0) {
						points.add(coordinates);
					}
				}
				break;
				
			case MapType.STAMP_LIST:
				points = new ArrayList<GpsCoordinates>();
				// Only entries of object type sight produce points; other entries are passed over.
				for (StampEntry stampEntry : stampEntries) {
					GpsCoordinates coord2 = new GpsCoordinates();
					coord2.setDate("");
					if (stampEntry.getObjectType().equals("sight")) {
						Sight sight = SightDAO.getInstance(this).selectByIdAndLang(stampEntry.getObjectId(), mLang);
						coord2.setTitle(sight.getName());
						coord2.setGpsLat(sight.getLatitude());
						coord2.setGpsLng(sight.getLongitude());
						coord2.setDescription(sight.getShortDescription());
						coord2.setNote(sight.getCity() + ", " + sight.getAddress());
						coord2.setGpsCategoryId(Collections.max(sight.getCategories()));
						coord2.setContentId(sight.getId());
						points.add(coord2);
					}

				}
				break;
		}
	}

	/**
	 * Same calendar day gives "yyyy-MM-dd HH:mm - HH:mm", where a midnight start shows the date
	 * alone and a midnight end is left off. For example, 10:00 to 12:30 gives the date followed by
	 * "10:00 - 12:30". Different days give both dates without times.
	 */
	private String getDateString(EventInstance instance) {
		// Framework version "2" stores milliseconds, the others seconds
		long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L;
		// For example, a start of 1000 is read as 1000 ms under version "2" and as 1000 s
		// otherwise.
		Date startDate = new Date(instance.getStart() * unit);
		Date endDate = new Date(instance.getEnd() * unit);

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfDateTime = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm");
		SimpleDateFormat hhMM = new SimpleDateFormat("HH:mm");

		boolean sameDate = false;
		Calendar calStart = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		calStart.setTime(startDate);
		calEnd.setTime(endDate);

		// Year, month and day are compared in the default time zone, the same zone that
		// SimpleDateFormat uses below.
		if (calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)
				&& calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH)
				&& calStart.get(Calendar.DAY_OF_MONTH) == calEnd
				.get(Calendar.DAY_OF_MONTH)) {
			sameDate = true;
		}

		String result = "";
		if (sameDate) {
			// Splits "yyyy-MM-dd HH:mm" at the space and keeps the second token, the time, with a
			// midnight time emptied.
			StringTokenizer st = new StringTokenizer(
					sdfDateTime.format(endDate), " ");
			st.nextToken();
			String endTime = st.nextToken().replace("00:00", "");

			StringTokenizer st2 = new StringTokenizer(
					sdfDateTime.format(startDate), " ");
			st2.nextToken();
			String startTime = st2.nextToken().replace("00:00", "");

			result = sdfDateTime.format(startDate).replace(" 00:00", "");
			if (endTime.length() > 0) {
				if (endTime.equals(startTime)) {
					endTime = "";
				}
				result += " - " + endTime;
			}
		} else {
			result += sdfDate.format(startDate) + " - "
			+ sdfDate.format(endDate);
		}

		return result;
	}

	/**
	 * Checks the ACCESS_FINE_LOCATION permission.
	 */
	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests the ACCESS_FINE_LOCATION permission.
	 */
	private void requestLocationPermission() {
		// Request code 231 is the one onRequestPermissionsResult matches.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 231);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since a single permission was requested. On grant, a
		// MyMyLocation is created whose callback runs the stored locationRunnable, which starts
		// one more location lookup. A denial does nothing.
		if (requestCode == 231) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new MyMyLocation(this, new Runnable() {
					@Override
					public void run() {
						locationRunnable.run();
					}
				}, null, null);
			}
		}
	}
}
