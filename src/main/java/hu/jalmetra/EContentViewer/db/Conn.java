/*
 * Handles every HTTP exchange the app has with its server. Each public method builds a URL with
 * url and query, sends it through get or post, which both go through open and read, and turns the
 * text into beans with Gson, a JSON tree, or MessageParser for XML. open adds the X-Password and
 * X-Api-Key headers only when the target host matches the base URL's host, and getOwnRatings and
 * rate rely on sApiKey having been set first by loginUser, or by rate from the stored login. File
 * transfers go through download, which can report progress in kB through the "receiver"
 * broadcasts. Failure handling differs per method: getList-based calls log and give an empty list,
 * some give null or false, and a few throw to the caller.
 */
package hu.jalmetra.EContentViewer.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.ProjectRSS;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.TARatingsCollection;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Bean.User;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Decompress;
import hu.jalmetra.EContentViewer.Util.MessageParser;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A szerverrel való kommunikációt végző osztály. Minden kérés a
 * <code>ApplicationContext.getUrl()</code> alapcímre megy HTTP-n; a válaszokat a hívók által várt
 * bean-ekké alakítja. A hálózati hibákat elkapja, és üres eredményt ad vissza.
 */
public class Conn {
	private static final String TAG = "Conn";

	/**
	 * Feature switches, all true by default, public and writable from anywhere; in this class
	 * saveTourFiles reads TOURS_DOWNLOAD_THUMBNAILS and saveGameThumbnail reads
	 * GAMES_DOWNLOAD_THUMBNAILS before downloading.
	 */
	public static boolean EVENTS_ENABLED = true;
	public static boolean SIGHTS_ENABLED = true;
	public static boolean TOURS_ENABLED = true;
	public static boolean NATIONAL_VALUES_ENABLED = true;
	public static boolean OFFERS_ENABLED = true;
	public static boolean GAMES_ENABLED = true;
	public static boolean ORGANIZERS_ENABLED = true;
	public static boolean STAMPING_ENABLED = true;
	public static boolean MYAPPS_SOUNDENABLED = true;
	public static boolean MAKASZ_CARD_ENABLED = true;
	public static boolean PROJECTS_RSS_ENABLED = true;
	public static boolean PUSH_ENABLED = true;
	public static boolean RATINGS_ENABLED = true;
	public static boolean ADVENTURES_ENABLED = true;
	public static boolean SIGHTS_DOWNLOAD_THUMBNAILS = true;
	public static boolean OFFERS_DOWNLOAD_THUMBNAILS = true;
	public static boolean TOURS_DOWNLOAD_THUMBNAILS = true;
	public static boolean GAMES_DOWNLOAD_THUMBNAILS = true;
	public static boolean TOURS_DOWNLOAD_AT_START = true;
	public static boolean GAMES_DOWNLOAD_AT_START = true;

	public static int RACE_ID = 1;

	public static boolean mPush_message = false;
	public static int mPush_rss_item_id = 0;
	public static int mPush_CONTENTID = 0;

	/** A bejelentkezéskor kapott kulcs; a saját értékelések lekérése ezzel megy. */
	private static String sApiKey;

	/**
	 * One Gson instance serves every call; a Gson instance keeps no per-call state and can be
	 * shared between threads.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Server date pattern used by gameUpdateInfo and getGames; it has no zone, so parsed Dates are
	 * read in the device's default time zone.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// ---------------------------------------------------------------- progress broadcasts

	private static void broadcast(Intent intent) {
		Context ctx = ApplicationContext.getAppContext();
		// Without an application context nothing is broadcast, so the progress update is silently
		// lost.
		if (ctx != null) {
			// Setting the package limits delivery to receivers inside this app.
			intent.setPackage(ctx.getPackageName());
			ctx.sendBroadcast(intent);
		}
	}

	/**
	 * Every progress helper sends action "receiver" with one extra, so a receiver tells them apart
	 * by which key is present: message, title, max, progress, show or close.
	 */
	public static void sendMessage(String msg) {
		broadcast(new Intent("receiver").putExtra("message", msg));
	}

	public static void sendTitle(String title) {
		broadcast(new Intent("receiver").putExtra("title", title));
	}

	public static void sendMax(int max) {
		broadcast(new Intent("receiver").putExtra("max", max));
	}

	public static void sendProgress(int progress) {
		broadcast(new Intent("receiver").putExtra("progress", progress));
	}

	public static void sendShow() {
		broadcast(new Intent("receiver").putExtra("show", true));
	}

	public static void sendClose() {
		broadcast(new Intent("receiver").putExtra("close", true));
	}

	/**
	 * @return 0 ha nincs kapcsolat, 1 Wi-Fi (vagy más nem mobil hálózat), 2 mobilhálózat
	 */
	public static int isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager counts as no active network.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return Enums.ConnectionType.NONE;
			}
			// Any connected type other than mobile, such as Ethernet, is reported as WIFI.
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? Enums.ConnectionType.MOBILE : Enums.ConnectionType.WIFI;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return Enums.ConnectionType.NONE;
		}
	}

	// ---------------------------------------------------------------- HTTP

	/** Az alapcímhez fűzi az útvonalat és a kulcs-érték párokat. */
	private static String url(String path, Object... params) {
		String base = ApplicationContext.getUrl();
		// A null base is treated as empty, so the result starts with '/' and has no host.
		if (base == null) {
			base = "";
		}
		StringBuilder sb = new StringBuilder(base);
		// A slash is added only when the base lacks one; path is appended as given, so it must not
		// start with '/' itself.
		if (!base.endsWith("/")) {
			sb.append('/');
		}
		sb.append(path);
		// The query starts with '?' normally and with '&' when path already carries a query; e.g.
		// path "ta/events" with ("lang","hu") gives the base, a slash, then "ta/events?lang=hu".
		return sb.append(query(params, path.contains("?") ? '&' : '?')).toString();
	}

	/**
	 * Turns params, taken as key, value, key, value, into an encoded query string that starts with
	 * first; it returns "" when no pair has a value.
	 */
	private static String query(Object[] params, char first) {
		StringBuilder sb = new StringBuilder();
		try {
			// The i + 1 < length test drops a trailing key that has no value: ("a",1,"b") gives
			// only a=1.
			for (int i = 0; i + 1 < params.length; i += 2) {
				// A null value drops its whole pair, which lets optional parameters such as since
				// be passed unconditionally.
				if (params[i + 1] == null) {
					continue;
				}
				// Keys go in raw; values are stringified with String.valueOf and URL-encoded as
				// UTF-8, so "a b" becomes "a+b" and true becomes "true".
				sb.append(sb.length() == 0 ? first : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		return sb.toString();
	}

	/** Igaz, ha a cím az alapcím gépére mutat. */
	private static boolean isBackend(URL u) {
		String base = ApplicationContext.getUrl();
		try {
			// This is a host-only, case-insensitive match: scheme and port are ignored, so another
			// port on the same host still counts as the backend.
			return base != null && u.getHost() != null && u.getHost().equalsIgnoreCase(new URL(base).getHost());
		} catch (IOException e) {
			return false;
		}
	}

	private static HttpURLConnection open(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 15 s to connect and 60 s between reads; exceeding either throws
		// SocketTimeoutException, an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		// Decided from the request URL before connecting, so absolute URLs to other hosts, such as
		// thumbnails or channel URLs, carry neither header below; each header is sent only when
		// its value is non-null.
		boolean backend = isBackend(conn.getURL());
		if (backend && ApplicationContext.getPassword() != null) {
			conn.setRequestProperty("X-Password", ApplicationContext.getPassword());
		}
		if (backend && sApiKey != null) {
			conn.setRequestProperty("X-Api-Key", sApiKey);
		}
		// Any non-null form, even "", turns the request into a POST; the body is written and
		// closed before the response is read.
		if (form != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// getResponseCode performs the exchange; integer division accepts 200 to 299, e.g. 204 /
		// 100 = 2 passes while 304 / 100 = 3 fails.
		if (conn.getResponseCode() / 100 != 2) {
			int code = conn.getResponseCode();
			// The connection is released here because the caller never receives it on this path.
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn;
	}

	/**
	 * Reads the whole body into memory and decodes it as UTF-8, whatever charset the server
	 * declares.
	 */
	private static String read(String url, String form) throws IOException {
		HttpURLConnection conn = open(url, form);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and on read failure alike, so the connection is released either way.
			conn.disconnect();
		}
	}

	private static String get(String path, Object... params) throws IOException {
		return read(url(path, params), null);
	}

	/** POST űrlappal; ha az url nem abszolút, az alapcímhez képest értendő. */
	private static String post(String urlOrPath, Object... params) throws IOException {
		// startsWith("http") accepts both http and https absolute URLs; anything else is taken as
		// a path under the base.
		String u = urlOrPath.startsWith("http") ? urlOrPath : url(urlOrPath);
		// Calling query with a space as the first separator and then trimming gives a bare form
		// body: ("email","a","password","b") becomes "email=a&password=b"; with no non-null pairs
		// the body is "" and the request is still a POST.
		return read(u, query(params, ' ').trim());
	}

	/** Letölti az url tartalmát a célfájlba; ha progress igaz, kB-ban küldi a haladást. */
	private static File download(String url, File target, boolean progress) throws IOException {
		HttpURLConnection conn = open(url, null);
		try {
			// The length is -1 when the server sends none, and progress is then not reported.
			int total = conn.getContentLength();
			if (progress && total > 0) {
				// Max and progress are in kB; Math.max keeps the max at 1 for files under 1 kB,
				// and 3,000,000 bytes gives a max of 2929.
				sendMax(Math.max(1, total / 1024));
			}
			// Creates missing parent directories; FileOutputStream then replaces any existing file
			// of that name.
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[16384];
				long done = 0;
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					done += n;
					if (progress && total > 0) {
						// Sent after every chunk of up to 16 kB; after the first full chunk done
						// is 16384 and progress is 16.
						sendProgress((int) (done / 1024));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return target;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Never returns null, so callers cannot tell a failed request from an empty list.
	 */
	private static <T> List<T> getList(Type type, String path, Object... params) {
		try {
			// Gson returns null for an empty body, which falls through to the empty list.
			List<T> list = GSON.fromJson(get(path, params), type);
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
			Log.e(TAG, path, e);
		}
		return new ArrayList<>();
	}

	private static boolean check(String kind, String since, String lang) {
		try {
			// Expects a JSON object such as {"update": true}; since and lang are left out of the
			// query when null.
			return JsonParser.parseString(get("ta/" + kind + "/check", "since", since, "lang", lang))
					.getAsJsonObject().get("update").getAsBoolean();
		} catch (Exception e) {
			Log.e(TAG, kind, e);
			return false;
		}
	}

	private static List<Integer> deleted(String kind, String since) {
		// Returns the integer list from ta/<kind>/deleted; since is left out when null, and the
		// list is empty on failure.
		return getList(new TypeToken<List<Integer>>() {}.getType(), "ta/" + kind + "/deleted", "since", since);
	}

	private static File cacheFile(String name) {
		// Names are fixed inside the cache directory, so each call with the same name reuses and
		// overwrites the same file.
		return new File(ApplicationContext.getAppContext().getCacheDir(), name);
	}

	/** Letölti a zip csomagot, és a célkönyvtárba csomagolja ki. Hibát nem dob. */
	private static void downloadPack(String url, String targetDir) {
		try {
			// Every pack shares the cache file pack.zip, which the next download overwrites.
			File zip = download(url, cacheFile("pack.zip"), false);
			// The target directory is passed with a trailing separator.
			new Decompress(zip.getAbsolutePath(), targetDir + File.separator, true).doWork();
		} catch (Exception e) {
			Log.e(TAG, url, e);
		}
	}

	/**
	 * Comma-joins the ids with no spaces, e.g. [3, 7, 12] gives "3,7,12"; an empty list gives "".
	 */
	private static String ids(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- application content

	/**
	 * Letölti az alkalmazás tartalomcsomagját (zip, gyökérkönyvtára a projekt azonosítója).
	 *
	 * @return a letöltött zip helye
	 */
	public static String downloadApplicationFW3() throws Exceptions.ApplicationException {
		// The progress text shows step 1 of getUpdateMaxSteps(true).
		sendMessage(ApplicationContext.getLangResource("msg_download_data") + " 1/"
				+ ApplicationContext.getUpdateMaxSteps(true));
		try {
			// fw, lang and since become query parameters, and any null among them is left out.
			String u = url("app/" + ApplicationContext.getGuid() + "/package.zip", "fw", ApplicationContext.getFWVersion(),
					"lang", ApplicationContext.getContentLang(), "since", ApplicationContext.getApplicationLastUpdate());
			// Progress is broadcast in kB while app_package.zip in the cache is overwritten.
			return download(u, cacheFile("app_package.zip"), true).getAbsolutePath();
		} catch (IOException e) {
			throw new Exceptions.ApplicationException("Exception", e);
		}
	}

	/** A régi (FW 1/2) csomagformátumot a szerver nem adja; nincs mit letölteni. */
	public static String downloadProjects(ArrayList<Integer> projectIds, boolean forced) {
		Log.w(TAG, "downloadProjects: legacy package format is not served");
		return null;
	}

	public static Boolean updateApplication() {
		return true;
	}

	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projectIds)
			throws Exceptions.ApplicationException {
		try {
			// The response is parsed as XML by MessageParser, not as JSON; the project ids are
			// sent comma-joined.
			return MessageParser.getProjectUpdateDataFromXml(
					get("app/" + ApplicationContext.getGuid() + "/projects/updates", "ids", ids(projectIds)));
		} catch (IOException e) {
			throw new Exceptions.ApplicationException("Exception", e);
		}
	}

	// ---------------------------------------------------------------- editor audio

	public static ArrayList<AudioPackage> checkAudioFiles(ArrayList<Integer> projectIds) throws IOException {
		// IOExceptions reach the caller; an empty body gives an empty list.
		ArrayList<AudioPackage> list = GSON.fromJson(get("audio", "projects", ids(projectIds)),
				new TypeToken<ArrayList<AudioPackage>>() {}.getType());
		return list == null ? new ArrayList<AudioPackage>() : list;
	}

	public static boolean isAudioFilesDownload(String lang) {
		Context ctx = ApplicationContext.getAppContext();
		// The flag short-circuits; otherwise FileDAO is asked whether sound files exist for the
		// default project and this language.
		return ApplicationContext.isEditorSoundDownloaded() || FileDAO.getInstance(ctx)
				.soundFilesExistsByParams(ProjectDAO.getInstance(ctx).getDefaultProject(), lang);
	}

	public static String downloadAudioFiles(int projectId, String lang) throws IOException {
		// Saved as audio.zip in the cache, replacing any earlier download, and the absolute path
		// is returned.
		return download(url("audio/" + projectId + "/" + lang + ".zip"), cacheFile("audio.zip"), false).getAbsolutePath();
	}

	public static List<ProjectRSS> getProjectsRSS(String lang) {
		try {
			// Unlike getList, this returns null on any failure and on an empty body.
			return GSON.fromJson(get("rss/projects", "lang", lang), new TypeToken<List<ProjectRSS>>() {}.getType());
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		}
	}

	// ---------------------------------------------------------------- events

	public static boolean checkEventsUpdate(String since, String lang) {
		return check("events", since, lang);
	}

	public static List<NativeEvent> getAllEventsReduced(String lang) {
		return getList(new TypeToken<List<NativeEvent>>() {}.getType(), "ta/events", "lang", lang);
	}

	public static List<EventCategory> getEventCategories(String lang) {
		return getList(new TypeToken<List<EventCategory>>() {}.getType(), "ta/events/categories", "lang", lang);
	}

	public static List<EventCity> getCities() {
		return getList(new TypeToken<List<EventCity>>() {}.getType(), "ta/cities");
	}

	// ---------------------------------------------------------------- sights

	public static boolean checkSightsUpdate(String since, String lang) {
		return check("sights", since, lang);
	}

	public static List<Sight> getAllSights(String lang, String since, boolean full) {
		// full is sent as "true" or "false", and since is left out when null.
		return getList(new TypeToken<List<Sight>>() {}.getType(), "ta/sights", "lang", lang, "since", since, "full", full);
	}

	public static List<SightCategory> getSightCategories(String lang) {
		return getList(new TypeToken<List<SightCategory>>() {}.getType(), "ta/sights/categories", "lang", lang);
	}

	public static List<EventCity> getSightCities(String lang) {
		return getList(new TypeToken<List<EventCity>>() {}.getType(), "ta/sights/cities", "lang", lang);
	}

	public static List<Region> getRegions(String lang) {
		return getList(new TypeToken<List<Region>>() {}.getType(), "ta/regions", "lang", lang);
	}

	public static List<Integer> getDeletedSights(String since) {
		return deleted("sights", since);
	}

	/** A látnivaló bélyegképét a sights könyvtárba menti &lt;id&gt;.jpg néven. */
	public static void saveSightThumbnail(Sight sight) throws IOException {
		// Goes through a temporary cache file so the bytes can be checked as an image before
		// anything is saved.
		File tmp = download(sight.getThumbnail(), cacheFile("thumb.tmp"), false);
		Bitmap bmp = BitmapFactory.decodeFile(tmp.getAbsolutePath());
		// The temporary file is removed before the check, whether or not it decoded.
		tmp.delete();
		// Undecodable data throws, and nothing is written to the sights directory.
		if (bmp == null) {
			throw new IOException("Not an image: " + sight.getThumbnail());
		}
		// Re-encoded as JPEG at quality 85 whatever format the server sent, replacing any earlier
		// <id>.jpg.
		OutputStream out = new FileOutputStream(new File(ApplicationContext.getSightsDir(), sight.getId() + ".jpg"));
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
	}

	// ---------------------------------------------------------------- tours

	public static boolean checkToursUpdate(String since, String lang) {
		return check("tours", since, lang);
	}

	public static List<Integer> getDeletedTours(String since) {
		return deleted("tours", since);
	}

	public static List<Tour> getTours(String lang, String since) {
		// Unlike getList, this returns null on any failure or empty body, so callers must check
		// for null.
		try {
			return GSON.fromJson(get("ta/tours", "lang", lang, "since", since), new TypeToken<List<Tour>>() {}.getType());
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		}
	}

	public static List<TourCity> getTourCities(String lang) {
		return getList(new TypeToken<List<TourCity>>() {}.getType(), "ta/tours/cities", "lang", lang);
	}

	public static List<TourCategory> getTourCategories(String lang) {
		return getList(new TypeToken<List<TourCategory>>() {}.getType(), "ta/tours/categories", "lang", lang);
	}

	/** A túra csomagját a túra könyvtárába csomagolja ki (tour_&lt;id&gt;.json és fájljai). */
	public static void downloadTour(String zipUrl, int tourId) {
		// Errors are only logged by downloadPack, so the caller cannot tell whether the tour
		// arrived.
		downloadPack(zipUrl, ApplicationContext.getTourDir(tourId));
	}

	/** A túra bélyegképét (&lt;id&gt;.jpg) és térképfájlját (&lt;id&gt;_map.jpg vagy &lt;id&gt;.gpx) a túrák könyvtárába menti. */
	public static void saveTourFiles(Tour tour) throws IOException {
		// Skipped when the switch is off or the URL is null or empty.
		if (TOURS_DOWNLOAD_THUMBNAILS && !android.text.TextUtils.isEmpty(tour.getThumbnail())) {
			download(tour.getThumbnail(), tour.getThumbnailFile(), false);
		}
		if (tour.hasMap() && !android.text.TextUtils.isEmpty(tour.getMapFileUrl())) {
			// mapType 1 is saved as an image and anything else as GPX: tour 42 gives 42_map.jpg
			// for type 1 and 42.gpx otherwise.
			download(tour.getMapFileUrl(), new File(ApplicationContext.getToursDir(), tour.getId() + (tour.getMapType() == 1 ? "_map.jpg" : ".gpx")), false);
		}
	}

	// ---------------------------------------------------------------- national values

	public static boolean checkNationalValuesUpdate(String since, String lang) {
		return check("nationalvalues", since, lang);
	}

	public static List<Integer> getDeletedNationalValues(String since) {
		return deleted("nationalvalues", since);
	}

	public static List<NationalValue> getNationalValues(String since, String lang) {
		return getList(new TypeToken<List<NationalValue>>() {}.getType(), "ta/nationalvalues", "lang", lang, "since", since);
	}

	public static List<NationalValue.Category> getNationalValueCategories(String lang) {
		return getList(new TypeToken<List<NationalValue.Category>>() {}.getType(), "ta/nationalvalues/categories", "lang", lang);
	}

	public static List<NationalValue.ValueStore> getNationalValueStores(String lang) {
		return getList(new TypeToken<List<NationalValue.ValueStore>>() {}.getType(), "ta/nationalvalues/stores", "lang", lang);
	}

	// ---------------------------------------------------------------- offers

	public static boolean checkOffersUpdate(String since, String lang) {
		return check("offers", since, lang);
	}

	public static List<Integer> getDeletedOffers(String since) {
		return deleted("offers", since);
	}

	public static List<OfferCategory> getOfferCategories(String lang) {
		return getList(new TypeToken<List<OfferCategory>>() {}.getType(), "ta/offers/categories", "lang", lang);
	}

	public static List<Offer> getOffers(String since, String lang) throws IOException {
		// Unlike most list methods here, IOExceptions reach the caller; an empty body gives an
		// empty list.
		List<Offer> list = GSON.fromJson(get("ta/offers", "lang", lang, "since", since), new TypeToken<List<Offer>>() {}.getType());
		return list == null ? new ArrayList<Offer>() : list;
	}

	/** Az ajánlat bélyegképét az offer könyvtárba menti &lt;id&gt;.png néven. */
	public static void saveOfferThumbnail(Offer offer) throws IOException {
		// The bytes are stored as downloaded; only the file name ends in .png.
		download(offer.getThumbnail(), new File(ApplicationContext.getOfferImagesDir(), offer.getId() + ".png"), false);
	}

	// ---------------------------------------------------------------- games

	/** @return játék azonosító - utolsó módosítás (módosítható map) */
	public static Map<Integer, Date> gameUpdateInfo(String lang) {
		// Returned even on failure, holding whatever entries were parsed before it; it is never
		// null.
		Map<Integer, Date> result = new HashMap<>();
		try {
			// SimpleDateFormat is not thread-safe, so each call makes its own.
			SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			// Expects an object mapping game id strings to date strings, e.g. "12" mapped to a
			// yyyy-MM-dd HH:mm:ss value.
			JsonObject obj = JsonParser.parseString(get("ta/games/updates", "lang", lang)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
				// A non-numeric key or an unparsable date ends the loop, and the entries already
				// added stay in the map.
				result.put(Integer.valueOf(e.getKey()), df.parse(e.getValue().getAsString()));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return result;
	}

	public static List<Game> getGames(String lang) {
		List<Game> games = getList(new TypeToken<List<Game>>() {}.getType(), "ta/games", "lang", lang);
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		for (Game game : games) {
			try {
				// Each game is parsed on its own: a bad updatedAt leaves that game's date unset
				// and is logged, and the remaining games continue.
				game.setUpdatedAtDate(df.parse(game.getUpdatedAt()));
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		return games;
	}

	public static List<GameType> getGameTypes(String lang) {
		return getList(new TypeToken<List<GameType>>() {}.getType(), "ta/games/types", "lang", lang);
	}

	/** A játék bélyegképét a játékok könyvtárába menti &lt;id&gt;.jpg néven. */
	public static void saveGameThumbnail(Game game) throws IOException {
		// Nothing is downloaded when the switch is off or the game has no thumbnail URL.
		if (GAMES_DOWNLOAD_THUMBNAILS && !android.text.TextUtils.isEmpty(game.getThumbnail())) {
			download(game.getThumbnail(), game.getThumbnailFile(), false);
		}
	}

	/** A játék csomagját a játék könyvtárába csomagolja ki (game_&lt;id&gt;.json és fájljai). */
	public static void downloadGame(int gameId) {
		// The zip comes from the backend host, so it carries the credential headers; errors are
		// only logged.
		downloadPack(url("ta/games/" + gameId + ".zip"), ApplicationContext.getGameDir(gameId));
	}

	/** A játék egy mentett eredményét feltölti a szerver ranglistájára. */
	public static boolean uploadGameScore(int gameId, int levelId, String name, int score, long time) {
		try {
			// Sent as a form POST; the response body is ignored, and true means only that the
			// status was 2xx.
			post("ta/games/scores", "game", gameId, "level", levelId, "name", name, "score", score, "time", time);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
	}

	/** @return a játék ranglistája a szerverről (levelId 0: minden szint), a legjobb eredménnyel kezdve */
	public static List<GameSave.GameSaveItem> getGameRanking(int gameId, int levelId) {
		// levelId 0 is still sent, since only null values are dropped from the query.
		return getList(new TypeToken<List<GameSave.GameSaveItem>>() {}.getType(), "ta/games/scores", "game", gameId, "level", levelId);
	}

	// ---------------------------------------------------------------- organizers

	public static boolean checkOrganizerUpdate(String since, String lang) {
		return check("organizers", since, lang);
	}

	public static List<Organizer> getOrganizers(String lang) throws IOException {
		// IOExceptions reach the caller; an empty body gives an empty list.
		List<Organizer> list = GSON.fromJson(get("ta/organizers", "lang", lang), new TypeToken<List<Organizer>>() {}.getType());
		return list == null ? new ArrayList<Organizer>() : list;
	}

	// ---------------------------------------------------------------- single file

	/**
	 * Letölti a fájlt az alkalmazás downloads könyvtárába.
	 *
	 * @return a letöltött fájl helye, hiba esetén ""
	 */
	public static String downloadFile(String url, ProgressDialog pd) throws Exceptions.ApplicationException {
		try {
			// The last path segment excludes any query string, so a URL ending in
			// /docs/guide.pdf?x=1 yields guide.pdf.
			String name = Uri.parse(url).getLastPathSegment();
			// new File(name).getName() strips any directory parts, and with no segment the file is
			// named "file"; it is saved under <appPath>/downloads, replacing a file of the same
			// name.
			File target = new File(ApplicationContext.getAppPath() + File.separator + "downloads", name == null ? "file" : new File(name).getName());
			return download(url, target, false).getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, url, e);
			return "";
		}
	}

	// ---------------------------------------------------------------- push

	public static List<PushChannel> getAllPushChannels() {
		try {
			// The channel list arrives as XML for MessageParser; the result is null on any
			// failure.
			return MessageParser.getPushChannelsFromXml(get("push/channels"));
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		}
	}

	/**
	 * Posts the device id, token and the channel's id, key and value to the given URL; null fields
	 * are left out of the form.
	 */
	private static boolean pushRequest(String url, PushChannel channel, String lang) {
		try {
			// The URL is the channel's own, so it gets the credential headers only when it is on
			// the backend host.
			post(url, "channel", channel.getId(), "lang", lang, "device", ApplicationContext._getDeviceId(),
					"token", Prefs.getGCMToken(ApplicationContext.getAppContext()),
					"key", channel.getKey(), "value", channel.getValue());
			// true means only that the server answered with a 2xx status.
			return true;
		} catch (Exception e) {
			Log.e(TAG, url, e);
			return false;
		}
	}

	public static boolean registerToChannel(PushChannel channel, String lang) {
		return pushRequest(channel.getRegistrationUrl(), channel, lang);
	}

	public static boolean unRegisterToChannel(PushChannel channel, String lang) {
		return pushRequest(channel.getUnRegistrationUrl(), channel, lang);
	}

	// ---------------------------------------------------------------- user

	/** @return a bejelentkezett felhasználó, vagy null, ha a bejelentkezés nem sikerült */
	public static User loginUser(String email, String password) {
		try {
			// Credentials go in a form POST body, and the JSON reply is read as a User.
			User user = GSON.fromJson(post("user/login", "email", email, "password", password), User.class);
			// The key is kept for later requests; a null reply clears it.
			sApiKey = user == null ? null : user.getApiKey();
			return user;
		} catch (Exception e) {
			// On an exception the previously stored key stays in place.
			Log.e(TAG, "", e);
			return null;
		}
	}

	public static TARatingsCollection getOwnRatings() {
		// Never null: failures give an empty or partly filled collection.
		TARatingsCollection ratings = new TARatingsCollection();
		try {
			JsonArray arr = JsonParser.parseString(get("user/ratings")).getAsJsonArray();
			for (JsonElement el : arr) {
				JsonObject o = el.getAsJsonObject();
				// Each item needs for, id, rating and updatedAt; a missing one throws and ends the
				// loop, keeping the ratings inserted before it.
				ratings.insert(o.get("for").getAsString(), o.get("id").getAsInt(), o.get("rating").getAsInt(),
						o.get("updatedAt").getAsString());
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ratings;
	}

	/** Sends the logged-in user's rating of the place ('sight' or 'tour'); the server keeps it. */
	public static void rate(String ratingFor, int id, int rating) {
		try {
			// After a restart the key of the stored login is used.
			if (sApiKey == null) {
				// The stored key is kept in sApiKey, so later calls use it too.
				sApiKey = Prefs.getUserData(ApplicationContext.getAppContext()).getApiKey();
			}
			// Success or failure is not reported to the caller.
			post("user/rate", "for", ratingFor, "id", id, "rating", rating);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	public static List<String> getNicknamePrefixes() {
		// Uses the app language, not the content language the other requests use.
		return getList(new TypeToken<List<String>>() {}.getType(), "user/nicknames", "lang", ApplicationContext.getAppLang());
	}

	/** A jelszót a hívó a User apiKey mezőjében adja át. */
	public static boolean registerUser(User user) {
		try {
			post("user/register", "nickname", user.getNickname(), "email", user.getEmail(), "password", user.getApiKey());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
	}

	public static void geofenceLog(int transition, int objectId, String objectType) {
		try {
			// Failures are only logged and never reach the caller.
			post("log/geofence", "transition", transition, "id", objectId, "type", objectType,
					"device", ApplicationContext._getDeviceId());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
