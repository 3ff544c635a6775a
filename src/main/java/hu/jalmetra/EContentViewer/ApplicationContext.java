package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.tinymission.rss.Feed;
import com.tinymission.rss.Reader;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.EventSearchPage;
import hu.jalmetra.EContentViewer.Activity.GalleryActivity;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.NativePageBase;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.Activity.SettingsActivity;
import hu.jalmetra.EContentViewer.Activity.SightSearchPage;
import hu.jalmetra.EContentViewer.Activity.SplashActivity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ProjectRSS;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Decompress;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.ProgressDialogHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Bean.RssFeed;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentOrderingDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.MetadataDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/**
 * Static methods reach the live object through the instance field set in onCreate, so any static
 * accessor that touches instance or mMetadata throws NullPointerException before onCreate and
 * initInstance have run. Subclasses can replace the hooks getDefaultAppLang, setDefaultAppLang,
 * setDefaultContentLang, preProcess, postProcess, initActivities and initSingletons, and they can
 * set the protected static flags before or after initialization.
 */
public class ApplicationContext extends MultiDexApplication {
	/**
	 * Absolute folder paths under the internal files dir. This one and the images, sights, offer
	 * images and games paths are assigned only at the end of onCreate, so they are null until
	 * then, and new File(null) throws NullPointerException.
	 */
	public static String TOURS_DIR;

	/**
	 * Filled by setTypeface from an asset font file; it stays null until that is called.
	 */
	public static Typeface typeface;

	/**
	 * Lazily cached page ids: 0 means not read yet, so a missing or zero parameter makes every
	 * call query the database again.
	 */
	public static int tourPage;

	public static int nationalValueListPage;

	public static String OFFER_IMAGES_DIR;

	public static int offerPage;
	/**
	 * Color string returned unchanged by getGalleryBackgroundColor.
	 */
	public static String GALLERY_BACKGROUND = "#000000";

	public static int MAP_ICON_WIDTH = 35;
	public static int MAP_ICON_HEIGHT = 35;
	public static int MAP_FONT_SIZE = 2;

	public static int rssItemPage;
	public static int nationalValuePage;
	public static int nationalValueListItem;
	public static int historyListPage;
	public static int restaurantPage;
	public static int esemenyekAlapRendezes;
	public static int esemenyekDinamikusListalap;
	public static int latnivalokAlapRendezes;

	public static int latnivaloDinamikusListalap;
	public static int contentListPage;
	public static int contentFullPage;
	public static int contentFullPageEvent;
	public static int contentFullPageTour;
	public static int contentFullPageSight;

	public static int contentItemFullPage;
	public static int contentListItemPage;
	public static int contentListItemPageEvent;
	public static int contentListItemPageTour;
	public static int contentListItemPageSight;

	public static int contentItemListItemPage;
	public static int gameHelpPage;
	public static int gamePage;
	public static int gameListPage;
	public static int gameListItem;
	public static int offerListPage;

	public static int offerListItem;
	public static String HIGHLIGHTED_OFFERS_CATEGORY = "98";

	public static String HIGHLIGHED_SELECTION_MODE;
	public static String EVENT_CARD_TYPE;
	public static boolean GEOFENCE_ENABLED;

	public static boolean HIGHLIGHTED_EVENTS_ON_FIRST_PAGE;
	public static boolean HIGHLIGHTED_OFFERS_ON_FIRST_PAGE;
	public static int LEAFLETMAP_TYPE;
	private static final String TAG = "ApplicationContext";
	public static String EVENT_IMAGES_DIR;

	public static String SIGHTS_DIR;

	public static int sightPage;
	public static int sightListPage;
	public static int sightListItem;
	public static int eventListPage;
	public static int eventPage;
	public static int searchPageId;
	public static int favouritePageId;
	public static int defaultOrdering;

	public static int eventPageId;
	public static int eventListPageId;
	public static int firstPageId;
	public static int toursListPage;

	public static int tourListItem;
	public static int tourItemsListPage;
	public static int organizerListPage;
	public static int touristProvidersListPage;
	public static int tourItemPage;
	public static int toDoListPage;
	public static int rssListPage;

	public static int tourItemListItem;
	public static int toDoListEventItem;
	public static int toDoListSightItem;
	public static int toDoListTourItem;

	public static Activity splashActivity;

	public static String MYAPPS_URL;
	/**
	 * Written by the instance method setPassword but read by the static getPassword, so one value
	 * is shared by the whole process.
	 */
	private static String MYAPPS_PASSWORD;

	public static String GAMES_DIR;
	public static String FILEPROVIDER;

	public void setPassword(String pw) {
		MYAPPS_PASSWORD = pw;
	}

	public void setUrl(String url) {
		MYAPPS_URL = url;
	}

	public static String getPassword() {
		return MYAPPS_PASSWORD;
	}

	public static String getUrl() {
		return MYAPPS_URL;
	}

	/**
	 * mkdir creates only the last path element, so the files dir must already exist; the boolean
	 * result of mkdir is not checked.
	 */
	public static void createEventImagesDir() {
		new File(EVENT_IMAGES_DIR).mkdir();
	}

	public static String getEventImagesDir() {
		return EVENT_IMAGES_DIR;
	}

	/**
	 * Deletes only the direct children of the folder. File.delete fails on a non-empty
	 * subdirectory, so nested folders and their contents stay, and a missing folder is silently
	 * skipped.
	 */
	public static void emptyEventImagesDir() {
		File res = new File(EVENT_IMAGES_DIR);
		if (res.exists() && res.isDirectory()) {
			for (File f : res.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * The selected event, sight, tour and game are kept mutually exclusive: each of the four
	 * setters stores its own value and clears the other three.
	 */
	private static Event selectedEvent;

	/**
	 * Set in initInstance and returned by getPageFactory; a subclass may replace it with
	 * setPageFactory.
	 */
	private PageFactory mPageFactory = null;
	public static void setSelectedEvent(Event event) {
		selectedEvent = event;
		selectedSight = null;
		selectedTour = null;
		selectedGame = null;
	}

	public static Event getSelectedEvent() {
		return selectedEvent;
	}

	public static int getEsemenyekDinamikusListalap(String lang) {
		// Reads the festival_search_page project parameter the first time a non-zero value is
		// found and caches it. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException straight to the caller.
		if (esemenyekDinamikusListalap == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"festival_search_page");
			if (projectParam != null) {
				String esemenyekDynamicListPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(esemenyekDynamicListPage))
					esemenyekDinamikusListalap = Integer
							.parseInt(esemenyekDynamicListPage);
			}
		}
		return esemenyekDinamikusListalap;
	}

	public static int getEsemenyekAlapRendezes(String lang) {
		// The default ordering is looked up for the page returned by getSightListPage, the
		// content_list parameter, and cached; a result of 0 is not kept, so it is queried again
		// next time.
		if (esemenyekAlapRendezes == 0) {
			ContentDAO contentDAO = ContentDAO.getInstance(getAppContext());
			esemenyekAlapRendezes = contentDAO.selectDefaultOrdering(
					getSightListPage(lang), lang);
		}
		return esemenyekAlapRendezes;
	}

	public static int getEventPage() {
		// Reads and caches the content_full_page_event parameter; a missing or empty value leaves
		// 0, and the next call reads again.
		if (eventPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_event");
			if (projectParam != null) {
				String eventFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(eventFullPage))
					eventPage = Integer.parseInt(eventFullPage);
			}
		}
		return eventPage;
	}

	private static Sight selectedSight;

	public static void setSelectedSight(Sight sight) {
		selectedSight = sight;
		selectedEvent = null;
		selectedTour = null;
		selectedGame = null;
	}

	public static Sight getSelectedSight() {
		return selectedSight;
	}

	public static int getLatnivalokDinamikusListalap(String lang) {
		// Asks ProjectDAO for the search page of the default project in the given language. The
		// first non-zero answer is kept for the life of the process, so later calls with another
		// language return the same id.
		if (latnivaloDinamikusListalap == 0) {

			int projectID = getDefaultProject();
			ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());

			latnivaloDinamikusListalap = projectDAO.selectSearchPage(projectID,
					lang);

		}
		return latnivaloDinamikusListalap;
	}

	public static int getSightListPage(String lang) {
		// Reads and caches the content_list parameter; getEsemenyekAlapRendezes also depends on
		// this id.
		if (sightListPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_list");
			if (projectParam != null) {
				String sightList = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(sightList))
					sightListPage = Integer.parseInt(sightList);
			}
		}
		return sightListPage;
	}

	/**
	 * Both getSightPage overloads fill the same sightPage field from content_full_page_sight, so
	 * whichever runs first caches the value for the other.
	 */
	public static int getSightPage(String lang) {
		if (sightPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_sight");
			if (projectParam != null) {
				String sightFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(sightFullPage))
					sightPage = Integer.parseInt(sightFullPage);
			}
		}
		return sightPage;
	}

	public static int getSightPage() {
		if (sightPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_sight");
			if (projectParam != null) {
				String sightFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(sightFullPage))
					sightPage = Integer.parseInt(sightFullPage);
			}
		}
		return sightPage;
	}

	public static void createSightsDir() {
		new File(SIGHTS_DIR).mkdir();
	}

	public static String getSightsDir() {
		return SIGHTS_DIR;
	}

	/**
	 * Creates the sights folder only when it is missing. The absolute path is returned even if
	 * mkdir failed, so a caller only notices when writing into it.
	 */
	public static String ensureSightsDir() {
		File dir = new File(getSightsDir());
		if (!dir.exists()) {
			createSightsDir();
		}
		return dir.getAbsolutePath();
	}

	public static void emptySightsDir() {
		File res = new File(SIGHTS_DIR);
		if (res.exists() && res.isDirectory()) {
			for (File f : res.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Finds a sight's audio file by name prefix. For id 12 the prefix is "audio_12.", which
	 * matches audio_12.mp3 but not audio_120.mp3, because the dot must follow the id directly.
	 */
	public static String getSightAudioFilePath(final int sight_id) {
		File res = new File(getSightsDir());
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("audio_" + sight_id + ".");
			}
		};
		// listFiles returns null when the folder is missing or unreadable, and that falls through
		// to the null result.
		File[] files = res.listFiles(filter);
		if (files != null && files.length > 0) {
			// When several files share the prefix, for example with different extensions, the
			// first in the order the file system lists them wins.
			return files[0].getAbsolutePath();
		}

		return null;
	}

	public static void createToursDir() {
		new File(TOURS_DIR).mkdir();
	}

	/**
	 * Creates TOURS_DIR/<id>. mkdir does not create parents, so createToursDir must have made
	 * TOURS_DIR before this is called.
	 */
	public static void addTour(int tour_id) {
		new File(TOURS_DIR + File.separator + tour_id).mkdir();
	}

	public static String getToursDir() {
		return TOURS_DIR;
	}

	public static String getTourDir(int tour_id) {
		return TOURS_DIR + File.separator + tour_id;
	}

	/**
	 * Per-tour folders are themselves directories, so File.delete removes them only when they are
	 * empty; loose files such as thumbnails are deleted.
	 */
	public static void emptyToursDir() {
		File res = new File(TOURS_DIR);
		if (res.exists() && res.isDirectory()) {
			for (File f : res.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Removes the tour folder recursively through Commons IO. Any failure, including one from
	 * deleteDirectory, is logged and swallowed, so the caller cannot tell whether the folder is
	 * gone.
	 */
	public static void deleteTour(int tour_id) {
		File favDir = new File(TOURS_DIR + File.separator + tour_id);
		File favThumb = new File(TOURS_DIR + File.separator + tour_id + ".jpg");

		try {

			FileUtils.deleteDirectory(favDir);
			// The thumbnail <id>.jpg next to the folder is removed only when
			// Conn.TOURS_DOWNLOAD_THUMBNAILS is false; otherwise it is kept.
			if (!Conn.TOURS_DOWNLOAD_THUMBNAILS) {
				favThumb.delete();
			}
		} catch (Exception e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
	}

	/**
	 * Checks only that the tour folder exists, not that its files are complete.
	 */
	public static boolean isTourExists(int tour_id) {
		File favDir = new File(TOURS_DIR + File.separator + tour_id);
		return favDir.exists();
	}

	/**
	 * The selected tour item is independent: none of the four selection setters clears it.
	 */
	private static TourItem selectedTourItem;
	private static Tour selectedTour;

	public static void setSelectedTourItem(TourItem tourItem) {
		selectedTourItem = tourItem;
	}

	public static TourItem getSelectedTourItem() {
		return selectedTourItem;
	}

	public static void setSelectedTour(Tour tour) {
		selectedTour = tour;
		selectedSight = null;
		selectedEvent = null;
		selectedGame = null;
	}

	public static Tour getSelectedTour() {
		return selectedTour;
	}

	public static int getTourPage() {
		// Reads and caches content_full_page_tour with the same 0-means-unread rule as the other
		// page getters.
		if (tourPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_tour");
			if (projectParam != null) {
				String tourFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(tourFullPage))
					tourPage = Integer.parseInt(tourFullPage);
			}
		}
		return tourPage;
	}

	public static int getNationalValueListPage(String lang) {
		// Reads and caches content_value_list_template; the lang argument is not part of the
		// lookup key, so one id serves every language.
		if (nationalValueListPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_value_list_template");
			if (projectParam != null) {
				String nationalValueListTemplate = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(nationalValueListTemplate))
					nationalValueListPage = Integer
							.parseInt(nationalValueListTemplate);
			}
		}
		return nationalValueListPage;
	}

	public static void createOfferImagesDir() {
		new File(OFFER_IMAGES_DIR).mkdir();
	}

	public static String getOfferImagesDir() {
		return OFFER_IMAGES_DIR;
	}

	public static void emptyOfferImagesDir() {
		File res = new File(OFFER_IMAGES_DIR);
		if (res.exists() && res.isDirectory()) {
			for (File f : res.listFiles()) {
				f.delete();
			}
		}
	}

	public static int getOfferPage() {
		// Reads and caches content_full_page_offer; a non-numeric value throws
		// NumberFormatException to the caller.
		if (offerPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_offer");
			if (projectParam != null) {
				String offerFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(offerFullPage))
					offerPage = Integer.parseInt(offerFullPage);
			}
		}
		return offerPage;
	}

	public static void createGamesDir() {
		new File(GAMES_DIR).mkdir();
	}

	public static void addGame(int game_id) {
		new File(GAMES_DIR + File.separator + game_id).mkdir();
	}

	public static String getGamesDir() {
		return GAMES_DIR;
	}

	public static String getGameDir(int game_id) {
		return GAMES_DIR + File.separator + game_id;
	}

	/**
	 * As with tours, per-game subfolders are deleted only if they are already empty; plain files
	 * are removed.
	 */
	public static void emptyGamesDir() {
		File res = new File(GAMES_DIR);
		if (res.exists() && res.isDirectory()) {
			for (File f : res.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Removes the game folder and then the game's saved states; both steps sit in one try, so a
	 * failure in the folder removal skips the state clean-up and is only logged.
	 */
	public static void deleteGame(int game_id) {
		File favDir = new File(GAMES_DIR + File.separator + game_id);

		try {

			FileUtils.deleteDirectory(favDir);

			// Loads every saved GameState from Prefs, removes those that GameUtil reports for this
			// game, and saves the rest back; removeAll matches entries with GameState.equals.
			List<GameState> gameStates = Prefs
					.getGameStates(getAppContext());
			gameStates.removeAll(GameUtil.getInstance().getStatesOfGame(game_id));
			Prefs.saveGameStates(getAppContext(), gameStates);

		} catch (Exception e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
	}

	/**
	 * True when the game's folder exists, whatever it contains.
	 */
	public static boolean isGameExists(int game_id) {
		File favDir = new File(GAMES_DIR + File.separator + game_id);
		return favDir.exists();
	}

	private static Game selectedGame;
	/**
	 * Level of the current game; setSelectedGame does not reset it, so callers set it separately.
	 */
	private static int selectedGameLevel;

	public static void setSelectedGameLevel(int id) {
		selectedGameLevel = id;
	}

	public static int getSelectedGameLevel() {
		return selectedGameLevel;
	}

	public static void setSelectedGame(Game game) {
		selectedGame = game;
		selectedTour = null;
		selectedSight = null;
		selectedEvent = null;
	}

	public static Game getSelectedGame() {
		return selectedGame;
	}

	/**
	 * Replaceable activity and page classes. Every matching getter falls back to the built-in
	 * class while its field is null, and initActivities writes the resolved splash, settings and
	 * content-view classes back into their fields.
	 */
	private static Class<?> splashActivityClass;
	private static Class<?> settingsActivityClass;
	private static Class<?> contentViewActivityClass;
	private static Class<?> leafletMapActivityClass;
	private static Class<?> schematicMapActivityClass;
	private static Class<?> galleryActivityClass;
	private static Class<? extends NativePageBase> sightSearchPageClass;
	private static Class<? extends NativePageBase> eventSearchPageClass;

	/**
	 * Set in initInstance from ContentParser.getInstance once initSingletons has created that
	 * singleton.
	 */
	private static ContentParser mContentParser;

	/**
	 * Compares the page with the two dynamic list pages in turn. A match with the search page from
	 * getLatnivalokDinamikusListalap yields -3 through getLatnivalokAlapRendezes, a match with the
	 * festival_search_page id yields the cached value of getEsemenyekAlapRendezes, and any other
	 * page yields 0. Both lookups give 0 when nothing is configured, so a contentPage of 0 then
	 * takes the first branch.
	 */
	public static int getAlapRendezes(int contentPage, String lang) {
		int order = 0;
		if (contentPage == getLatnivalokDinamikusListalap(lang)) {
			order = getLatnivalokAlapRendezes(lang);
		} else if (contentPage == getEsemenyekDinamikusListalap(lang)) {
			order = getEsemenyekAlapRendezes(lang);
		} else {
			order = 0;
		}

		return order;
	}

	public static int getFirstPageId(String lang) {
		if (firstPageId == 0) {
			int projectID = getDefaultProject();
			ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
			// An empty lang falls back to getAppLang before the project row is read; the start
			// page from the first call is cached and later languages do not change it.
			lang = Toolkit.isNullOrEmpty(lang) ? getAppLang() : lang;
			firstPageId = projectDAO.selectByPriKey(projectID, lang)
					.getStart_page();
		}
		return firstPageId;
	}

	public static int getEventListPageId(String lang) {
		// Caches the event list page of the default project in the first language asked for.
		if (eventListPageId == 0) {
			int projectID = getDefaultProject();
			ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
			eventListPageId = projectDAO.selectByPriKey(projectID, lang)
					.getEvent_list_page();
		}
		return eventListPageId;
	}

	/**
	 * Not cached: each call reads the default project's row by id, so it follows a change of the
	 * default project at once.
	 */
	public static int getEventPageId(String lang) {
		ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
		return projectDAO.selectById(getDefaultProject()).getEvent_page();
	}

	public static int getEventPageId() {
		ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
		return projectDAO.selectById(getDefaultProject()).getEvent_page();
	}

	public static int getFavouritePageId(String lang) {

		// Favourites page id of the default project, cached after the first non-zero read.
		if (favouritePageId == 0) {
			int projectID = getDefaultProject();
			ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
			favouritePageId = projectDAO.selectByPriKey(projectID, lang)
					.getFavorite_page();
		}

		return favouritePageId;
	}

	public static int getSearchPageId(String lang) {

		// Search page id of the default project, cached after the first non-zero read in whatever
		// language came first.
		if (searchPageId == 0) {
			int projectID = getDefaultProject();
			ProjectDAO projectDAO = ProjectDAO.getInstance(getAppContext());
			searchPageId = projectDAO.selectByPriKey(projectID, lang)
					.getSearch_page();
		}

		return searchPageId;
	}

	/**
	 * Returns the constant -3 for every language, the same value getLatnivalokAlapRendezes
	 * returns.
	 */
	public static int getDefaultOrdering(String lang) {

		return -3;

	}

	public static int getLatnivalokAlapRendezes(String lang) {
		return -3;
	}

	/**
	 * Chooses the root for downloaded application data from the external storage state, logging
	 * the state it saw. Any exception here, for example from StatFs on a path that does not exist,
	 * reaches getAppPath, which then returns an empty string.
	 */
	private String getApplicationFilesDir() {
		String storageState = Environment.getExternalStorageState();
		String appFilesDir = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		Log.d(TAG, "***** MEDIA: " + storageState);
		// Mounted external storage wins: the application's external files dir is used.
		if (storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			appFilesDir = getApplicationContext().getExternalFilesDir(null)
					.getAbsolutePath();
		} else if (storageState.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
			StatFs extStorage = new StatFs("/mnt/emmc");
			long storageCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? extStorage
					.getBlockCountLong() : (long) extStorage.getBlockCount();
			if (storageCount > 0) {
				appFilesDir = getApplicationContext()
						.getFilesDir()
						.getAbsolutePath()
						.replace("/data/data", "/mnt/emmc/Android/data");
			}
		}
		return appFilesDir;
	}

	/**
	 * Full content update. Assets are copied, the live database may be parked, the downloaded
	 * archive is unpacked and processed, and on success the install, version, up-to-date, valid
	 * and ready flags are written. Returns whether the new data lists at least one project.
	 */
	public boolean downloadApplicationData(boolean publicContent)
			throws Exception {

		// Asset files go into getAppPath first, before any database work starts.
		Toolkit.copyAssets(getAppContext(), getAppPath());

		// With public content the live database file is renamed to its backup, so the unpacked
		// archive can take its place.
		if (publicContent) {
			preProcess();
		}

		// GET PROJECT DATA (DOWNLOAD + UNZIP)
		ArrayList<Integer> projectIdsDownloaded;
		try {
			// Conn.downloadApplicationFW3 supplies the archive path, and processApplicationData
			// unpacks it and sets the default project.
			projectIdsDownloaded = processApplicationData(Conn
					.downloadApplicationFW3());
		} catch (Exception e) {
			// On failure with public content, the Database.db left by the attempt is deleted and
			// the backup renamed back, so the previous database is in place before the exception
			// is rethrown.
			if (publicContent) {
				new File(getDatabasePath("Database.db").getAbsolutePath()).delete();
				DatabaseHandler.renameDBFileFromBack();
			}
			throw e;
		}

		// postProcess moves the new content into the restored database; without public content the
		// unpacked database simply stays.
		if (publicContent) {
			postProcess();
		}

		// These flags are written only after processing succeeded: Application.Installed becomes
		// true, the app version is recorded, and the database is marked up to date and valid.
		setFirstRun(false);

		setLastUpdateInfo();
		setDatabaseUpToDate(true);

		DatabaseHandler.getInstance(getAppContext()).setValid(true);
		DatabaseHandler.getInstance(getAppContext()).setVersion(11);

		setReady(true);

		// True when the unpacked data contains at least one grouped project id.
		return projectIdsDownloaded.size() != 0;
	}

	/**
	 * Hook run before unpacking for public content; this base version only parks the current
	 * database file as a backup.
	 */
	protected void preProcess() {

		DatabaseHandler.renameDBFileToBack();

	}

	/**
	 * Reads every content-related table from the freshly unpacked database into memory, then
	 * restores the backup taken in preProcess and writes those rows into it. Tables not listed
	 * here, such as favourites, event instances and downloaded files, keep what the restored file
	 * held.
	 */
	protected void postProcess() {

		// get allContent
		ArrayList<Content> allcontent = ContentDAO.getInstance(this)
				.selectAll();
		// get allContentMeta
		ArrayList<ContentMeta> allcontentmeta = ContentMetaDAO
				.getInstance(this).selectAll();
		// get allContentOrdering
		ArrayList<ContentOrdering> allcontentordering = ContentOrderingDAO
				.getInstance(this).selectAll();
		// get allContentToContent
		ArrayList<ContentToContent> allcontenttocontent = ContentToContentDAO
				.getInstance(this).selectAll();
		// get allFile
		ArrayList<Files> allfiles = FileDAO.getInstance(this).selectAllFile();

		// get allGpsCategories
		ArrayList<GpsCategories> allgpscategories = GpsCategoriesDAO
				.getInstance(this).selectAll();
		// get allGpsCoordinates
		ArrayList<GpsCoordinates> allgpscoordinates = GpsCoordinatesDAO
				.getInstance(this).selectAll();
		// get allmetadata
		ArrayList<Metadata> allmetadata = MetadataDAO.getInstance(this)
				.selectAllMetadata();
		// get allProject
		ArrayList<Project> allproject = ProjectDAO.getInstance(this)
				.selectAll();
		// get allProjectParam
		ArrayList<ProjectParam> allprojectparam = ProjectParamDAO.getInstance(
				this).selectAll();

		// get allPageParam
		ArrayList<PageParam> allpageparam = PageParamDAO.getInstance(this)
				.selectAll();
		// get allWalkItem
		ArrayList<WalkItem> allwalkitem = WalkItemDAO.getInstance(this)
				.selectAll();

		// Deletes the unpacked database and renames the backup back; from here the new rows exist
		// only in the lists read above until the inserts finish.
		new File(getDatabasePath("Database.db").getAbsolutePath()).delete();

		DatabaseHandler.renameDBFileFromBack();

		// Only the content-to-content links are wiped before inserting. The other tables get
		// insertAll on top of their restored rows, so how an existing row is handled depends on
		// each DAO's insertAll.
		ContentToContentDAO.getInstance(this).deleteAll();

		ContentDAO.getInstance(this).insertAll(allcontent);
		ContentMetaDAO.getInstance(this).insertAll(allcontentmeta);
		ContentOrderingDAO.getInstance(this).insertAll(allcontentordering);
		ContentToContentDAO.getInstance(this).insertAll(allcontenttocontent);
		FileDAO.getInstance(this).insertAll(allfiles);
		GpsCategoriesDAO.getInstance(this).insertAll(allgpscategories);
		GpsCoordinatesDAO.getInstance(this).insertAll(allgpscoordinates);
		MetadataDAO.getInstance(this).insertAll(allmetadata);
		ProjectDAO.getInstance(this).insertAll(allproject);
		ProjectParamDAO.getInstance(this).insertAll(allprojectparam);
		PageParamDAO.getInstance(this).insertAll(allpageparam);
		WalkItemDAO.getInstance(this).insertAll(allwalkitem);

	}

	private static ArrayList<Metadata> metaDataList;

	/**
	 * Reads and logs every metadata row.
	 */
	private static ArrayList<Metadata> getAllMetaData() {
		ArrayList<Metadata> metaData = MetadataDAO.getInstance(
				getAppContext()).selectAllMetadata();

		Log.d(ApplicationContext.TAG, Arrays.toString(metaData.toArray()));
		return metaData;
	}

	/**
	 * Writes rows one by one with insertOrUpdate; a row that throws is logged and skipped, so the
	 * remaining rows are still restored.
	 */
	private static void putBackAllMetaData(ArrayList<Metadata> metaData) {
		for (int i = 0; i < metaData.size(); i++) {
			try {
				MetadataDAO.getInstance(getAppContext()).insertOrUpdate(
						metaData.get(i));
				Log.d(ApplicationContext.TAG, "sikeres visszamasolas: "
						+ metaData.get(i).toString());
			} catch (Exception e) {
				Log.e(ApplicationContext.TAG, "", e);
				Log.d(ApplicationContext.TAG, "sikertelen visszamasolas");
			}

		}
	}

	private static ArrayList<EventInstance> myEventList;

	/**
	 * Event instances marked as the user's own for the default project.
	 */
	private static ArrayList<EventInstance> getAllMyEvents() {

		return EventInstanceDAO.getInstance(getAppContext())
				.getAllMyEvents(getDefaultProject());
	}

	/**
	 * Marks each saved event instance as selected again by its id; a false result is simply not
	 * logged and the loop moves on.
	 */
	private static void putBackAllMyEvents(ArrayList<EventInstance> list) {
		for (int i = 0; i < list.size(); i++) {
			EventInstance tmp = list.get(i);

			if (EventInstanceDAO.getInstance(getAppContext()).setSelected(
					tmp.getEventInstanceId())) {
				Log.d(TAG, "sikeresen visszamasolt eventinstance");
			}

		}

	}

	private static ArrayList<DownloadedFile> downloadedFileList;

	/**
	 * Returns an empty list when the downloaded-file table does not exist, so callers can iterate
	 * without a check.
	 */
	private static ArrayList<DownloadedFile> getAllDownloadedFiles() {

		ArrayList<DownloadedFile> list = new ArrayList<DownloadedFile>();

		if (DownloadedFileDAO.getInstance(getAppContext()).checkIfTableExist()) {
			list = DownloadedFileDAO.getInstance(getAppContext()).selectAll();
		}
		return list;
	}

	/**
	 * No per-row catch here: an exception from insertOrUpdate ends the loop and reaches the
	 * caller.
	 */
	private static void putBackAllDownloadedFiles(
			ArrayList<DownloadedFile> list) {
		for (int i = 0; i < list.size(); i++) {
			DownloadedFile tmp = list.get(i);

			DownloadedFileDAO.getInstance(getAppContext()).insertOrUpdate(tmp);

		}
	}

	private static ArrayList<Favourite> favList;

	/**
	 * Reads and logs every favourite row.
	 */
	private static ArrayList<Favourite> getAllFav() {
		ArrayList<Favourite> favList = FavouriteDAO.getInstance(
				getAppContext()).selectAll();

		Log.d(ApplicationContext.TAG, Arrays.toString(favList.toArray()));
		return favList;
	}

	/**
	 * Same per-row pattern as the metadata restore: failures are logged and the loop continues.
	 */
	private static void putBackAllFav(ArrayList<Favourite> favList) {
		for (int i = 0; i < favList.size(); i++) {
			try {
				FavouriteDAO.getInstance(getAppContext()).insertOrUpdate(
						favList.get(i));
				Log.d(ApplicationContext.TAG, "sikeres visszamasolas: "
						+ favList.get(i).toString());
			} catch (Exception e) {
				Log.e(ApplicationContext.TAG, "", e);
				Log.d(ApplicationContext.TAG, "sikertelen visszamasolas");
			}

		}
	}

	/**
	 * Unpacks the downloaded archive into getAppPath, with its database entry replacing
	 * Database.db, rewrites stored file paths, picks and stores the default project, and records
	 * that project's publish date. Returns the grouped project ids of the new data.
	 */
	protected static ArrayList<Integer> processApplicationData(
			String archivePath) throws Exceptions.ApplicationException {
		ArrayList<Integer> projectIDs = new ArrayList<Integer>();

		try {
			// The open database is closed first, because the archive's database.sqlite entry is
			// written onto the path of Database.db.
			DatabaseHandler.getInstance(getAppContext()).getDb().close();

			// Every unpacked entry lands below the application data root plus a separator.
			final String root = new String(getAppPath() + File.separator);

			final Decompress setup = new Decompress(archivePath, root, true);
			// Routes the archive entry database.sqlite to the Database.db path instead of the
			// extraction root.
			setup.addexception("database.sqlite",
					getAppContext().getDatabasePath("Database.db")
							.getAbsolutePath());
			// getRoot is read before doWork; when its text is numeric it names the project to make
			// default.
			String returnProjects = setup.getRoot();

			// Progress text is step 2 of the total from getUpdateMaxSteps(true).
			Conn.sendMessage(getLangResource("msg_process_sights")
					+ " 2/" + getUpdateMaxSteps(true));
			setup.doWork();

			FileDAO.getInstance(getAppContext()).count();

			ContentDAO.getInstance(getAppContext()).count();

			// The spinner stays on while paths are rewritten and project ids read, and is switched
			// off after the try block.
			ProgressDialogHandler.setSpin(true);

			// replacePath runs on the file and content tables after unpacking, once their rows
			// come from the new database.
			FileDAO.getInstance(getAppContext()).replacePath();
			ContentDAO.getInstance(getAppContext()).replacePath();

			projectIDs = ProjectDAO.getInstance(getAppContext())
					.getProjectIdsGrouped();

			// GET DEF.PROJECT -> SAVE METADATA
			int definedProject;
			// Picks the default project: the number from getRoot if it parses, otherwise the first
			// grouped id. With getRoot "12" the project is 12; with "abc" or an empty value it is
			// projectIDs.get(0), which throws IndexOutOfBoundsException when no project exists and
			// is then wrapped below.
			if (!Toolkit.isNullOrEmpty(returnProjects)) {
				try {
					definedProject = Integer.parseInt(returnProjects);
				} catch (NumberFormatException e) {

					definedProject = projectIDs.get(0);
				}
			} else {
				definedProject = projectIDs.get(0);
			}

			// This marks the default in the project table through ProjectDAO; the AppDefProject
			// metadata read by getDefaultProject is not written here.
			ProjectDAO.getInstance(getAppContext()).setDefaultProject(
					definedProject);

			// The chosen project's publish date becomes Application.LastUpdate, the value
			// getApplicationLastUpdate returns.
			Project proj = ProjectDAO.getInstance(getAppContext()).selectById(
					definedProject);
			setApplicationLastUpdate(proj.getPublish_date());

		} catch (Exception e) {
			// Every failure, including a failed unpack, is logged and rethrown as
			// ApplicationException, which downloadApplicationData catches to restore the backup.
			Log.e(ApplicationContext.TAG, "", e);
			throw new Exceptions.ApplicationException("Exception", e);
		}

		ProgressDialogHandler.setSpin(false);

		return projectIDs;

	}

	/**
	 * Lists the entries of the preinstall asset folder and maps each name to a path under
	 * getApplicationFilesDir; nothing is copied here. With usePreinstallPackage false the list is
	 * empty, and an IOException while listing is logged and returns what was collected.
	 */
	public ArrayList<String> checkPreinstallPackage() {
		ArrayList<String> downloaded = new ArrayList<String>();

		if (usePreinstallPackage == false)
			return downloaded;

		try {
			String[] apks = this.getAssets().list("preinstall");
			if (apks != null && apks.length > 0)
				for (String s : apks)
					downloaded.add(Path.combine(getApplicationFilesDir(), s));
		} catch (IOException e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
		return downloaded;

	}

	/**
	 * Runs the task on Wi-Fi (1); on mobile data (2) it asks first unless mobile data is allowed;
	 * offline it shows the "internet needed" dialog. On an Activity the task runs on the UI thread, otherwise on the caller's
	 * thread.
	 */
	public static void doWithCheckNetDialog(final Context ctx,
											final Runnable task) {
		// Applies the stored language to the application resources first, so the dialogs below are
		// built with the matching strings.
		updateLanguage();
		int stat = Conn.isOnline();

		if (stat == 1) {
			if (ctx instanceof Activity) {
				((Activity) ctx).runOnUiThread(task);
			} else {
				task.run();
			}
		} else if (stat == 2) {
			// Confirmation for the mobile-data case; it is built on every call in this state, even
			// when earlier consent means it will not be shown.
			final AlertDialog alert = new AlertDialog.Builder(ctx,
					R.style.MyAlertDialogStyle)
					.setTitle(R.string.app_name)
					.setMessage(R.string.msg_confirm_3g)
					.setPositiveButton(R.string.btn_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									setUseMobileData(true);

								}
							}).setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNeutralButton(R.string.btn_settings_wifi,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).setCancelable(false).create();

			// The button listeners are replaced once the dialog is shown. A View click listener on
			// the button keeps the dialog open after a click, so Yes can re-check the connection
			// and the settings button can open settings while the dialog stays up; the builder
			// listeners for these two buttons no longer run.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Button p = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Yes re-checks: if still connected in either mode the dialog closes,
							// mobile-data consent is stored in metadata and the task runs; with no
							// connection the dialog just stays.
							int stat = Conn.isOnline();
							if (stat == 1 || stat == 2) {
								alert.dismiss();
								setUseMobileData(true);

								if (ctx instanceof Activity) {
									((Activity) ctx).runOnUiThread(task);
								} else {
									task.run();
								}

							}

						}
					});

					// Opens Wi-Fi settings while this dialog stays open, so the user can come back
					// and press Yes.
					p = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							ctx.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));

						}
					});
				}
			});

			// With consent stored earlier, the task runs without showing the dialog built above.
			if (isUseMobileData()) {

				if (ctx instanceof Activity) {
					((Activity) ctx).runOnUiThread(task);
				} else {
					task.run();
				}
			} else {

				alert.show();
			}
		} else {
			// Offline dialog; unlike the mobile-data one it uses the default dialog theme.
			final AlertDialog alert = new AlertDialog.Builder(ctx)
					.setTitle(R.string.app_name)
					.setMessage(R.string.msg_internet_need)
					.setPositiveButton(R.string.btn_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
								}
							})
					.setNegativeButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							})
					.setNeutralButton(R.string.btn_settings_internet,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).setCancelable(false).create();
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Button p = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Retry runs the task once any connection is back, without storing
							// mobile-data consent; otherwise the dialog stays.
							int stat = Conn.isOnline();
							if (stat == 1 || stat == 2) {
								alert.dismiss();

								if (ctx instanceof Activity) {
									((Activity) ctx).runOnUiThread(task);
								} else {
									task.run();
								}
							}

						}
					});

					// Opens the general wireless settings, not the Wi-Fi screen, and leaves the
					// dialog open.
					p = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							ctx.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));

						}
					});
				}
			});
			alert.show();
		}

	}

	/**
	 * Same check with no cancel or success callbacks.
	 */
	public static <PT, PRT, RT> void doWithCheckNetDialog(final Context ctx,
														  final AsyncTask<PT, PRT, RT> task, final PT[] params) {
		doWithCheckNetDialog(ctx, task, params, null, null);

	}

	/**
	 * The AsyncTask is started with execute, and Android allows one execute per AsyncTask
	 * instance, so callers must pass a fresh task for each call. doAfterCancel runs when the user
	 * presses Close in either dialog.
	 */
	public static <PT, PRT, RT> void doWithCheckNetDialog(final Context ctx,
														  final AsyncTask<PT, PRT, RT> task, final PT[] params,
														  final Callable<Void> doAfterCancel, final Callable<Void> doAfterSuccess) {
		updateLanguage();

		// Status 1 executes right away, status 2 may ask for mobile-data consent first, and any
		// other value shows the offline dialog.
		int stat = Conn.isOnline();

		if (stat == 1) {
			task.execute(params);
		} else if (stat == 2) {
			final AlertDialog alert = new AlertDialog.Builder(ctx,R.style.MyAlertDialogStyle)
					.setMessage(R.string.msg_confirm_3g)
					.setPositiveButton(R.string.btn_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									setUseMobileData(true);

								}
							})
					.setNegativeButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// Close dismisses the dialog and then runs the cancel
									// callback; an exception from the callback is only logged.
									dialog.dismiss();

									// user cancel function
									if (doAfterCancel != null)
										try {
											doAfterCancel.call();
										} catch (Exception e) {
											Log.e(ApplicationContext.TAG, "", e);
										}
								}
							})
					.setNeutralButton(R.string.btn_settings_wifi,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).setCancelable(false).create();

			// As in the Runnable overload, the shown dialog gets View listeners so it stays open
			// until the code dismisses it.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Button p = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Yes re-checks the connection, stores consent and executes the task
							// only when one is present.
							int stat = Conn.isOnline();
							if (stat == 1 || stat == 2) {
								alert.dismiss();
								setUseMobileData(true);

								task.execute(params);

							}

						}
					});

					p = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Here the settings button dismisses the dialog before opening Wi-Fi
							// settings, so the task is not started when the user returns.
							alert.dismiss();
							ctx.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));

						}
					});

				}
			});

			// With consent stored, execution starts without the dialog.
			if (isUseMobileData()) {
				task.execute(params);
			} else {

				alert.show();
			}
		} else {
			// Offline dialog for the AsyncTask overload, themed like the mobile-data one.
			final AlertDialog alert = new AlertDialog.Builder(ctx,R.style.MyAlertDialogStyle)
					.setMessage(R.string.msg_internet_need)
					.setPositiveButton(R.string.btn_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							})
					.setNegativeButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

									// user cancel function
									if (doAfterCancel != null)
										try {
											doAfterCancel.call();
										} catch (Exception e) {
											Log.e(ApplicationContext.TAG, "", e);
										}
								}
							})
					.setNeutralButton(R.string.btn_settings_internet,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).setCancelable(false).create();
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Button p = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Retry closes this dialog and runs the whole check again, so a
							// connection found now can still lead to the mobile-data question, and
							// a failed check builds a fresh offline dialog.
							alert.dismiss();

							// repeat connection check with dialog

							doWithCheckNetDialog(ctx, task, params,
									doAfterCancel, doAfterSuccess);

						}
					});

					p = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
					p.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							ctx.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));

						}
					});

				}
			});
			alert.show();

		}
	}

	/**
	 * Starts the task in either connected mode without any confirmation; offline it only shows a
	 * long toast and the task is not executed.
	 */
	public static <PT, PRT, RT> void doWithNetOnly(final Context ctx,
												   final AsyncTask<PT, PRT, RT> task, final PT[] params) {
		int stat = Conn.isOnline();
		if (stat == 1) {
			task.execute(params);

		} else if (stat == 2) {
			task.execute(params);
		} else {

			Toast.makeText(ctx, R.string.msg_internet_need, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Uses the standard internet-needed text as the offline message.
	 */
	public static void doWithNetOnly(final Context ctx, final Runnable runnable) {
		doWithNetOnly(ctx, runnable, ctx.getString(R.string.msg_internet_need));
	}

	/**
	 * Any non-zero status counts as online, and the runnable then runs on a new background thread,
	 * so it must not touch views directly.
	 */
	public static void doWithNetOnly(final Context ctx, final Runnable runnable, String msg) {
		if (Conn.isOnline() != 0) {

			new Thread(runnable).start();
		} else {
			// Offline: a custom untitled dialog with a message, a settings button and a cancel
			// button.
			final Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_internet_needed);

			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
			// A null or empty message keeps the text that the dialog_internet_needed layout
			// provides.
			if(!Toolkit.isNullOrEmpty(msg)) {
				tvMessage.setText(msg);
			}

			Button btnSettings = (Button) dialog.findViewById(R.id.btn_settings);
			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ctx.startActivity(new Intent(
							Settings.ACTION_WIFI_SETTINGS));

				}
			});

			// The dialog window is stretched to full width and wraps its content in height.
			Window window = dialog.getWindow();
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}

			dialog.show();

		}
	}

	/**
	 * Set in onCreate; every static accessor that needs the application reaches it through this
	 * field.
	 */
	private static ApplicationContext instance;
	public static SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<ArrayList<Integer>>();

	/**
	 * Runs initInstance only when onCreate has already stored the instance and an earlier
	 * initialization did not complete. Exceptions reach the caller here, whereas onCreate only
	 * logs them.
	 */
	public static void initialize() throws Exception {
		if (instance != null && !instance.initialized)
			instance.initInstance();
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	/**
	 * Throws NullPointerException if called before onCreate has stored the instance.
	 */
	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * 0 until processApplicationData or the preference migration stores a value.
	 */
	public static long getApplicationLastUpdate() {
		return mMetadata.getLong("Application.LastUpdate", 0);
	}

	/**
	 * Starts from getDefaultAppLang, which a subclass can override, and reads AppLang with that as
	 * the fallback. If the value read is empty, the device locale's language is used instead.
	 */
	public static String getAppLang() {

		String appLang = instance.getDefaultAppLang();

		String value = mMetadata.getString(
				"AppLang", appLang);
		appLang = Toolkit.isNullOrEmpty(value) ? getAppContext()
				.getResources().getConfiguration().locale.getLanguage()
				: value;

		return appLang;
	}

	/**
	 * Fallback app language, also used by getLangResource when Prefs holds no language.
	 */
	public String getDefaultAppLang() {
		return "hu";
	}

	/**
	 * Overridable hook; this base version returns the same fixed code as getDefaultAppLang
	 * whatever is passed.
	 */
	public String getFirstAppLang(String lang) {
		return "hu";
	}

	/**
	 * Wraps getApplicationFilesDir so that any failure there gives an empty string instead of an
	 * exception.
	 */
	public static String getAppPath() {
		try {
			return instance.getApplicationFilesDir();
		} catch (Exception e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
		return "";
	}

	/**
	 * Defaults to false when the setting was never stored.
	 */
	public static boolean getAutoRemoveOldEvents() {
		return mMetadata.getBoolean("AutoRemoveOldEvents",
				false);
	}

	/**
	 * Defaults to true when the setting was never stored.
	 */
	public static boolean getAutoUpdateCheck() {
		return mMetadata.getBoolean("AutoUpdateCheck", true);
	}

	/**
	 * Builds language code to display name from the supported-language switches. Each code takes a
	 * fixed position in the R.array.lang resource, hu at 0 through sk at 13, so that array must
	 * keep this order and hold at least 14 entries for an enabled language not to throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Hashtable<String, String> getAvailableAppLang() {
		Context context = ApplicationContext.getAppContext();
		Hashtable<String, String> langs = new Hashtable<String, String>();
		if (isSupportedapplangHu())
			langs.put("hu", context.getResources().getStringArray(
					R.array.lang)[0]);
		if (isSupportedapplangEn())
			langs.put("en", context.getResources().getStringArray(
					R.array.lang)[1]);
		if (isSupportedapplangDe())
			langs.put("de", context.getResources().getStringArray(
					R.array.lang)[2]);
		if (isSupportedapplangEs())
			langs.put("es", context.getResources().getStringArray(
					R.array.lang)[3]);
		if (isSupportedapplangFr())
			langs.put("fr", context.getResources().getStringArray(
					R.array.lang)[4]);
		if (isSupportedapplangRu())
			langs.put("ru", context.getResources().getStringArray(
					R.array.lang)[5]);
		if (isSupportedapplangRo())
			langs.put("ro", context.getResources().getStringArray(
					R.array.lang)[6]);
		if (isSupportedapplangSr())
			langs.put("sr", context.getResources().getStringArray(
					R.array.lang)[7]);
		if (isSupportedapplangUk())
			langs.put("uk", context.getResources().getStringArray(
					R.array.lang)[8]);

		if (isSupportedapplangNl())
			langs.put("nl", context.getResources().getStringArray(
					R.array.lang)[9]);
		if (isSupportedapplangIt())
			langs.put("it", context.getResources().getStringArray(
					R.array.lang)[10]);
		if (isSupportedapplangPl())
			langs.put("pl", context.getResources().getStringArray(
					R.array.lang)[11]);

		if (isSupportedapplangHr())
			langs.put("hr", context.getResources().getStringArray(
					R.array.lang)[12]);

		if (isSupportedapplangSk())
			langs.put("sk", context.getResources().getStringArray(
					R.array.lang)[13]);

		return langs;
	}

	/**
	 * Same construction for content languages, indexing R.array.content_lang in the same fixed
	 * order.
	 */
	public static Hashtable<String, String> getAvailableContentLang() {
		Context context = ApplicationContext.getAppContext();
		Hashtable<String, String> langs = new Hashtable<String, String>();
		if (isSupportedcontentlangHu())
			langs.put("hu", context.getResources().getStringArray(
					R.array.content_lang)[0]);
		if (isSupportedcontentlangEn())
			langs.put("en", context.getResources().getStringArray(
					R.array.content_lang)[1]);
		if (isSupportedcontentlangDe())
			langs.put("de", context.getResources().getStringArray(
					R.array.content_lang)[2]);

		if (isSupportedcontentlangEs())
			langs.put("es", context.getResources().getStringArray(
					R.array.content_lang)[3]);

		if (isSupportedcontentlangFr())
			langs.put("fr", context.getResources().getStringArray(
					R.array.content_lang)[4]);
		if (isSupportedcontentlangRu())
			langs.put("ru", context.getResources().getStringArray(
					R.array.content_lang)[5]);
		if (isSupportedcontentlangRo())
			langs.put("ro", context.getResources().getStringArray(
					R.array.content_lang)[6]);
		if (isSupportedcontentlangSr())
			langs.put("sr", context.getResources().getStringArray(
					R.array.content_lang)[7]);
		if (isSupportedcontentlangUk())
			langs.put("uk", context.getResources().getStringArray(
					R.array.content_lang)[8]);

		if (isSupportedcontentlangNl())
			langs.put("nl", context.getResources().getStringArray(
					R.array.content_lang)[9]);
		if (isSupportedcontentlangIt())
			langs.put("it", context.getResources().getStringArray(
					R.array.content_lang)[10]);

		// Reads the Polish flag directly from the instance rather than through a getter; the
		// effect is the same as the other checks.
		if (instance.SupportedContentLang_pl)
			langs.put("pl", context.getResources().getStringArray(
					R.array.content_lang)[11]);

		if (isSupportedcontentlangHr())
			langs.put("hr", context.getResources().getStringArray(
					R.array.content_lang)[12]);

		if (isSupportedcontentlangSk())
			langs.put("sk", context.getResources().getStringArray(
					R.array.content_lang)[13]);

		return langs;
	}

	public static ContentParser getContentParser() {
		return mContentParser;
	}

	/**
	 * Each class getter returns the configured class or, while none is set, the built-in default.
	 */
	public static Class<?> getContentViewActivityClass() {
		return contentViewActivityClass != null ? contentViewActivityClass
				: ContentViewActivity.class;
	}

	public static Class<?> getLeafletMapActivityClass() {
		return leafletMapActivityClass != null ? leafletMapActivityClass
				: LeafletMapActivity.class;
	}

	public static Class<?> getSchematicMapActivityClass() {
		return schematicMapActivityClass != null ? schematicMapActivityClass
				: SchematicMapActivity.class;
	}

	public static Class<? extends NativePageBase> getSightSearchPageClass() {
		return sightSearchPageClass != null ? sightSearchPageClass
				: SightSearchPage.class;
	}

	public static Class<? extends NativePageBase> getEventSearchPageClass() {
		return eventSearchPageClass != null ? eventSearchPageClass
				: EventSearchPage.class;
	}

	/**
	 * Written once in initInstance with the ContentParser singleton.
	 */
	protected static void setContentParser(ContentParser mContentParser) {
		ApplicationContext.mContentParser = mContentParser;
	}

	public static void setContentViewActivityClass(Class<?> cls) {
		ApplicationContext.contentViewActivityClass = cls;
	}

	public static void setLeafletMapActivityClass(Class<?> cls) {
		ApplicationContext.leafletMapActivityClass = cls;
	}

	public static void setSchematicMapActivityClass(Class<?> cls) {
		ApplicationContext.schematicMapActivityClass = cls;
	}

	public static void setSightSearchPageClass(
			Class<? extends NativePageBase> cls) {
		ApplicationContext.sightSearchPageClass = cls;
	}

	public static void setEventSearchPageClass(
			Class<? extends NativePageBase> cls) {
		ApplicationContext.eventSearchPageClass = cls;
	}

	public static void setGalleryActivityClass(Class<?> cls) {
		ApplicationContext.galleryActivityClass = cls;
	}

	/**
	 * Resolves the locale used for resources. A stored AppLang is used as given; otherwise the
	 * device language is taken, replaced by the only available app language when exactly one
	 * exists, or by "en" when the device language is not available. Example: device language de
	 * with {hu, en} available gives Locale("en").
	 */
	public static Locale getCurrentLocale() {
		Context context = getAppContext();

		Locale locale = context.getResources().getConfiguration().locale;

		String lang = null;
		// mMetadata is null-checked here, so this method still answers before initInstance,
		// falling back to the device locale.
		if (mMetadata != null)
			lang = mMetadata.getString("AppLang", "");

		if (Toolkit.isNullOrEmpty(lang)) {
			lang = locale.getLanguage();
			// With a single available language, that language is used whatever the device says.
			if (getAvailableAppLang().size() == 1) {
				lang = getAvailableAppLang().keys().nextElement();
				locale = new Locale(lang);
			} else if (!getAvailableAppLang().containsKey(lang))
				locale = new Locale("en");
		} else {
			locale = new Locale(lang);
		}

		return locale;
	}

	/**
	 * Prefers the AppDefProject metadata value and falls back to the instance field set by
	 * setDefaultProject.
	 */
	public static int getDefaultProject() {
		return mMetadata.getInt("AppDefProject",
				instance.defaultProject);
	}

	/**
	 * The metric getters refill the shared mDisplayMetrics on each call, so they reflect the
	 * current display, and they need the window manager set in initInstance.
	 */
	public static int getDeviceHeight() {
		mWinMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.heightPixels;
	}

	public static int getDeviceWidth() {
		mWinMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	/**
	 * Maps the screen layout size to 3 for large, 2 for normal and 1 for small; extra-large or
	 * undefined layouts give 0.
	 */
	public static int getScreenSize() {
		int r_scrsize = 0;
		Context context = getAppContext();
		Configuration config = context.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			r_scrsize = 3;
		else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			r_scrsize = 2;
		else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			r_scrsize = 1;
		return r_scrsize;
	}

	/**
	 * Compares the current display size in pixels at call time.
	 */
	public static int getScreenOrientation() {

		Display display = mWinMgr.getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);

		int width = p.x;
		int height = p.y;
		int r_orental;
		// Landscape gives 2, portrait gives 1, and a square display also counts as 1.
		if (width > height)
			r_orental = 2;
		else
			r_orental = 1;

		return r_orental;

	}

	public static int getDisplayDensity() {

		mWinMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.densityDpi;
	}

	public static boolean hasQRCodeNavigation() {
		return instance.mQRCodeNavigation;
	}

	public static String getFWVersion() {
		return instance.mFWVersion;
	}

	public static String getGuid() {
		return instance.mGuid;
	}

	/**
	 * Computed once and cached on the instance. A single available language is always used;
	 * otherwise a language that is not available gives "en".
	 */
	public static String getContentLang() {
		// Example: locale language fr with content languages {hu, en} gives "en"; with only hu
		// available it gives "hu" whatever the locale. The result stays cached until
		// setContentLang replaces it, and the ContentLang metadata that setContentLang writes is
		// not read back here.
		if (Toolkit.isNullOrEmpty(instance.mContentLang)) {
			String clang = "";
			String lang = getCurrentLocale().getLanguage();
			if (getAvailableContentLang().size() == 1)
				clang = getAvailableContentLang().keys().nextElement();
			else if (getAvailableContentLang().containsKey(lang)) {
				clang = lang;
			} else
				clang = "en";

			instance.mContentLang = clang;
		}

		return instance.mContentLang;
	}

	/**
	 * Fills the cache from getContentLang, then lets a stored RssLang value take precedence;
	 * setRssLang writes both.
	 */
	public static String getRssLang() {
		if (Toolkit.isNullOrEmpty(instance.mRssLang))
			instance.mRssLang = getContentLang();
		return mMetadata.getString("RssLang",
				instance.mRssLang);
	}

	public static Class<?> getSettingsActivityClass() {
		return settingsActivityClass != null ? settingsActivityClass
				: SettingsActivity.class;
	}

	public static Class<?> getSplashActivityClass() {
		return splashActivityClass != null ? splashActivityClass
				: SplashActivity.class;
	}

	public static Class<?> getGalleryActivityClass() {
		return galleryActivityClass != null ? galleryActivityClass : GalleryActivity.class;
	}

	public PageFactory getPageFactory() {
		return this.mPageFactory;
	}

	/**
	 * Either the database handler's own flag or the Database.Up2Date metadata is enough; any
	 * exception, such as one from a missing mMetadata, is swallowed and gives false.
	 */
	public static boolean isDatabaseUpToDate() {
		boolean result = false;

		try {
			if (DatabaseHandler.getInstance(getAppContext()).isUpToDate()
					|| mMetadata.getBoolean("Database.Up2Date", false))
				result = true;

		} catch (Exception e) {
		}

		return result;
	}

	public static boolean isDebugMode() {
		return instance.mDebugMode;
	}

	/**
	 * A first run is reported while Application.Installed is missing or false;
	 * downloadApplicationData and setLastUpdateInfo set it.
	 */
	public static boolean isFirstRun() {

		Log.d("isFirstRun", "" + !mMetadata.getBoolean("Application.Installed", false));

		return !mMetadata.getBoolean("Application.Installed", false);
	}

	/**
	 * Consent to use mobile data, stored by the network dialogs; false until granted.
	 */
	public static boolean isUseMobileData() {
		return mMetadata.getBoolean("Application.YesForMobileData", false);
	}

	public static boolean isShowRss() {
		return mMetadata.getBoolean("Application.ShowRss", false);
	}

	public static boolean isNeedforcedupdate() {
		return instance.needForcedUpdate;
	}

	/**
	 * Compares the stored version code with the installed one. Example: stored 40 and installed 41
	 * gives true; nothing stored (-1) gives false, as does an equal code. A NameNotFoundException
	 * is logged and also gives false.
	 */
	public static boolean isNeedToCheckDb() {

		Context context = getAppContext();

		Log.d(TAG, "" + instance.mDebugMode);
		
		boolean res = false;
		try {
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			
			int oldVersion = mMetadata.getInt("Application.VersionCode", -1);
			int currentVersion = appInfo.versionCode;
			
			Log.d(TAG, String.format("isNeedToCheckDb: current version: %d, stored version: %d", currentVersion, oldVersion));
						
			res = -1 != oldVersion && oldVersion != currentVersion;

		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(ApplicationContext.TAG, "", nnfe);
		}

		return res;
	}

	public static boolean isSupportedapplangDe() {
		return instance.SupportedAppLang_de;
	}

	public static boolean isSupportedapplangEn() {
		return instance.SupportedAppLang_en;
	}

	public static boolean isSupportedapplangEs() {
		return instance.SupportedAppLang_es;
	}

	public static boolean isSupportedapplangFr() {
		return instance.SupportedAppLang_fr;
	}

	public static boolean isSupportedapplangHu() {
		return instance.SupportedAppLang_hu;
	}

	public static boolean isSupportedapplangRu() {
		return instance.SupportedAppLang_ru;
	}

	public static boolean isSupportedapplangRo() {
		return instance.SupportedAppLang_ro;
	}

	public static boolean isSupportedapplangSr() {
		return instance.SupportedAppLang_sr;
	}

	public static boolean isSupportedapplangUk() {
		return instance.SupportedAppLang_uk;
	}

	public static boolean isSupportedcontentlangDe() {
		return instance.SupportedContentLang_de;
	}

	public static boolean isSupportedcontentlangEn() {
		return instance.SupportedContentLang_en;
	}

	public static boolean isSupportedapplangNl() {
		return instance.SupportedAppLang_nl;
	}

	public static boolean isSupportedapplangIt() {
		return instance.SupportedAppLang_it;
	}

	public static boolean isSupportedapplangPl() {
		return instance.SupportedAppLang_pl;
	}

	public static boolean isSupportedapplangHr() {
		return instance.SupportedAppLang_hr;
	}

	public static boolean isSupportedapplangSk() {
		return instance.SupportedAppLang_sk;
	}

	/**
	 * Stores the app language in metadata, where getAppLang and getCurrentLocale read it, and in
	 * Prefs, where getLangResource reads it.
	 */
	public static void setAppLang(String _lang) {
		String lang = "";
		// An empty argument goes through the setDefaultAppLang hook, which in this class returns
		// it unchanged, so the empty value is stored unless a subclass supplies one; getAppLang
		// then falls back to the device language.
		if (Toolkit.isNullOrEmpty(_lang))
			lang = instance.setDefaultAppLang(_lang);
		else
			lang = _lang;
		mMetadata.putString("AppLang", lang);
		Prefs.setCurrentLang(getAppContext(), lang);
	}

	/**
	 * Overridable hook for setAppLang; returning the argument keeps the caller's value.
	 */
	public String setDefaultAppLang(String _lang) {

		return _lang;
	}
	public static void setApplicationLastUpdate(long lastUpdate) {
		mMetadata.putLong("Application.LastUpdate", lastUpdate);
	}

	public static void setAutoRemoveOldEvents(boolean auto) {
		mMetadata.putBoolean("AutoRemoveOldEvents", auto);
	}

	public static void setAutoUpdateCheck(boolean value) {
		mMetadata.putBoolean("AutoUpdateCheck", value);
	}

	/**
	 * Changes only the application resources and the JVM default locale; nothing is stored, so a
	 * later updateLanguage call, which uses getCurrentLocale, can switch back.
	 */
	public static void setCurrentLocale(Locale locale) {
		Context context = getAppContext();
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.locale = locale;
		res.updateConfiguration(config, dm);
		Locale.setDefault(locale);
	}

	/**
	 * Writes both the metadata flag and the handler's flag; an exception from either is logged,
	 * and a failure in the first skips the second.
	 */
	public static void setDatabaseUpToDate(boolean value) {

		try {
			mMetadata.putBoolean("Database.Up2Date", value);
			DatabaseHandler.getInstance(getAppContext()).setUpToDate(value);
		} catch (Exception e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
	}

	/**
	 * Same two-place update for the validity flag.
	 */
	public static void setDatabaseValid(boolean value) {
		try {
			mMetadata.putBoolean("Database.Valid", value);
			DatabaseHandler.getInstance(getAppContext()).setValid(value);
		} catch (Exception e) {
			Log.e(ApplicationContext.TAG, "", e);
		}
	}

	protected static void setDebugMode(boolean debug_mode) {
		instance.mDebugMode = debug_mode;
	}

	/**
	 * Stores the help id on the instance and under AppDefHelp in metadata.
	 */
	public static void setDefaultHelp(int defaultHelp) {
		instance.defaultHelp = defaultHelp;
		mMetadata.putInt("AppDefHelp", defaultHelp);
	}

	/**
	 * Stores the id both on the instance and under AppDefProject; getDefaultProject prefers the
	 * stored value and uses the field only when none is stored.
	 */
	public static void setDefaultProject(int defaultProject) {
		instance.defaultProject = defaultProject;
		mMetadata.putInt("AppDefProject", defaultProject);
	}

	/**
	 * Stored inverted: setFirstRun(false) writes Application.Installed true.
	 */
	public static void setFirstRun(boolean value) {

		Log.d("setFirstRun", "value: " + value);

		mMetadata.putBoolean("Application.Installed", !value);
	}

	/**
	 * Written by the Yes buttons of the network dialogs; it is not reset here when the connection
	 * type changes.
	 */
	public static void setUseMobileData(boolean value) {
		mMetadata.putBoolean("Application.YesForMobileData", value);
	}

	public static void setShowRss(boolean value) {
		mMetadata.putBoolean("Application.ShowRss", value);
	}

	protected static void setQRCodeNavigation(boolean navi) {
		instance.mQRCodeNavigation = navi;
	}

	protected static void setFWVersion(String fwversion) {
		instance.mFWVersion = fwversion;
	}

	/**
	 * An empty value goes through the setDefaultContentLang hook; the result replaces the cache
	 * that getContentLang returns and is also written under ContentLang.
	 */
	public static void setContentLang(String lang) {
		if (Toolkit.isNullOrEmpty(lang))
			lang = instance.setDefaultContentLang(lang);
		instance.mContentLang = lang;
		mMetadata.putString("ContentLang", lang);
	}

	protected static void setGuid(String guid) {
		instance.mGuid = guid;
	}

	protected static void setUsePreinstallData(boolean pinstallData) {
		instance.usePreinstallData = pinstallData;
	}

	protected static void setUsePreinstallPackage(boolean pinstallPackage) {
		instance.usePreinstallPackage = pinstallPackage;
	}

	public static void setSettingsActivityClass(Class<?> cls) {
		ApplicationContext.settingsActivityClass = cls;
	}

	public static void setSplashActivityClass(Class<?> cls) {
		ApplicationContext.splashActivityClass = cls;
	}

	public void setPageFactory(PageFactory mPageFactory) {
		this.mPageFactory = mPageFactory;
	}

	/**
	 * The protected supported-language setters write straight into the instance, so they need
	 * onCreate to have stored it.
	 */
	protected static void setSupportedAppLangDe(boolean mSupportedAppLang_de) {
		instance.SupportedAppLang_de = mSupportedAppLang_de;
	}

	protected static void setSupportedAppLangEn(boolean mSupportedAppLang_en) {
		instance.SupportedAppLang_en = mSupportedAppLang_en;
	}

	protected static void setSupportedAppLangEs(boolean mSupportedAppLang_es) {
		instance.SupportedAppLang_es = mSupportedAppLang_es;
	}

	protected static void setSupportedAppLangFr(boolean mSupportedAppLang_fr) {
		instance.SupportedAppLang_fr = mSupportedAppLang_fr;
	}

	protected static void setSupportedAppLangHu(boolean mSupportedAppLang_hu) {
		instance.SupportedAppLang_hu = mSupportedAppLang_hu;
	}

	protected static void setSupportedAppLangRu(boolean mSupportedAppLang_ru) {
		instance.SupportedAppLang_ru = mSupportedAppLang_ru;
	}

	protected static void setSupportedAppLangRo(boolean mSupportedAppLang_ro) {
		instance.SupportedAppLang_ro = mSupportedAppLang_ro;
	}

	protected static void setSupportedAppLangSr(boolean mSupportedAppLang_sr) {
		instance.SupportedAppLang_sr = mSupportedAppLang_sr;
	}

	protected static void setSupportedAppLangUk(boolean mSupportedAppLang_uk) {
		instance.SupportedAppLang_uk = mSupportedAppLang_uk;
	}

	protected static void setSupportedAppLangNl(boolean mSupportedAppLang_nl) {
		instance.SupportedAppLang_nl = mSupportedAppLang_nl;

	}

	protected static void setSupportedAppLangIt(boolean mSupportedAppLang_it) {
		instance.SupportedAppLang_it = mSupportedAppLang_it;

	}

	protected static void setSupportedAppLangPl(boolean mSupportedAppLang_pl) {
		instance.SupportedAppLang_pl = mSupportedAppLang_pl;

	}

	protected static void setSupportedAppLangHr(boolean mSupportedAppLang_hr) {
		instance.SupportedAppLang_hr = mSupportedAppLang_hr;

	}

	protected static void setSupportedAppLangSk(boolean mSupportedAppLang_sk) {
		instance.SupportedAppLang_sk = mSupportedAppLang_sk;
	}

	protected static void setSupportedContentLangDe(
			boolean mSupportedContentLang_de) {
		instance.SupportedContentLang_de = mSupportedContentLang_de;

	}

	protected static void setSupportedContentLangEn(
			boolean mSupportedContentLang_en) {
		instance.SupportedContentLang_en = mSupportedContentLang_en;

	}

	protected static void setSupportedContentLangEs(
			boolean mSupportedContentLang_es) {
		instance.SupportedContentLang_es = mSupportedContentLang_es;

	}

	protected static void setSupportedContentLangFr(
			boolean mSupportedContentLang_fr) {
		instance.SupportedContentLang_fr = mSupportedContentLang_fr;

	}

	protected static void setSupportedContentLangHu(
			boolean mSupportedContentLang_hu) {
		instance.SupportedContentLang_hu = mSupportedContentLang_hu;

	}

	protected static void setSupportedContentLangRu(
			boolean mSupportedContentLang_ru) {
		instance.SupportedContentLang_ru = mSupportedContentLang_ru;

	}

	protected static void setSupportedContentLangRo(
			boolean mSupportedContentLang_ro) {
		instance.SupportedContentLang_ro = mSupportedContentLang_ro;

	}

	protected static void setSupportedContentLangSr(
			boolean mSupportedContentLang_sr) {
		instance.SupportedContentLang_sr = mSupportedContentLang_sr;

	}

	protected static void setSupportedContentLangUk(
			boolean mSupportedContentLang_uk) {
		instance.SupportedContentLang_uk = mSupportedContentLang_uk;

	}

	protected static void setSupportedContentLangNl(
			boolean mSupportedContentLang_nl) {
		instance.SupportedContentLang_nl = mSupportedContentLang_nl;

	}

	protected static void setSupportedContentLangIt(
			boolean mSupportedContentLang_it) {
		instance.SupportedContentLang_it = mSupportedContentLang_it;

	}

	protected static void setSupportedContentLangPl(
			boolean mSupportedContentLang_pl) {
		instance.SupportedContentLang_pl = mSupportedContentLang_pl;

	}

	protected static void setSupportedContentLangHr(
			boolean mSupportedContentLang_hr) {
		instance.SupportedContentLang_hr = mSupportedContentLang_hr;

	}

	protected static void setSupportedContentLangSk(
			boolean mSupportedContentLang_sk) {
		instance.SupportedContentLang_sk = mSupportedContentLang_sk;

	}

	/**
	 * Hook used by setContentLang for an empty argument; this version returns it unchanged.
	 */
	public String setDefaultContentLang(String _lang) {
		return _lang;

	}

	/**
	 * Default true until a subclass calls setUseBuiltInZoom.
	 */
	public static boolean useBuiltInZoom() {
		return instance.useBuiltInZoom;
	}

	protected static void setUseBuiltInZoom(boolean useit) {
		instance.useBuiltInZoom = useit;
	}

	public static boolean isSupportedcontentlangEs() {
		return instance.SupportedContentLang_es;
	}

	public static boolean isSupportedcontentlangFr() {
		return instance.SupportedContentLang_fr;
	}

	public static boolean isSupportedcontentlangHu() {
		return instance.SupportedContentLang_hu;
	}

	public static boolean isSupportedcontentlangRu() {
		return instance.SupportedContentLang_ru;
	}

	public static boolean isSupportedcontentlangRo() {
		return instance.SupportedContentLang_ro;
	}

	public static boolean isSupportedcontentlangSr() {
		return instance.SupportedContentLang_sr;
	}

	public static boolean isSupportedcontentlangUk() {
		return instance.SupportedContentLang_uk;
	}

	public static boolean isSupportedcontentlangNl() {
		return instance.SupportedContentLang_nl;
	}

	public static boolean isSupportedcontentlangIt() {
		return instance.SupportedContentLang_it;
	}

	public static boolean isSupportedcontentlangHr() {
		return instance.SupportedContentLang_hr;
	}

	public static boolean isSupportedcontentlangSk() {
		return instance.SupportedContentLang_sk;
	}

	/**
	 * Records the installed version name and code in metadata after a successful content update.
	 */
	public static void setLastUpdateInfo() {
		Log.d(TAG, "setLastUpdateInfo");
		Context context = getAppContext();
		try {
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String version = appInfo.versionName;
			int versionCode = appInfo.versionCode;
			int currentVer = mMetadata.getInt("Application.VersionCode", -1);
			// No stored version code means no earlier recorded run, so Application.Installed is
			// set true here as well.
			if (currentVer == -1)
				mMetadata.putBoolean("Application.Installed", true);
			mMetadata.putString("Application.VersionName", version);
			mMetadata.putInt("Application.VersionCode", versionCode);

			Log.d(TAG, String.format("setLastUpdateInfo(%s, %d)", version, versionCode));

		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(ApplicationContext.TAG, "", nnfe);
		}
	}

	/**
	 * Returns a Base64 digest of the app's signing certificate, or null.
	 */
	public static String getPackageHashKey() {
		Log.d(TAG, "getPackageHashKey");
		Context context = getAppContext();
		String key = null;
		try {
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Each certificate is hashed with SHA-1 through the "SHA" algorithm name and encoded
			// with Base64.DEFAULT, which appends a line break; with several signatures only the
			// last one's key is returned.
			for (Signature signature : appInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return key;
	}

	/**
	 * Stored on the instance; downloadApplicationData sets it true after a successful update.
	 */
	public static void setReady(boolean ready) {
		Log.d(TAG, "set ready " + ready);
		instance.ready = ready;
	}

	/**
	 * Updates the cached RSS language and the stored RssLang together.
	 */
	public static void setRssLang(String lang) {
		instance.mRssLang = lang;
		mMetadata.putString("RssLang", lang);
	}

	/**
	 * Applies getCurrentLocale to the JVM default and to the application resources.
	 */
	public static void updateLanguage() {
		Locale language = getCurrentLocale();
		Locale.setDefault(language);
		Resources resource = getAppContext().getResources();
		Configuration configuration = resource.getConfiguration();
		DisplayMetrics displayMetrics = resource.getDisplayMetrics();
		configuration.setLocale(language);
		resource.updateConfiguration(configuration, displayMetrics);

		Log.d("************* Dorvan ", "2287");
	}

	/**
	 * Updates the activity's own resources first and then the application's, so strings read
	 * through either use the locale from getCurrentLocale.
	 */
	public static void updateLanguage(Activity activity) {
		Resources res = activity.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = getCurrentLocale();
		res.updateConfiguration(conf,res.getDisplayMetrics());

		Locale locale = getCurrentLocale();
		Locale.setDefault(locale);
		Resources resource = getAppContext().getResources();
		Configuration configuration = resource.getConfiguration();
		DisplayMetrics displayMetrics = resource.getDisplayMetrics();

		configuration.setLocale(locale);
		resource.updateConfiguration(configuration, displayMetrics);

		Log.d("************* Dorvan ", "2304");
	}


	/**
	 * Filled in initInstance; it stays null before that, and the display getters then throw
	 * NullPointerException.
	 */
	private static WindowManager mWinMgr;
	private Activity _activeActivity;

	/**
	 * One shared metrics object, refilled in place by the display getters.
	 */
	private static DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	/**
	 * Fallback for getDefaultProject when no AppDefProject value is stored.
	 */
	private int defaultProject;

	private int defaultHelp;

	/**
	 * Becomes true only at the end of a complete initInstance run.
	 */
	private boolean initialized = false;
	private String mFWVersion = "6";
	private String mGuid = "0000000000";
	/**
	 * Cache for getContentLang; empty means not computed yet.
	 */
	private String mContentLang = "";
	private String mRssLang = "";

	private boolean ready = false;

	private boolean useBuiltInZoom = true;

	public boolean mDebugMode = false;

	private boolean needForcedUpdate = true;

	/**
	 * Read once in initInstance and handed to DatabaseHandler; changing it afterwards does not
	 * reach the handler.
	 */
	private boolean usePreinstallData = false;

	/**
	 * Read on every checkPreinstallPackage call.
	 */
	private boolean usePreinstallPackage = false;

	private boolean mQRCodeNavigation = false;

	/**
	 * Supported-language switches, all on by default; getAvailableAppLang and
	 * getAvailableContentLang build their maps from them, and protected setters let a subclass
	 * turn languages off.
	 */
	private boolean SupportedAppLang_de = true;
	private boolean SupportedAppLang_en = true;
	private boolean SupportedAppLang_hu = true;
	private boolean SupportedAppLang_es = true;
	private boolean SupportedAppLang_ru = true;
	private boolean SupportedAppLang_fr = true;
	private boolean SupportedAppLang_ro = true;
	private boolean SupportedAppLang_sr = true;
	private boolean SupportedAppLang_uk = true;
	private boolean SupportedAppLang_nl = true;
	private boolean SupportedAppLang_it = true;
	private boolean SupportedAppLang_pl = true;
	private boolean SupportedAppLang_hr = true;
	private boolean SupportedAppLang_sk = true;
	private boolean SupportedContentLang_en = true;
	private boolean SupportedContentLang_hu = true;
	private boolean SupportedContentLang_de = true;
	private boolean SupportedContentLang_es = true;
	private boolean SupportedContentLang_fr = true;
	private boolean SupportedContentLang_ru = true;
	private boolean SupportedContentLang_ro = true;
	private boolean SupportedContentLang_sr = true;
	private boolean SupportedContentLang_uk = true;
	private boolean SupportedContentLang_nl = true;
	private boolean SupportedContentLang_it = true;
	private boolean SupportedContentLang_pl = true;
	private boolean SupportedContentLang_hr = true;
	private boolean SupportedContentLang_sk = true;

	/**
	 * Installs MultiDex as soon as the base context is attached, before onCreate runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public void MakaszCardsDownload() {
	}

	/**
	 * Holds whatever activity was last passed to setActiveActivity; nothing here clears it.
	 */
	public Activity getActiveActivity() {
		return _activeActivity;
	}

	/**
	 * Resolves the splash, settings and content-view classes through their getters and writes them
	 * back, so the defaults become the stored values.
	 */
	protected void initActivities() {
		setSplashActivityClass(getSplashActivityClass());
		setSettingsActivityClass(getSettingsActivityClass());
		setContentViewActivityClass(getContentViewActivityClass());
	}

	/**
	 * Must run before setContentParser, which reads the ContentParser singleton created here.
	 */
	protected void initSingletons() {
		SharedContext.initInstance();
		ContentParser.initInstance(getApplicationContext());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * One-time move of the old UserConfig shared preferences into the metadata store, guarded by
	 * the SharedPreferences.Migrated flag.
	 */
	private void migrateSharedPreferences() throws Exception {

		Log.d("migrateSharedPreference", "migrateSharedPreference");

		if (mMetadata.getBoolean("SharedPreferences.Migrated", false) == false) {
			// An error held by the metadata store is rethrown before anything is copied; the
			// Migrated flag stays unset, so a later initInstance tries again.
			if (mMetadata.getError() != null) {
				throw mMetadata.getError();
			}
			SharedPreferences prefs = getSharedPreferences("UserConfig", MODE_PRIVATE);

			// Only a non-empty UserConfig file is copied, and each key keeps its default when
			// absent. The version code defaults to the installed one, so isNeedToCheckDb reports
			// no change right after migrating.
			if (prefs.getAll().size() > 0) {
				Context context = getAppContext();
				int currentVersion = -1;
				try {
					
					PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);					
					currentVersion = appInfo.versionCode;
				} catch (PackageManager.NameNotFoundException nnfe) {
					Log.e(ApplicationContext.TAG, "", nnfe);
				}
				mMetadata.putLong("Application.LastUpdate",
						prefs.getLong("Application.LastUpdate", 0));
				mMetadata.putBoolean("AutoRemoveOldEvents",
						prefs.getBoolean("AutoRemoveOldEvents", false));
				mMetadata.putBoolean("AutoUpdateCheck",
						prefs.getBoolean("AutoUpdateCheck", true));
				mMetadata.putBoolean("Database.Up2Date",
						prefs.getBoolean("Database.Up2Date", true));
				mMetadata.putBoolean("Database.Valid",
						prefs.getBoolean("Database.Valid", true));
				mMetadata.putBoolean("Application.Installed",
						prefs.getBoolean("Application.Installed", true));
				mMetadata.putBoolean("Application.YesForMobileData",
						prefs.getBoolean("Application.YesForMobileData", false));
				mMetadata.putInt("Application.VersionCode",
						prefs.getInt("Application.VersionCode",
								currentVersion));
				// commit writes synchronously, so the old file is already empty when the Migrated
				// flag is set.
				prefs.edit().clear().commit();
			}
			// The flag is set even when there was nothing to migrate, so the check runs once per
			// install.
			mMetadata.putBoolean("SharedPreferences.Migrated",
					true);
		}
	}

	/**
	 * Stores the instance before initInstance, because initInstance and every static accessor go
	 * through it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, ">>>>> onCreate called");

		instance = this;
		// initInstance errors are only logged here; initialized stays false, so initialize() can
		// retry.
		if (!this.initialized)
			try {
				this.initInstance();
			} catch (Exception e) {
				Log.e(ApplicationContext.TAG, "", e);
			}

		// The content folders always live under the internal files dir, even when getAppPath
		// points to external storage.
		EVENT_IMAGES_DIR = getAppContext().getFilesDir().getAbsolutePath()
				+ File.separator + "images";
		SIGHTS_DIR = getAppContext().getFilesDir().getAbsolutePath()
				+ File.separator + "sights";
		OFFER_IMAGES_DIR = getAppContext().getFilesDir().getAbsolutePath()
				+ File.separator + "offer_images";
		TOURS_DIR = getAppContext().getFilesDir().getAbsolutePath()
				+ File.separator + "tours";
		GAMES_DIR = getAppContext().getFilesDir().getAbsolutePath()
				+ File.separator + "games";
	}

	/**
	 * Order matters: the window manager and the preinstall flag come first, then the metadata
	 * store, the singletons and activity classes, the content parser and page factory, and last
	 * the preference migration that needs the metadata store.
	 */
	private void initInstance() throws Exception {
		Log.d(TAG, ">>>>> initInstance called");

		// Display metrics are filled only when the window manager is available.
		mWinMgr = (WindowManager) getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		if (mWinMgr != null) {
			mWinMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);
		}

		// The preinstall flag reaches DatabaseHandler before MetadataDAO is first created here.
		DatabaseHandler.setUsePreinstalledData(usePreinstallData);

		mMetadata = MetadataDAO.getInstance(this);

		initSingletons();
		initActivities();

		// ContentParser.getInstance is read after initSingletons has created it.
		setContentParser(ContentParser.getInstance());
		setPageFactory(new PageFactory(getApplicationContext()));

		// Runs last because it needs mMetadata and getAppContext; an exception here leaves
		// initialized false.
		migrateSharedPreferences();

		// Reached only when every step above returned normally.
		initialized = true;

	}

	public void setActiveActivity(Activity act) {
		_activeActivity = act;
	}

	/**
	 * Backs up favourites, event instances and metadata, refreshes the database file, requires at
	 * least one project, and then updates the stored files. The && chain stops at the first false,
	 * so later backups are skipped; any exception returns false.
	 */
	public Boolean backupUserData() {

		Boolean result = true;
		try {
			result = FavouriteDAO.getInstance(getApplicationContext())
					.backupAll();

			result = result
					&& EventInstanceDAO.getInstance(getApplicationContext())
					.backupAll();

			result = result
					&& MetadataDAO.getInstance(getApplicationContext())
					.backupAll();

			result = result
					&& DatabaseHandler.updateDbFile(getApplicationContext());

			// Comparison binds tighter than &&, so this is result && (number of project ids > 0).
			result = result
					&& ProjectDAO.getInstance(getApplicationContext())
					.selectAllID().size() > 0;

			// updateFiles runs only when every earlier step succeeded.
			if (result) {
				FileDAO.getInstance(getApplicationContext()).updateFiles();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return result;
	}

	private static MetadataDAO mMetadata;
	private Runnable doAfterContentUpdate = null;

	public Runnable getRunAfterContentUpdate() {
		return doAfterContentUpdate;
	}

	/**
	 * Step 3 of the update: stores the project RSS feed list, and with content true also fetches
	 * the feed items as step 4.
	 */
	public void maybeDownloadRssData(boolean content) {
		if (Conn.PROJECTS_RSS_ENABLED) {
			Conn.sendTitle(getString(R.string.projects_rss));
			Conn.sendMessage(getString(R.string.msg_process_sights) + "3/"
					+ getUpdateMaxSteps(true));
			List<ProjectRSS> projectRSSList = null;
			// Feeds are requested for the fixed language hu.
			String lang = "hu";
			projectRSSList = Conn.getProjectsRSS(lang);
			if (projectRSSList != null) {
				// A null list, for example from a failed request, skips storing and item download.
				insertOrUpdateProjectsRSS(projectRSSList);
				if (content) {
					downloadRssFeedItems();
				}
			}
		}
	}

	/**
	 * Turns each ProjectRSS into an RssFeed row with project 0, language hu and type 1, sending
	 * progress from 1 upwards.
	 */
	public void insertOrUpdateProjectsRSS(List<ProjectRSS> feeds) {
		try {
			// The progress maximum is the feed count; a null list throws here and is caught below.
			Conn.sendMax(feeds.size());
			RssFeedItemsDAO.getInstance(getAppContext())
					.createRssFeedItemsTable();
			int progress = 1;
			for (ProjectRSS feed : feeds) {
				RssFeed tmpFeed = new RssFeed();
				tmpFeed.setRss_feed_id(feed.getId());
				tmpFeed.setProject_id(0);
				tmpFeed.setLang("hu");
				tmpFeed.setTitle(feed.getName());
				tmpFeed.setType(1);
				tmpFeed.setUrl(feed.getRssUrl());

				boolean result = RSSFeedDAO.getInstance(getAppContext())
						.insertOrUpdate(tmpFeed);
				// The first failed insert stops the loop, so feeds after it are not stored; the
				// feeds before it stay.
				if (!result) {
					Log.d(TAG,
							String.format(
									"failed to insert rss item with id %d to database",
									tmpFeed.getRss_feed_id()));
					return;
				} else
				{
					Conn.sendProgress(progress);
					progress++;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "RSS Feed adatbázis műveletek", e);
		}
	}

	/**
	 * Step 4 of the update: fetches every stored feed and refills the item table.
	 */
	public static void downloadRssFeedItems() {
		Conn.sendMessage(getAppContext().getString(R.string.msg_process_sights)
				+ "4/" + getUpdateMaxSteps(true));
		try {
			// The item table is emptied before any fetch, so a failed fetch leaves fewer items
			// than before.
			RssFeedItemsDAO.getInstance(getAppContext())
					.emptyRssFeedItemsTable();

			for (RssFeed feed : RSSFeedDAO.getInstance(getAppContext())
					.selectAllRssFeed()) {
				Log.d(TAG, feed.getUrl());
				// A fetch or parse failure for one feed throws out of the loop to the outer catch,
				// so the remaining feeds are not fetched.
				Feed rssFeed = new Reader(feed.getUrl()).fetchFeed();

				if (rssFeed != null) {
					Log.d(TAG, "feed != null");
					// Progress restarts per feed: the maximum becomes this feed's item count and
					// progress is sent as the 0-based item index.
					Conn.sendMax(rssFeed.getItemCount());
					for (int i = 0; i < rssFeed.getItemCount(); i++) {
						try {
							RssFeedItems feedItem = new RssFeedItems();
							feedItem.setRssFeedId(feed.getRss_feed_id());
							feedItem.setTitle(rssFeed.getItem(i).getTitle());
							feedItem.setLink(rssFeed.getItem(i).getLink());
							// Items without a publication date are stored without one.
							if(rssFeed.getItem(i).getPubDate() != null)
								feedItem.setPubDate(rssFeed.getItem(i).getPubDate().getTime());
							else
								Log.d(TAG, "Dorvan - Pubdate is null");
							feedItem.setDescription(rssFeed.getItem(i)
									.getDescription());
							feedItem.setSource(rssFeed.getItem(i).getSource());
							RssFeedItemsDAO.getInstance(getAppContext())
									.insertItem(feedItem);
							Log.d("Dorvan hír:",
									String.valueOf(feed.getRss_feed_id()) + "/"
											+ String.valueOf(i));
							Conn.sendProgress(i);
						} catch (Exception e) {
							Log.e(TAG, "", e);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

	/**
	 * Value kept on the instance through setFontSize and getFontSize; 100 until changed.
	 */
	int fontSize = 100;

	public void setFontSize(int inc) {
		fontSize = inc;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Returns the logical density factor, densityDpi divided by 160, for example 2.0 on a 320 dpi
	 * screen.
	 */
	public float getDeviceDensity() {
		DisplayMetrics metrics = ApplicationContext.getAppContext()
				.getResources().getDisplayMetrics();
		float logicalDensity = metrics.density;
		int pixelDensity = metrics.densityDpi;

		return logicalDensity;
	}

	private static String deviceId;

	/**
	 * Reads ANDROID_ID once and caches it for the process; a null answer is not cached, so it is
	 * read again next call.
	 */
	public static String _getDeviceId() {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(getAppContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * Shows a one-button message dialog; the dialog is built on the calling thread and shown on
	 * the UI thread of the given activity.
	 */
	public static void showLittleMessage(final Activity ctx, String msg) {
		final BaseDialog dialog = new BaseDialog(ctx, null,
				ctx.getResources().getString(R.string.btn_ok), null) {

					@Override
					public void onSend() {
						dismiss();
					}

					@Override
					public void onNegativeButtonClicked() {
					}

				};
		// Only the positive button is labelled, and its onSend dismisses the dialog.
		dialog.setQuestion(msg);
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Returns {width, height} of the default display in pixels, or {0, 0} when no window manager
	 * is available.
	 */
	public static int[] getScreenDimension() {
		int[] result = { 0, 0 }; // width, height

		WindowManager wm = (WindowManager) getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			result[0] = size.x;
			result[1] = size.y;
		}

		return result;
	}

	public static String getGalleryBackgroundColor() {
		return GALLERY_BACKGROUND;
	}

	/**
	 * Multiplies by the logical density and truncates toward zero: 10 dp at density 1.5 gives 15
	 * px, 3 dp gives 4 (4.5 cut).
	 */
	public static int convertDpToPixel(Context ctx, int dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	public static String createPdfPath(String title) {

		// Builds <files dir>/<app name>_<title>_<yyyyMMddHHmm>.pdf using the default locale for
		// the date; two calls with the same title within one minute give the same path.
		String filePathString = getAppContext().getFilesDir()
				+ File.separator
				+ getAppContext().getString(R.string.app_name)
				+ "_"
				+ title
				+ "_"
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System
				.currentTimeMillis())) + ".pdf";

		return filePathString;
	}

	/**
	 * Total of progress steps shown as "n/total". With project true and only RSS enabled the sum
	 * is 2 + 2 = 4, matching the labels 2/4, 3/4 and 4/4 sent by processApplicationData,
	 * maybeDownloadRssData and downloadRssFeedItems.
	 */
	public static int getUpdateMaxSteps(boolean project) {
		int maxSteps = 0;
		if (project) {
			++maxSteps;
			++maxSteps;
		}
		// Sound and stamping add one step each, MAKASZ_CARD_ENABLED adds eight, and each other
		// enabled feature adds two.
		if (Conn.MYAPPS_SOUNDENABLED) {
			++maxSteps;
		}
		if (Conn.PROJECTS_RSS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.EVENTS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.SIGHTS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.TOURS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.NATIONAL_VALUES_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.OFFERS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.GAMES_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.ORGANIZERS_ENABLED) {
			++maxSteps;
			++maxSteps;
		}
		if (Conn.STAMPING_ENABLED) {
			++maxSteps;
		}
		if (Conn.MAKASZ_CARD_ENABLED) {
			++maxSteps;
			++maxSteps;
			++maxSteps;
			++maxSteps;
			++maxSteps;
			++maxSteps;
			++maxSteps;
			++maxSteps;
		}
		return maxSteps;
	}

	/**
	 * Typeface.createFromAsset throws when the asset font cannot be found, and typeface is then
	 * left unchanged.
	 */
	public static void setTypeface(Context ctx, String fileName) {
		typeface = Typeface.createFromAsset(ctx.getAssets(), fileName);
	}

	/**
	 * Stored in metadata under Application.EditorSoundDownloaded; isEditorSoundDownloaded returns
	 * false until it is set.
	 */
	public static void setEditorSoundDownloaded(boolean downloaded) {
		mMetadata.putBoolean("Application.EditorSoundDownloaded", downloaded);
	}

	public static boolean isEditorSoundDownloaded() {
		return mMetadata.getBoolean("Application.EditorSoundDownloaded", false);
	}

	public static int getRSSItemPage() {
		// Reads and caches content_full_page_rss_item with the same 0-means-unread rule as the
		// other page getters.
		if (rssItemPage == 0) {
			ProjectParam projectParam = ProjectParamDAO
					.getInstance(getAppContext()).selectByKey(
							"content_full_page_rss_item");
			if (projectParam != null) {
				String rssItemFullPage = projectParam.getValue();
				if (!Toolkit.isNullOrEmpty(rssItemFullPage))
					rssItemPage = Integer.parseInt(rssItemFullPage);
			}
		}
		return rssItemPage;
	}

	// Built-in texts for a few keys, used before the localized resources are available
	public static String getLangResource(String resKey) {
		// An empty key returns the empty string at once. Otherwise the language comes from Prefs,
		// as written by setAppLang, or from getDefaultAppLang when Prefs holds none.
		if (!Toolkit.isNullOrEmpty(resKey)) {
			String key = Prefs.getCurrentLang(getAppContext());
			if (Toolkit.isNullOrEmpty(key)) {
				key = instance.getDefaultAppLang();
			}

			// Only de, en, hu and sk have texts; any other language, like an unknown key, yields
			// the empty string.
			switch (key) {
				case "de":
					switch (resKey) {
						case "btn_cancel":
							return "Stornieren";
						case "msg_download_data":
							return "Daten herunterladen ... ";
						case "cancel":
							return "Stornieren";
						// %.2f in these texts expects a number for String.format; the English
						// update_found uses %s, which also accepts a number, so passing a double
						// works in every language.
						case "msg_expected_size":
							return "Zum Herunterladen des Inhalts ist eine Internetverbindung erforderlich! Der erwartete Download beträgt %.2f MB. Nach einem erfolgreichen Download drücken Sie erneut die START-Taste!";
						case "update_found":
							return "Neues Inhaltsupdate verfügbar. Die Größe des Updates ist %.2f Mb. Tippen Sie auf die Schaltfläche Jetzt aktualisieren, um den Download zu starten. Alternativ können Sie auch ohne das neueste Update fortfahren. Es kann jederzeit heruntergeladen werden, wenn Sie die Anwendung starten.";
						case "update_later":
							return "Erinnere mich später";
						case "update_now":
							return "Jetzt aktualisieren";
						case "ok":
							return "OK";
						case "msg_process_sights":
							return "Daten verarbeiten ... ";
						case "title_dialog_content_update":
							return "INHALTS-UPDATE";
						case "msg_confirm_exit":
							return "Sie sind sicher, dass Sie beenden wollen?";
						case "btn_routeplanner":
							return "Routenplaner";
						case "download":
							return "Herunterladen";
						case "btn_exit":
							return "Ausgang";
						case "btn_show":
							return "Gezeigt";
						default:
							return "";
					}
				case "en":
					switch (resKey) {
						case "btn_cancel":
							return "Cancel";
						case "msg_download_data":
							return "Downloading data ... ";
						case "cancel":
							return "Cancel";
						case "msg_expected_size":
							return "An internet connection is required to download the content! The expected download is %.2f MB. After a successful download, press the START button again!";
						case "update_found":
							return "New content update available. The size of the update is %s MB. Tap the Update now button to begin the download or you can also continue without the latest update. It can be downloaded any time you launch the application.";
						case "update_later":
							return "Update later";
						case "update_now":
							return "Update now";
						case "ok":
							return "OK";
						case "msg_process_sights":
							return "Processing data ... ";
						case "title_dialog_content_update":
							return "CONTENT UPDATE";
						case "msg_confirm_exit":
							return "Are you sure you want to exit?";
						case "btn_routeplanner":
							return "Jump to route planner";
						case "download":
							return "Download";
						case "btn_exit":
							return "Exit";
						case "btn_show":
							return "More info";
						default:
							return "";
					}
				case "hu":
					switch (resKey) {
						case "btn_cancel":
							return "Mégsem";
						case "msg_download_data":
							return "Adatok letöltése ... ";
						case "cancel":
							return "Mégsem";
						case "msg_expected_size":
							return "A tartalom letöltéshez internet kapcsolat szükséges! A várható letöltés %.2f MB. A sikeres letöltés után indítsa el!";
						case "update_found":
							return "A rendszer tartalomfrissítést érzékelt. A tartalomfrissítés mérete %.2f MB. A Frissítés most gombbal engedélyezheti a letöltést. A Letöltés később gomb választása esetén nem töltődik le az aktuális javított, vagy kibővített tartalom. A frissítés bármely következő indításkor is elvégezhető.";
						case "update_later":
							return "Letöltés később";
						case "update_now":
							return "Frissítés most";
						case "ok":
							return "OK";
						case "msg_process_sights":
							return "Adatok feldolgozása ... ";
						case "title_dialog_content_update":
							return "TARTALOMFRISSÍTÉS";
						case "msg_confirm_exit":
							return "Biztosan ki akar lépni az alkalmazásból?";
						case "btn_routeplanner":
							return "Útvonaltervező";
						case "download":
							return "Letöltés";
						case "btn_exit":
							return "Kilépés";
						case "btn_show":
							return "Bővebben";
						default:
							return "";
					}
				case "sk":
					switch (resKey) {
						case "btn_cancel":
							return "Opustiť";
						case "msg_download_data":
							return "Sťahovanie údajov ... ";
						case "cancel":
							return "Opustiť";
						case "msg_expected_size":
							return "Na stiahnutie obsahu je potrebné internetové pripojenie! Očakávané stiahnutie je %.2f MB. Po úspešnom stiahnutí znova stlačte tlačidlo ŠTART!";
						case "update_found":
							return "Systém zistil aktualizáciu obsahu. Veľkosť aktualizácie obsahu je %.2f MB. Sťahovanie môžete povoliť kliknutím na tlačidlo Aktualizovať teraz. Ak vyberiete tlačidlo Stiahnuť neskôr, aktuálny opravený alebo rozšírený obsah sa nestiahne. Aktualizáciu je možné vykonať pri každom ďalšom spustení.";
						case "update_later":
							return "Aktualizovať neskôr";
						case "update_now":
							return "Aktualizovať teraz";
						case "ok":
							return "OK";
						case "msg_process_sights":
							return "Spracovanie údajov ... ";
						case "title_dialog_content_update":
							return "AKTUALIZÁCIA OBSAHU";
						case "msg_confirm_exit":
							return "Naozaj chcete ukončiť aplikáciu?";
						case "btn_routeplanner":
							return "Plánovanie trasy";
						case "download":
							return "Stiahnuť";
						case "btn_exit":
							return "OK";
						case "btn_show":
							return "Podrobnejšie";
						default:
							return "";
					}
				// Languages without built-in texts fall out of the switch to the empty result.
				default:
					break;
			}
		}
		return "";
	}

}
