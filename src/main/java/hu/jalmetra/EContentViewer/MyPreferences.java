/*
 * Keeps the app's per-user state in one private SharedPreferences file named "preferences". Saved
 * and rated page ids are stored as comma-separated strings, while favourites, rates and push
 * channels are stored as Gson JSON lists; the rest are single scalar values. Every write reads the
 * whole stored value, changes it in memory and writes it back with a synchronous commit. The
 * favourites and rates getters create and persist an empty list on first read. Some queries pass
 * the stored ids to database DAOs to resolve item ids.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MyPreferences {
	private static final String PREFS_NAME = "preferences";
	private static final String KEY_SAVED_PAGES = "saved_pages";
	private static final String KEY_RATED = "rated";
	private static final String KEY_FAVOURITES = "favourites";
	private static final String KEY_RATE = "rate";
	private static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_LOGIN = "login";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_LAST_RSS_CHECK = "rss_check";
	public static final String KEY_HELP_SHOWN = "help_shown";
	
	public static void saveHelpShown(Context c, boolean b) {
		c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_HELP_SHOWN, b).commit();
	}
	
	/**
	 * Returns false until saveHelpShown has stored a value.
	 */
	public static boolean isHelpShown(Context c) {
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_HELP_SHOWN, false);
	}

	/**
	 * Resolves the content's category group from the database and saves the id under a per-group
	 * key: group 4 gives "saved_pages4", and a null group concatenates as "saved_pagesnull". The
	 * list is capped at ten, like savePage.
	 */
	public static void savePageWithCategoryGroup(Context c, int id) {
		Integer group = ContentCategoryDAO.getInstance(
				ApplicationContext.getAppContext())
				.selectCategoryGroupByContentId(id);
		addNewElement(c, true, KEY_SAVED_PAGES + group, id);
	}

	public static void savePage(Context c, int id) {
		addNewElement(c, true, KEY_SAVED_PAGES, id);
	}

	/**
	 * maxLength is false, so the rated list is never trimmed and grows with every new id.
	 */
	public static void setRated(Context c, int id) {
		addNewElement(c, false, KEY_RATED, id);
	}

	/**
	 * Reads the whole JSON list, appends the pair without checking for an existing equal pair, and
	 * writes the list back.
	 */
	public static void addFavourite(Context c, int id, int item_id) {
		List<Pair<Integer, Integer>> list = getFavourites(c);
		Log.d("addFavourite: ", id + " ** " + item_id);
		list.add(new Pair<Integer, Integer>(id, item_id));
		saveFavourites(c, list);
	}

	public static void removeFavourite(Context c, int id, int item_id) {
		List<Pair<Integer, Integer>> list = getFavourites(c);
		Pair<Integer, Integer> removeList = new Pair<Integer, Integer>(id,
				item_id);
		for (int i = 0; i < list.size(); i++) {
			Pair<Integer, Integer> p = list.get(i);
			// Pairs are matched by comparing both Integer values with equals, not by Pair
			// identity.
			if (p.first.equals(removeList.first)
					&& p.second.equals(removeList.second)) {
				list.remove(i);
			}
		}
		saveFavourites(c, list);
	}

	public static List<Pair<Integer, Integer>> getFavourites(Context c) {
		String json = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_FAVOURITES, "");
		// When the key is absent the default is "", for which Gson returns null; that case is
		// turned into an empty list.
		List<Pair<Integer, Integer>> list = new Gson().fromJson(json,
				new TypeToken<List<Pair<Integer, Integer>>>() {
				}.getType());
		if (list == null) {
			list = new ArrayList<Pair<Integer, Integer>>();
			saveFavourites(c, list);
		}
		return list;
	}

	public static void saveFavourites(Context c,
			List<Pair<Integer, Integer>> list) {
		// The TypeToken keeps the generic element type, so the pairs are written as a typed list.
		String json = new Gson().toJson(list,
				new TypeToken<List<Pair<Integer, Integer>>>() {
				}.getType());
		c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_FAVOURITES, json).commit();
	}

	public static void addRate(Context c, Rate rate) {
		List<Rate> list = getRates(c);
		// Matching relies on Rate's own equals. An equal entry is replaced at its current
		// position; a new one is appended at the end.
		if (!list.contains(rate)) {
			list.add(rate);
		} else {
			list.set(list.indexOf(rate), rate);
		}
		saveRates(c, list);
	}

	public static void ramoveRate(Context c, Rate rate) {
		List<Rate> list = getRates(c);
		// Only the first entry equal to rate is removed.
		list.remove(rate);
		saveRates(c, list);
	}

	public static List<Rate> getRates(Context c) {
		String json = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_RATE, "");
		List<Rate> list = new Gson().fromJson(json, new TypeToken<List<Rate>>() {
		}.getType());
		if (list == null) {
			list = new ArrayList<Rate>();
			saveRates(c, list);
		}
		return list;
	}

	public static void saveRates(Context c, List<Rate> list) {
		String json = new Gson().toJson(list,
				new TypeToken<List<Rate>>() {
				}.getType());
		c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_RATE, json).commit();
	}

	/**
	 * Scans the rates linearly and returns the first one whose id matches and whose type equals
	 * the given type ignoring case, or null if none does.
	 */
	public static Rate getRate(Context c, String type, int id) {
		List<Rate> list = getRates(c);
		for (Rate r : list) {
			if (r.getId() == id && r.getType().equalsIgnoreCase(type)) {
				return r;
			}
		}
		return null;
	}

	public static boolean containsFavourite(Context c, int id, int item_id) {
		List<Pair<Integer, Integer>> list = getFavourites(c);
		Pair<Integer, Integer> checkList = new Pair<Integer, Integer>(id,
				item_id);
		for (Pair<Integer, Integer> p : list) {
			if (p.first.equals(checkList.first)
					&& p.second.equals(checkList.second)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads only the plain "saved_pages" key, so ids stored by savePageWithCategoryGroup under
	 * group keys are not included.
	 */
	public static ArrayList<Integer> getSavedPages(Context c) {
		return getElements(c, KEY_SAVED_PAGES);
	}

	public static ArrayList<Integer> getFavouritePages(Context c) {
		return getElements(c, KEY_FAVOURITES);
	}

	public static ArrayList<Integer> getRatedPages(Context c) {
		return getElements(c, KEY_RATED);
	}

	public static boolean isFavouritePage(Context c, int id) {
		ArrayList<Integer> list = getElements(c, KEY_FAVOURITES);
		return list.contains(id);
	}

	public static boolean isRatedPage(Context c, int id) {
		ArrayList<Integer> list = getElements(c, KEY_RATED);
		return list.contains(id);
	}

	/**
	 * The stored ids are passed to the DAO, which returns the matching item ids of the given type.
	 * The DAO is obtained from the application context, not from c.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context c,
			String type) {
		ArrayList<Integer> favouritesIds = getFavouritePages(c);
		MyContentDAO mcd = MyContentDAO.getInstance(ApplicationContext
				.getAppContext());
		ArrayList<Integer> items = mcd.selectFavouriteItemIdsByContentIds(
				favouritesIds, type);
		return items;
	}

	public static ArrayList<Integer> getRatedListItems(Context c,
			String type) {
		ArrayList<Integer> ratedIds = getRatedPages(c);
		MyContentDAO mcd = MyContentDAO.getInstance(ApplicationContext
				.getAppContext());
		ArrayList<Integer> items = mcd.selectListItemIdsByNextPageIds(
				ratedIds, type);
		return items;
	}

	/**
	 * Stores ids as a comma-separated string with a trailing comma. For example, "3,7," parses to
	 * [3,7], and adding 9 writes back "3,7,9,".
	 */
	private static void addNewElement(Context c, boolean maxLength,
			String key, int id) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String recents = settings.getString(key, "");
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (!Toolkit.isNullOrEmpty(recents)) {
			StringTokenizer tokens = new StringTokenizer(recents, ",");
			while (tokens.hasMoreTokens()) {
				// Integer.parseInt throws NumberFormatException if any stored token is not a
				// number.
				list.add(Integer.parseInt(tokens.nextToken()));
			}
		}
		// A duplicate id leaves the list unchanged, but the string is still written back.
		if (!list.contains(id)) {
			// with maxLength set, only the 10 most recent ids are kept
			if (maxLength && list.size() == 10) {
				// The oldest id is at index 0, so when the list is full the first entry is dropped
				// before the new id is appended.
				list.remove(0);
			}
			list.add(id);
		}
		// The trailing comma is harmless because StringTokenizer skips empty tokens when reading.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i)).append(",");
		}
		settings.edit().putString(key, sb.toString()).commit();
	}

	private static void removeElement(Context c, String key, int id) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String recents = settings.getString(key, "");
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (!Toolkit.isNullOrEmpty(recents)) {
			StringTokenizer tokens = new StringTokenizer(recents, ",");
			while (tokens.hasMoreTokens()) {
				list.add(Integer.parseInt(tokens.nextToken()));
			}
		}
		// Integer.valueOf makes this call remove(Object), which removes by value; a plain int
		// would call remove(int) and remove by index.
		list.remove(Integer.valueOf(id));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i)).append(",");
		}
		settings.edit().putString(key, sb.toString()).commit();
	}

	private static ArrayList<Integer> getElements(Context c, String key) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String recents = settings.getString(key, "");
		ArrayList<Integer> list = new ArrayList<Integer>();
		// An absent or empty value yields an empty list.
		if (!Toolkit.isNullOrEmpty(recents)) {
			StringTokenizer tokens = new StringTokenizer(recents, ",");
			while (tokens.hasMoreTokens()) {
				list.add(Integer.parseInt(tokens.nextToken()));
			}
		}
		return list;
	}

	public static void saveFontSize(Context c, int fontSize) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {
			editor.putInt(KEY_FONT_SIZE, fontSize);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getFontSize(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 100 when no size has been saved.
		return settings.getInt(KEY_FONT_SIZE, 100);
	}
	
	public static final String KEY_GCM_TOKEN = "gcm_token";
	public static void saveGCMToken(Context c, String gcmToken) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {
			editor.putString(KEY_GCM_TOKEN, gcmToken);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getGCMToken(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(KEY_GCM_TOKEN, "");
	}

	public static final String KEY_PUSH_SUBSCRIBED = "push_subscribed";

	public static void savePushSubscribed(Context c, boolean b) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_PUSH_SUBSCRIBED, b);
		editor.commit();
	}

	public static boolean isPushSubscribed(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to true, so the user counts as subscribed until false is saved.
		return settings.getBoolean(KEY_PUSH_SUBSCRIBED, true);
	}

	public static final String KEY_PUSH_CHANNELS = "push_channels";

	public static void savePushChannels(Context c,
			List<PushChannel> list) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_PUSH_CHANNELS, new Gson().toJson(list));
		editor.commit();
	}

	/**
	 * Returns null when no channels have been saved, because Gson yields null for the default "".
	 */
	public static ArrayList<PushChannel> getPushChannels(Context c) {
		List<PushChannel> ret = null;
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Gson g = new Gson();
		String json = settings.getString(KEY_PUSH_CHANNELS, "");
		if (json != null) {
			ret = g.fromJson(json, new TypeToken<ArrayList<PushChannel>>() {
			}.getType());
		}
		return (ArrayList<PushChannel>) ret;
	}
	
	public static void saveLastRssCheck(Context c, long milis) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_LAST_RSS_CHECK, milis);
		editor.commit();
	}

	public static long getLastRssCheck(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 if no check time was ever saved.
		return settings.getLong(KEY_LAST_RSS_CHECK, 0);
	}

	public static void clear(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Removes every key in the file, including favourites, rates, the token and the push
		// settings.
		settings.edit().clear().commit();
	}
}
