/*
 * Shows a tour's or game's schematic map image in a WebView that runs a local Leaflet page, and
 * lets the user step through the tour's stops and play each stop's audio. onCreate reads the ids
 * from the Intent, loads the tour and game through their DAOs and wires the header and navigation
 * buttons. myReload then loads the page; when it finishes, GeoWebViewClient enables the buttons
 * and opens the first or requested stop's popup. The page reads map size, points and labels back
 * through MyJavaScriptInterface, exposed as "Android". tourItemPosition is shared by left, right
 * and initMediaPlayer, and mMediaState tracks the player across playAudio, stopPlaying and the
 * MediaPlayerControl methods.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own prepared and completion listener and its own MediaPlayerControl, so
 * createMediaPlayer registers this, and the control methods forward to mMPlayer.
 */
public class SchematicMapActivity extends Activity implements
		MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,
		MediaPlayer.OnCompletionListener {

	private static final String TAG = "SchematicMapActivity";

	/**
	 * These are the Intent extra keys that onCreate reads; any int extra that is absent defaults
	 * to 0.
	 */
	public static final String EXTRA_LANG = "lang";
	public static final String EXTRA_PROJ = "proj";
	public static final String EXTRA_TOUR_ID = "tourId";
	public static final String EXTRA_GAME_ID = "game_id";
	public static final String EXTRA_TOUR_ITEM_ID = "tourItemId";
	public static final String EXTRA_TOUR_ITEM_ORDER = "tourItemOrder";

	private WebView webView;
	private ProgressBar progressBar;
	private int tourId;
	private int gameId;
	private int tourItemId;
	private int mProjectId;
	private String mLang;
	private String mAudioPath;
	private Tour tour;
	private Game game;
	private Typeface ubuntuLight;
	/**
	 * Starts empty so the navigation checks in onCreate and onPageFinished see no stops when tours
	 * are disabled or no tour is found; it is replaced by tour.getItems() only when a tour loads
	 * with tours enabled.
	 */
	private List<TourItem> items = new ArrayList<TourItem>();
	/**
	 * Holds -1 until a stop is selected, so the first right() call moves it to 0 and the first
	 * left() call wraps it to the last stop.
	 */
	int tourItemPosition = -1;
	private LinearLayout contentRoot;
	private List<GameItem> gameItems = new ArrayList<GameItem>();

	// 1 = stopped, 2 = playing, 3 = paused
	private int mMediaState = 1;
	private MediaPlayer mMPlayer = null;

	/**
	 * These values are returned unchanged to the page through getIconWidth, getIconHeight and
	 * getFontSize.
	 */
	int iconWidth = 30;
	int iconHeight = 30;
	int fontSize = 2;

	ImageView ivAudio;
	ImageView ivLeft;
	ImageView ivRight;
	ImageView ivList;
	LinearLayout llButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationContext.getInstance().setActiveActivity(this);

		// ml_leafletmap is inflated into the header's layout container and added before the
		// findViewById calls below, so those calls find the web view, progress bar and buttons
		// inside it.
		setContentView(R.layout.header);

		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

		contentRoot = (LinearLayout) this.findViewById(R.id.layout);
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.ml_leafletmap, null);
		contentRoot.addView(layout);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.leaflet_map_webview);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);

		ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		if (btnMenu != null)
			btnMenu.setVisibility(View.INVISIBLE);

		ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);

		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToFirstPage();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Must run before myReload so the "Android" bridge and both clients are in place when the
		// page starts.
		webViewSetter();

		mLang = getIntent().getStringExtra(EXTRA_LANG);
		mProjectId = getIntent().getIntExtra(EXTRA_PROJ, 0);
		tourId = getIntent().getIntExtra(EXTRA_TOUR_ID, 0);

		// The tour is loaded here whatever Conn.TOURS_ENABLED says, so tour can be non-null while
		// items stays empty; in that case the bridge methods still answer from the tour.
		tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);

		tourItemId = getIntent().getIntExtra(EXTRA_TOUR_ITEM_ID, 0);

		gameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);

		llButtons = (LinearLayout) findViewById(R.id.ll_buttons);

		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivList = (ImageView) findViewById(R.id.iv_list);
		ivAudio = (ImageView) findViewById(R.id.iv_audio);

		// Stays disabled until onPageFinished. The left, right and audio handlers check it, so no
		// marker script runs and no audio is chosen before the page has loaded and a stop is
		// selected.
		llButtons.setEnabled(false);

		if (Conn.TOURS_ENABLED) {
			tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
			if (tour != null) {
				items = tour.getItems();
			}
		}

		if (Conn.GAMES_ENABLED) {
			game = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);
			if (game != null) {
				gameItems = game.getItems();
			}
		}

		// The navigation row is shown only for a tour with stops and hidden for a game with items;
		// if there are neither, the row keeps its layout visibility.
		if (items != null && !items.isEmpty()) {
			llButtons.setVisibility(View.VISIBLE);

			ivLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (llButtons.isEnabled()) left();
				}
			});

			ivRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (llButtons.isEnabled()) right();
				}
			});

			ivList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Not gated on llButtons because it only starts the list activity and touches
					// neither the page nor tourItemPosition.
					list();
				}
			});

			ivAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (llButtons.isEnabled()) playAudio();
				}
			});

			// The audio icon starts from the first stop: it is dimmed and disabled when that stop
			// has no audio file.
			if (TextUtils.isEmpty(tour.getItems().get(0).getAudioFile())) {
				ivAudio.setAlpha(0.5f);
				ivAudio.setEnabled(false);
			} else {
				ivAudio.setAlpha(1.0f);
				ivAudio.setEnabled(true);
			}

		} else if (gameItems != null && !gameItems.isEmpty()) {
			llButtons.setVisibility(View.GONE);
		}

		myReload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the activity leaves the foreground; a paused player is not playing
		// and is left as it is.
		if ((mMPlayer != null) && mMPlayer.isPlaying()) {
			stopPlaying();
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	void webViewSetter() {
		// Clears cached resources, including those on disk, so the page and map are read again
		// instead of served from the cache.
		this.webView.clearCache(true);
		WebSettings webSettings = this.webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach the bridge as window.Android; they can call only the methods marked
		// @JavascriptInterface.
		this.webView.addJavascriptInterface(new MyJavaScriptInterface(),
				"Android");

		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setAllowContentAccess(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setGeolocationEnabled(true);

		this.webView.setWebViewClient(new GeoWebViewClient());
		this.webView.setWebChromeClient(new GeoWebChromeClient());
		this.webView.getSettings().setSupportZoom(false);
		this.webView.getSettings().setBuiltInZoomControls(false);

		this.webView.setClickable(false);
		// Returning false leaves touches to the WebView, so the map can still be panned.
		this.webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		this.webView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// Returning false lets the WebView handle keys itself.
		this.webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

	}

	/**
	 * Loads the same asset page for a tour, or for a game that has items, with the tour checked
	 * first; otherwise nothing is loaded. The load is posted through runOnUiThread because WebView
	 * must be driven on the UI thread.
	 */
	public void myReload() {

		if (tour != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/leaflet_schematic.html");
				}
			});
		} else if (game != null && game.getItems() != null
				&& !game.getItems().isEmpty()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/leaflet_schematic.html");
				}
			});
		}
	}

	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// file: URLs stay inside the map view, and any other URL is handed to an external app
			// through ACTION_VIEW. Returning true keeps the WebView from loading that URL itself.
			if (url != null && url.startsWith("file:")) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "", e);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Page loaded: the buttons become usable and the popup for the first or the requested
			// stop is opened.
			progressBar.setVisibility(View.GONE);
			// rezet gombok elerhetove tetele az oldal betoltese utan
			llButtons.setEnabled(true);

			// Default to the first tour point
			if (items != null && !items.isEmpty()) {
				right();

				// ha tour path-bol indultunk
				if (tourItemId != 0) {
					// Calls right() once for each stop ahead of the one whose id is tourItemId.
					// With ids [5, 8, 9] and tourItemId 9, the first right() gives 0, then 5 and 8
					// each advance it, giving 2, and 9 breaks. If no id matches, one right() per
					// stop wraps the position back to 0.
					Iterator<TourItem> tourItemIterator = items.iterator();
					TourItem tourItem;

					while (tourItemIterator.hasNext()) {
						tourItem = tourItemIterator.next();
						if (tourItem.getId() == tourItemId)
							break;
						else
							right();
					}
				}
			}
		}
	}

	/**
	 * Handles only geolocation prompts; every other chrome callback keeps the WebChromeClient
	 * behaviour.
	 */
	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Geolocation is granted without asking only to file: origins, the local map page. The
			// final false means the grant is not remembered.
			callback.invoke(origin, origin != null && origin.startsWith("file:"), false);
		}
	}

	/**
	 * The bridge the page scripts call; WebView runs these methods on its own thread, not the UI
	 * thread. Each method answers from tour first, then game, and falls back to 0 or "". Indexed
	 * getters read tour.getItems() or game.getItems() at the given index, so the index must be
	 * below getSize().
	 */
	public class MyJavaScriptInterface {
		private final String JS_TAG = "LeafletJavaScript";

		MyJavaScriptInterface() {
		}

		/**
		 * Decodes the whole map image just to read its width, on each call. A tour map is
		 * TOURS_DIR/<tourId>_map.jpg, for example 12_map.jpg for tour 12; a game map is the game's
		 * mapFile inside its game directory. An image that cannot be decoded gives 0.
		 */
		@JavascriptInterface
		public double getImageWidth() {

			Bitmap bmp = null;
			if (tour != null) {
				bmp = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR
						+ File.separator + tour.getId() + "_map.jpg");

			} else if (game != null) {
				bmp = BitmapFactory
						.decodeFile(ApplicationContext.getGameDir(game.getId())
								+ File.separator + game.getMapFile());
			}
			if (bmp == null) {
				Log.d(TAG, "bmp_width: 0");
				return 0;
			}
			Log.d(TAG, "bmp_width: " + bmp.getWidth());
			return bmp.getWidth();
		}

		/**
		 * Uses the same path rule and decoding as getImageWidth and returns the height, or 0.
		 */
		@JavascriptInterface
		public double getImageHeight() {

			Bitmap bmp = null;
			if (tour != null) {
				bmp = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR
						+ File.separator + tour.getId() + "_map.jpg");

			} else if (game != null) {
				bmp = BitmapFactory
						.decodeFile(ApplicationContext.getGameDir(game.getId())
								+ File.separator + game.getMapFile());
			}
			if (bmp != null) {
				Log.d(TAG, "bmp_height: " + bmp.getHeight());
				return bmp.getHeight();
			} else {
				Log.d(TAG, "bmp_height: 0");
				return 0;
			}
		}

		/**
		 * Builds the same map path that the size methods decode, so the page shows the image it
		 * measured.
		 */
		@JavascriptInterface
		public String getImagePath() {
			if (tour != null) {
				return ApplicationContext.TOURS_DIR + File.separator
						+ tour.getId() + "_map.jpg";

			} else if (game != null) {
				return ApplicationContext.getGameDir(game.getId())
						+ File.separator + game.getMapFile();
			}
			return "";
		}

		/**
		 * Returns the language resource "btn_show", the same text as getShowString.
		 */
		@JavascriptInterface
		public String getInfoButtonPath() {
			return ApplicationContext.getLangResource("btn_show");

		}

		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);

		}

		/**
		 * Tour is checked first, so if both a tour and a game are loaded the page gets 1.
		 */
		@JavascriptInterface
		public int getType() {
			// tour
			if (tour != null) {
				return 1;
			}

			if (game != null) {
				return 2;
			}

			// ezesetben semmi
			return 0;
		}

		@JavascriptInterface
		public String getGpxContent() {

			return "";

		}

		/**
		 * Gives the number of points the page draws; it counts tour.getItems(), not the items
		 * field.
		 */
		@JavascriptInterface
		public int getSize() {
			// for path

			if (tour != null) {
				return tour.getItems().size();
			}

			if (game != null) {
				return game.getItems().size();
			}

			return 0;
		}

		@JavascriptInterface
		public int getShapeType(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getShapeType();
			}

			if (game != null) {
				return game.getItems().get(index).getShapeType();
			}

			return 0;
		}

		/**
		 * Tour stops carry their own radius; every game item uses a fixed radius of 10.
		 */
		@JavascriptInterface
		public double getRadius(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getRadius();
			}

			if (game != null) {
				return 10;
			}

			return 0d;
		}

		/**
		 * A game item's X is the first component of its first coordinate; items without
		 * coordinates give 0.
		 */
		@JavascriptInterface
		public double getX(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getCenterX();
			}

			if (game != null) {
				if (game.getItems().get(index).getCoordinates() != null
						&& !game.getItems().get(index).getCoordinates()
								.isEmpty()) {
					return game.getItems().get(index).getCoordinates().get(0).first;
				}
			}

			return 0d;
		}

		/**
		 * Mirrors getX, using the second component of the first coordinate.
		 */
		@JavascriptInterface
		public double getY(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getCenterY();
			}

			if (game != null) {
				if (game.getItems().get(index).getCoordinates() != null
						&& !game.getItems().get(index).getCoordinates()
								.isEmpty()) {
					return game.getItems().get(index).getCoordinates().get(0).second;
				}
			}

			return 0d;
		}

		@JavascriptInterface
		public String getTitleAt(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getName();
			}

			if (game != null) {
				return game.getItems().get(index).getName();
			}

			return "";
		}

		@JavascriptInterface
		public String getDescAt(int index) {
			// for path
			if (tour != null) {
				return tour.getItems().get(index).getShortDescription();
			}

			if (game != null) {
				return game.getItems().get(index).getShortDescription();
			}

			return "";
		}

		/**
		 * Every marker uses the same icon, whatever the index.
		 */
		@JavascriptInterface
		public String getIconUrl(int index) {
			return "file:///android_asset/jelolo_sarga.png";
		}

		@JavascriptInterface
		public int getIconHeight() {
			return iconHeight;
		}

		@JavascriptInterface
		public int getIconWidth() {
			return iconWidth;
		}

		@JavascriptInterface
		public int getFontSize() {
			return fontSize;
		}

		@JavascriptInterface
		public String getShowString() {
			return ApplicationContext.getLangResource("btn_show");
		}

		/**
		 * Gives the same routeplanner text as getRouteButtonPath, read through the application
		 * context.
		 */
		@JavascriptInterface
		public String getRouteString() {
			return new String(ApplicationContext.getAppContext().getString(
					R.string.btn_routeplanner));
		}

		@JavascriptInterface
		public int hasNextPage(int index) {
			// Only a tour's stops have pages; a game's items have none.
			return items.isEmpty() ? 0 : 1;
		}

		/**
		 * Turns a marker index into the id of the matching entry in items and opens that stop's
		 * full content page. index must be a valid position in items. FLAG_ACTIVITY_NO_HISTORY
		 * keeps the content page off the back stack.
		 */
		@JavascriptInterface
		public void openContent(int index) {
			Log.d(TAG, "openPage " + index);

			int partId = items.get(index).getId();
			Intent intent = new Intent(SchematicMapActivity.this,
					ApplicationContext.getContentViewActivityClass());
			intent.putExtra("ContentID",
					ApplicationContext.contentItemFullPage);
			intent.putExtra("PageType", Enums.PageType.ptContent);
			intent.putExtra(ContentViewActivity.EXTRA_TOUR_ITEM_ID, partId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}

		/**
		 * Only logs the index.
		 */
		@JavascriptInterface
		public void openPage(final int index) {
			Log.d(TAG, "openPage " + index);
		}

		/**
		 * The page is always told it is online (1) and that no route is shown (0).
		 */
		@JavascriptInterface
		public int isOnline() {
			return 1;
		}

		@JavascriptInterface
		public int isRoute() {
			return 0;
		}
	}

	/**
	 * Steps back one stop with wrap-around: with 4 stops, 0 becomes -1 and then 3. It then sets
	 * the audio icon for that stop and opens its popup.
	 */
	private void left() {
		if (--tourItemPosition < 0) {
			tourItemPosition = items.size() - 1;
		}

		if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition)
				.getAudioFile())) {
			ivAudio.setAlpha(0.5f);
			ivAudio.setEnabled(false);
		} else {
			ivAudio.setAlpha(1.0f);
			ivAudio.setEnabled(true);
		}
		// The marker index is tourItemPosition, so the page's markers must follow the order of the
		// tour's items.
		webView.loadUrl("javascript:markers[" + tourItemPosition
				+ "].openPopup()");
	}

	/**
	 * Steps forward one stop with wrap-around: with 4 stops, 3 becomes 4, which equals the size,
	 * so it resets to 0; the initial -1 becomes 0.
	 */
	private void right() {
		if (++tourItemPosition == items.size()) {
			tourItemPosition = 0;
		}

		if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition)
				.getAudioFile())) {
			ivAudio.setAlpha(0.5f);
			ivAudio.setEnabled(false);
		} else {
			ivAudio.setAlpha(1.0f);
			ivAudio.setEnabled(true);
		}
		webView.loadUrl("javascript:markers[" + tourItemPosition
				+ "].openPopup()");

	}

	/**
	 * Opens the content list page for this tour, passing tourId under the "TourId" key.
	 */
	private void list() {
		Intent listIntent = new Intent(SchematicMapActivity.this,
				ApplicationContext.getContentViewActivityClass());
		listIntent.putExtra("ContentID",
				ApplicationContext.contentListPage);
		listIntent.putExtra("PageType", Enums.PageType.ptContent);
		listIntent.putExtra("TourId", tourId);

		startActivity(listIntent);
	}

	/**
	 * NEW_TASK together with CLEAR_TASK empties the current task, so the first page for mLang
	 * becomes the only screen and Back cannot return here.
	 */
	public void backToFirstPage() {
		Intent homeIntent = new Intent(this,
				ApplicationContext.getContentViewActivityClass());

		homeIntent.putExtra("ContentID", ApplicationContext
				.getFirstPageId(mLang));
		homeIntent.putExtra("PageType", Enums.PageType.ptContent);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		homeIntent.putExtra("qrcode_navigated", false);
		startActivity(homeIntent);
	}

	/**
	 * Uses mMediaState as a toggle. Stopped (1): prepare the current stop's audio and start it, or
	 * show dialog 3000 if nothing could be prepared. Playing (2): stop. Paused (3): resume.
	 */
	public void playAudio() {
		Log.d(TAG, "startPlaying");

		switch (mMediaState) {
		case 1:

			if (initMediaPlayer()) {
				mMPlayer.start();
				mMediaState = 2;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 3000 is the dialog id that onCreateDialog answers with the
						// audio-not-found message.
						showDialog(3000);
					}
				});
			}
			break;
		case 2:
			stopPlaying();
			break;
		case 3:
			mMPlayer.start();
			break;
		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 3000) {
			return new AlertDialog.Builder(this).setMessage(R.string.msg_audio_not_found)
					.setPositiveButton(R.string.btn_ok, null).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * After stop() the player must be reset and prepared again before it can start, which
	 * initMediaPlayer does through reset(). mMPlayer must already exist when this is called.
	 */
	public void stopPlaying() {
		Log.d(TAG, "stopPlaying");
		mMPlayer.stop();
		mMediaState = 1;
	}

	/**
	 * Sets the state to playing at creation; playAudio sets it again after start().
	 */
	public void createMediaPlayer() {
		mMPlayer = new MediaPlayer();

		mMPlayer.setOnPreparedListener(this);
		mMPlayer.setOnCompletionListener(this);
		mMediaState = 2;
	}

	/**
	 * Returns true when a source was prepared: first the audio file of the current stop, re-read
	 * by id and language, then mAudioPath if it names an existing file. Exceptions are logged and
	 * leave the result unchanged.
	 */
	private boolean initMediaPlayer() {
		if (mMPlayer == null) {
			createMediaPlayer();
		}
		// reset() puts the player back in the idle state, which setDataSource requires, including
		// after an earlier stop() or completion.
		mMPlayer.reset();
		boolean lIsFinish = false;

		// Needs tourItemPosition of 0 or more; onPageFinished's first right() sets that before the
		// audio button is enabled.
		TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(
				items.get(tourItemPosition).getId(), mLang);

		if (tourItem != null) {
			if (tourItem.getAudioFile() != null) {
				File audioFile = new File(tourItem.getAudioFile());

				if (audioFile.exists()) {
					try {
						mMPlayer.setDataSource(audioFile.getAbsolutePath());
						mMPlayer.prepare();
						lIsFinish = true;
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "", e);
					} catch (IllegalStateException e) {
						Log.e(TAG, "", e);
					} catch (IOException e) {
						Log.e(TAG, "", e);
					}
				}
			}
		}

		File file = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);

		try {

			if (file.exists()) {
				mMPlayer.setDataSource(mAudioPath);
				mMPlayer.prepare();
				lIsFinish = true;
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "", e);
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		return lIsFinish;
	}

	/**
	 * A finished track returns to stopped, so the next tap prepares it again through
	 * initMediaPlayer.
	 */
	public void onCompletion(MediaPlayer player) {
		Log.d(TAG, "onCompletion");
		if(mMediaState==2){
			mMediaState = 1;
		}
		
	}

	/**
	 * Only logs, because prepare() is called synchronously and playback starts straight after it
	 * returns.
	 */
	public void onPrepared(MediaPlayer player) {
		Log.d(TAG, "onPrepared");
	}

	/**
	 * The MediaPlayerControl methods below forward to mMPlayer and need it to exist; start and
	 * pause also update mMediaState.
	 */
	public void start() {
		Log.d(TAG, "media start");
		mMediaState = 2;
		mMPlayer.start();

	}

	public void pause() {
		Log.d(TAG, "media pause");
		mMediaState = 3;
		mMPlayer.pause();
	}

	public int getDuration() {
		return mMPlayer.getDuration();

	}

	public int getCurrentPosition() {
		return mMPlayer.getCurrentPosition();
	}

	public void seekTo(int i) {

		mMPlayer.seekTo(i);
	}

	public boolean isPlaying() {
		return mMPlayer.isPlaying();
	}

	/**
	 * These are fixed answers: local files need no buffering, pausing and seeking are always
	 * allowed, and the session id is reported as 0.
	 */
	public int getBufferPercentage() {
		return 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		return 0;
	}


}
