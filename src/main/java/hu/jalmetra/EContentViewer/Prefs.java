/*
 * Persists the app's settings and small user data in one private SharedPreferences file through
 * static getters and setters. Each method opens the file on every call and commits its writes
 * synchronously. Scalars are stored directly. Structured values (item lists, push channels, game
 * states and saves, ratings, user and subscription) are stored as Gson JSON strings. Page id sets
 * are comma-separated strings handled by addNewElement, removeElement and getElements. getLists
 * seeds and rewrites the item lists that the favourite lookups build on, and getSubscriptionState
 * combines the stored user and subscription.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Subscription;
import hu.jalmetra.EContentViewer.Bean.TARatingsCollection;
import hu.jalmetra.EContentViewer.Bean.User;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Prefs {
	/**
	 * Name of the preferences file that every method uses, apart from the language pair at the
	 * end, which uses its own file.
	 */
	private final static String PREFS_NAME = "preferences";
	public final static String KEY_GCM_TOKEN = "gcm_token";
	public final static String KEY_PUSH_SUBSCRIBED = "push_subscribed";
	public final static String KEY_PUSH_CHANNELS = "push_channels";
	public final static String KEY_INSIDE_PUSH_SUBSCRIBED = "inside_push_subscribed";
	public final static String KEY_LAST_UPDATE = "last_update";
	public final static String KEY_LAST_RSS_CHECK = "rss_check";
	public final static String KEY_LAST_SIGHT_UPDATE = "last_sights_update";
	public final static String KEY_LAST_MAKASZ_UPDATE = "last_makasz_update";
	public final static String KEY_AUTO_UPDATE = "auto_update";
	public final static String KEY_LISTS = "lists";
	public final static String KEY_HELP_SHOWN = "help_shown";
	public final static String KEY_GAME_STATES = "game_states";
	public final static String KEY_GAME_SAVES = "game_saves";
	public final static String KEY_SIGHTS_AUTO_UPDATE = "sights_auto_update";
	public final static String KEY_SIGHTS_DELETE_AND_UPDATE_AT_START = "SIGHTS_DELETE_AND_UPDATE_AT_START";
	public final static String KEY_PUSH_MESSAGE = "push_message";
	public final static String KEY_RATINGS = "RATINGS";
	public final static String KEY_TA_DB_VERSION = "TA_DB_VERSION";
	public final static String KEY_USER_DATA = "USER_DATA";
	public final static String KEY_SUBSCRIPTION_DATA = "SUBSCRIPTION_DATA";
	private final static String KEY_FONT_SIZE = "font_size";
	private final static String KEY_CURRENTLANG = "currentLang";
	private final static String KEY_FAVOURITES = "favourites";
	private final static String KEY_RATED = "rated";
	private final static String KEY_SAVED_PAGES = "saved_pages";
	public final static String KEY_LOGIN = "login";

	private final static String KEY_DARKMODE = "DARKMODE";
	private final static String PUSH_REG = "PUSH_REG";
	private final static String LOCATION_REG = "LOCATION_REG";
	

	private static final String TAG = "Prefs";

	/**
	 * Removes every key from the main file in one commit. The current language survives because
	 * setCurrentLang and getCurrentLang use a separate file.
	 */
	public static void clear(Context ctx){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.clear().commit();
	}
	
	public static void saveLastEventUpdate(Context ctx, long timeInMillis) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(KEY_LAST_UPDATE, timeInMillis);

        editor.commit();
    }
	
	/**
	 * Returns 0 when no update time has been saved, so a state that was never updated reads as
	 * time 0.
	 */
	public static long getLastEventUpdate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getLong(KEY_LAST_UPDATE, 0);
    }
	
	public static void saveLastTAUpdate(Context ctx, long timeInMillis) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(KEY_LAST_SIGHT_UPDATE, timeInMillis);

        editor.commit();
    }
	
	/**
	 * Like the other timestamp getters, this returns 0 when nothing was ever saved under its key.
	 */
	public static long getLastTAUpdate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getLong(KEY_LAST_SIGHT_UPDATE, 0);
    }
	
	public static void saveLastMakaszUpdate(Context ctx, long timeInMillis) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(KEY_LAST_MAKASZ_UPDATE, timeInMillis);

        editor.commit();
    }
	
	public static long getLastMakaszUpdate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getLong(KEY_LAST_MAKASZ_UPDATE, 0);
    }
	
	public static void saveAutoUpdate(Context ctx, boolean autoUpdate) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(KEY_AUTO_UPDATE, autoUpdate);

        editor.commit();
    }
	
	/**
	 * Auto update counts as on until saveAutoUpdate stores false.
	 */
	public static boolean isAutoUpdate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getBoolean(KEY_AUTO_UPDATE, true);
    }
	
	public static void saveLists(Context ctx, List<ItemList> items) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        
        Gson gson = new Gson();
        String json = gson.toJson(items);
        
        editor.putString(KEY_LISTS, json);

        editor.commit();
	}
	
	/**
	 * Decodes the stored JSON list. Gson returns null for the empty default string, so on first
	 * use, or after an empty list was saved, a single list named by the menu_fav string resource
	 * is created. Every caller of this method (getItemListByName, listContainsPair, getFavourites,
	 * containsFavourite) therefore also triggers a commit through the write-back below.
	 */
	public static List<ItemList> getLists(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

		Gson gson = new Gson();
		String json = prefs.getString(KEY_LISTS, "");
		List<ItemList> obj = null;
		if(json != null){
			obj = gson.fromJson(json, new TypeToken<List<ItemList>>(){}.getType());
		}
		if(obj == null || obj.isEmpty()){
			obj = new ArrayList<ItemList>();
			obj.add(new ItemList(ctx.getString(R.string.menu_fav)));
		}
		// The write-back is unconditional: the first time it persists the seeded default list, and
		// on later calls it rewrites the same content.
		saveLists(ctx, obj);
		return obj;
	}	
	
	/**
	 * Linear search by exact, case-sensitive name over getLists. Returns the first match, or null
	 * when none matches.
	 */
	public static ItemList getItemListByName(Context ctx, String name){
		List<ItemList> lists = getLists(ctx);
		if(lists != null){
			for(int i=0; i < lists.size(); i++){
				if(lists.get(i).getName().equals(name)){
					return lists.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true at the first list whose containsPair accepts the item. getLists always supplies
	 * at least one list.
	 */
	public static boolean listContainsPair(Context ctx, Pair<Integer, Integer> item){
		List<ItemList> lists = getLists(ctx);
		for (ItemList l : lists) {
			if(l.containsPair(item)){
				return true;
			}
		}
		return false;
	}
	
	public static void saveHelpShown(Context ctx, boolean deleted) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(KEY_HELP_SHOWN, deleted);

        editor.commit();
    }
	
	/**
	 * Defaults to false until saveHelpShown stores a value.
	 */
	public static boolean isHelpShown(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(KEY_HELP_SHOWN, false);
	}
	
	/**
	 * Stores the page id under a per-group key: the page's category group, looked up through
	 * ContentCategoryDAO with the application context rather than ctx, appended to
	 * KEY_SAVED_PAGES. At most 10 ids are kept per group. getSavedPages reads only the bare
	 * KEY_SAVED_PAGES key, so ids saved here are not returned by it.
	 */
	public static void savePageWithCategoryGroup(Context ctx, int pageId){
		addNewElement(ctx, true, KEY_SAVED_PAGES + ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(pageId), pageId);
	}
	
	/**
	 * Uses the bare saved-pages key with the 10-entry limit; this is the key getSavedPages reads.
	 */
	public static void savePage(Context ctx, int pageId){
		addNewElement(ctx, true, KEY_SAVED_PAGES, pageId);
	}
	
	/**
	 * Rated and favourite ids are stored without the 10-entry limit, and re-adding an existing id
	 * leaves the stored string unchanged.
	 */
	public static void setRated(Context ctx, int pageId){
		addNewElement(ctx, false, KEY_RATED, pageId);
	}
	
	public static void addFavourite(Context ctx, int pageId){
		addNewElement(ctx, false, KEY_FAVOURITES, pageId);
	}
	
	/**
	 * Touches only the KEY_FAVOURITES id string; the ItemList favourites under KEY_LISTS are a
	 * separate store.
	 */
	public static void removeFavourite(Context ctx, int pageId){
		removeElement(ctx, KEY_FAVOURITES, pageId);
	}
	
	/**
	 * Ids come back in the order they were added, oldest first.
	 */
	public static ArrayList<Integer> getSavedPages(Context ctx){
		return getElements(ctx, KEY_SAVED_PAGES);		
	}
	
	public static ArrayList<Integer> getFavouritePages(Context ctx){
		return getElements(ctx, KEY_FAVOURITES);		
	}
	
	public static ArrayList<Integer> getRatedPages(Context ctx){
		return getElements(ctx, KEY_RATED);		
	}
	
	/**
	 * Reparses the stored string on each call. pageId is boxed, so contains compares by value.
	 */
	public static boolean isFavouritePage(Context ctx, int pageId){
		ArrayList<Integer> elements = getElements(ctx, KEY_FAVOURITES);
		return elements.contains(pageId);
	}
	
	public static boolean isRatedPage(Context ctx, int pageId){
		ArrayList<Integer> elements = getElements(ctx, KEY_RATED);
		return elements.contains(pageId);
	}
	
	/**
	 * Passes the favourite page ids and the category group to ContentDAO, which resolves the
	 * matching item ids.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context ctx, String categoryGroup){
		ArrayList<Integer> elements = getFavouritePages(ctx);
		return ContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(elements, categoryGroup);
	}
	
	/**
	 * Hands the rated page ids to ContentDAO, which matches them as next-page ids within the given
	 * category group.
	 */
	public static ArrayList<Integer> getRatedListItems(Context ctx, String categoryGroup){
		ArrayList<Integer> elements = getRatedPages(ctx);
		return ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsByNextPageIds(elements, categoryGroup);
	}
	
	/**
	 * Flattens the items of every list into one new list in list order. A pair present in two
	 * lists appears twice.
	 */
	public static List<Pair<Integer, Integer>> getFavourites(Context ctx){
		List<Pair<Integer, Integer>> favs = new ArrayList<Pair<Integer,Integer>>();
		
		for (ItemList list : getLists(ctx)) {
			favs.addAll(list.getItems());
		}
		return favs;			
	}
	
	/**
	 * Matches when both components are equal by value, stopping at the first hit across all lists.
	 */
	public static boolean containsFavourite(Context ctx, Pair<Integer, Integer> p){
		for (ItemList list : getLists(ctx)) {
			for (Pair<Integer, Integer> fav : list.getItems()) {
				if(fav.first.equals(p.first) && fav.second.equals(p.second)){
					return true;
				}
			}
		}
		return false;
	}
	

	// Stores the ids as a comma separated list; with limit set, only the last 10 are kept
	private static void addNewElement(Context ctx, boolean limit, String key, int newElement){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String elements = prefs.getString(key, "");
        ArrayList<Integer> elementList = new ArrayList<Integer>();
        // An absent key yields the empty default, which skips parsing and starts from an empty
        // list.
        if (!Toolkit.isNullOrEmpty(elements)) {
        	// StringTokenizer skips empty tokens, so the trailing comma written below adds no
        	// empty entry. A non-numeric token makes parseInt throw NumberFormatException.
        	StringTokenizer st = new StringTokenizer(elements, ",");
        	while (st.hasMoreTokens()) {
        		String str = st.nextToken();
        		int id = Integer.parseInt(str);
        		elementList.add(id);
        	}
        }
        
        // Duplicates are ignored and keep their old position. Example with limit: for stored ids
        // 1..10, adding 11 evicts id 1 and gives 2..11, while adding 5 leaves 1..10 unchanged.
        if(!elementList.contains(newElement)){
        	// remove(0) is the int-index overload here, so it evicts the oldest entry.
        	if(limit && elementList.size() == 10){
        		elementList.remove(0);
        	}
        	elementList.add(newElement);
        }
        
        // Every id is followed by a comma; for example, [4, 9] is written as "4,9,".
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<elementList.size(); i++){
        	sb.append(elementList.get(i));
            sb.append(",");
        }

        // The write is committed synchronously, so a following getElements already sees the new
        // value.
        prefs.edit().putString(key, sb.toString()).commit();
	}
	
	/**
	 * Parses the same comma-separated format that addNewElement writes.
	 */
	private static void removeElement(Context ctx, String key, int element){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String elements = prefs.getString(key, "");
        ArrayList<Integer> elementList = new ArrayList<Integer>();
        if (!Toolkit.isNullOrEmpty(elements)) {
        	StringTokenizer st = new StringTokenizer(elements, ",");
        	while (st.hasMoreTokens()) {
        		String str = st.nextToken();
        		int id = Integer.parseInt(str);
        		elementList.add(id);
        	}
        }
        
        // Integer.valueOf forces the remove(Object) overload, so the id is removed by value; a
        // plain int would be taken as an index. Only the first occurrence goes. An absent id
        // leaves the list unchanged, and it is still rewritten.
        elementList.remove(Integer.valueOf(element));
        
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<elementList.size(); i++){
        	sb.append(elementList.get(i));
            sb.append(",");
        }

        prefs.edit().putString(key, sb.toString()).commit();
	}
	
	/**
	 * Returns an empty list, never null, when the key is missing or empty.
	 */
	private static ArrayList<Integer> getElements(Context ctx, String key){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String elements = prefs.getString(key, "");
        ArrayList<Integer> elementList = new ArrayList<Integer>();
        if (!Toolkit.isNullOrEmpty(elements)) {
        	StringTokenizer st = new StringTokenizer(elements, ",");
        	while (st.hasMoreTokens()) {
        		String str = st.nextToken();
        		int id = Integer.parseInt(str);
        		elementList.add(id);
        	}
        }
        return elementList;
	}
	
	/**
	 * Any exception while writing is logged under TAG and not rethrown, so callers get no signal
	 * of failure.
	 */
	public static void saveFontSize(Context ctx, int pFontSize){
    	SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        try{
        	editor.putInt(KEY_FONT_SIZE, pFontSize);
        	editor.commit();
        }catch (Exception e) {
			Log.e(TAG, "", e);
		}
    }
	
	/**
	 * Defaults to 100 until a size is saved.
	 */
	public static int getFontSize(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
         
        return prefs.getInt(KEY_FONT_SIZE, 100);
    }
	
	public static void saveGCMToken(Context ctx, String token){
    	SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        try{
        	editor.putString(KEY_GCM_TOKEN, token);
        	editor.commit();
        }catch (Exception e) {
			Log.e(TAG, "", e);
		}
    }
	
	/**
	 * Returns an empty string when no token has been saved.
	 */
	public static String getGCMToken(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
         
        return prefs.getString(KEY_GCM_TOKEN, "");
    }
	
	public static void savePushSubscribed(Context ctx, boolean subscribed) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(KEY_PUSH_SUBSCRIBED, subscribed);

        editor.commit();
	}
	
	/**
	 * Push subscription defaults to true when it was never set.
	 */
	public static boolean isPushSubscribed(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(KEY_PUSH_SUBSCRIBED, true);
	}
	
	public static void savePushChannels(Context ctx, ArrayList<PushChannel> channels){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        
        Gson gson = new Gson();
        String json = gson.toJson(channels);
        
        editor.putString(KEY_PUSH_CHANNELS, json);

        editor.commit();
	}
	
	/**
	 * Unlike getLists, there is no fallback here. With nothing stored, Gson decodes the empty
	 * string to null, so callers must handle a null result.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<PushChannel> getPushChannels(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		Gson gson = new Gson();
		String json = prefs.getString(KEY_PUSH_CHANNELS, "");
		ArrayList<PushChannel> obj = null;
		if(json != null){
			obj = gson.fromJson(json, new TypeToken<ArrayList<PushChannel>>(){}.getType());
		}
		return obj;		
	}
	
	public static void saveGameStates(Context ctx, List<GameState> items) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        
        Gson gson = new Gson();
        String json = gson.toJson(items);
        
        editor.putString(KEY_GAME_STATES, json);

        editor.commit();
	}
	
	/**
	 * Returns an empty list rather than null when nothing is stored, because Gson decodes the
	 * empty default to null.
	 */
	public static List<GameState> getGameStates(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		List<GameState> obj = null;
		Gson gson = new Gson();
		String json = prefs.getString(KEY_GAME_STATES, "");
		if(json != null){
			obj = gson.fromJson(json, new TypeToken<ArrayList<GameState>>(){}.getType());
			if(obj == null){
				obj = new ArrayList<GameState>();
			}
		}
		return obj;		
	}
	
	public static void saveGameSaves(Context ctx, List<GameSave> items) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        
        Gson gson = new Gson();
        String json = gson.toJson(items);
        
        editor.putString(KEY_GAME_SAVES, json);

        editor.commit();
	}
	
	/**
	 * Uses the same empty-list fallback as getGameStates.
	 */
	public static List<GameSave> getGameSaves(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		List<GameSave> obj = null;
		Gson gson = new Gson();
		String json = prefs.getString(KEY_GAME_SAVES, "");
		if(json != null){
			obj = gson.fromJson(json, new TypeToken<ArrayList<GameSave>>(){}.getType());
			if(obj == null){
				obj = new ArrayList<GameSave>();
			}
		}
		return obj;		
	}
	
	public static void saveLastRssCheck(Context ctx, long timeInMillis){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(KEY_LAST_RSS_CHECK, timeInMillis);

        editor.commit();
	}
	
	/**
	 * Returns 0 when no check has been recorded.
	 */
	public static long getLastRssCheck(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getLong(KEY_LAST_RSS_CHECK, 0);
	}
	
	public static void saveSightsDeleteAndUpdate(Context ctx, boolean update) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(KEY_SIGHTS_DELETE_AND_UPDATE_AT_START, update);

        editor.commit();
	}
	
	/**
	 * Defaults to true until saveSightsDeleteAndUpdate stores false.
	 */
	public static boolean getSightsDeleteAndUpdate(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(KEY_SIGHTS_DELETE_AND_UPDATE_AT_START, true);
	}
	
	public static void saveDbVersion(Context ctx, int version) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(KEY_TA_DB_VERSION, version);

        editor.commit();
	}
	
	/**
	 * Returns 0 when no version has been saved.
	 */
	public static int getDbVersion(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(KEY_TA_DB_VERSION, 0);
	}
	
	public static void saveTARatings(Context ctx, TARatingsCollection ratings){
		Gson gson = new Gson();
        String json = gson.toJson(ratings);
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().putString(KEY_RATINGS, json).commit();
	}
	
	/**
	 * Returns null when no ratings are stored, because the empty default decodes to null.
	 */
	public static TARatingsCollection getTARatings(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String raw = prefs.getString(KEY_RATINGS, "");
        Gson gson = new Gson();   
        return gson.fromJson(raw, TARatingsCollection.class);
	}
	
	/**
	 * Does a read-modify-write of the whole collection. It loads the collection, or creates an
	 * empty one when none is stored, inserts the rating for dbName and placeId, then serialises
	 * and commits everything again.
	 */
	public static void saveTARating(Context ctx, String dbName, int placeId, int rating, String pic){
		TARatingsCollection coll = getTARatings(ctx);
		if(coll == null){
			coll = new TARatingsCollection();
		}
		coll.insert(dbName, placeId, rating, pic);
		saveTARatings(ctx, coll);
	}
	
	/**
	 * Returns null when no collection is stored; otherwise returns whatever the collection's get
	 * gives for dbName and placeId.
	 */
	public static Pair<Integer, String> getTARating(Context ctx, String dbName, int placeId){
		TARatingsCollection coll = getTARatings(ctx);
		if(coll == null){
			return null;
		}
		return coll.get(dbName, placeId);
	}
	
	/**
	 * Returns null when no user is stored, and isLoggedIn relies on this.
	 */
	public static User getUserData(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String raw = prefs.getString(KEY_USER_DATA, "");
        Gson gson = new Gson();   
        return gson.fromJson(raw, User.class);
	}
	
	/**
	 * Gson writes a null user as the JSON literal null, which getUserData reads back as null.
	 * Saving null therefore makes isLoggedIn report false.
	 */
	public static void saveUserData(Context ctx, User user){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();        
        Gson gson = new Gson();
        String json = gson.toJson(user, User.class);        
        editor.putString(KEY_USER_DATA, json);
        editor.commit();
	}
	
	/**
	 * Returns null when no subscription is stored.
	 */
	public static Subscription getSubscriptionData(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        String raw = prefs.getString(KEY_SUBSCRIPTION_DATA, "");
        Gson gson = new Gson();   
        return gson.fromJson(raw, Subscription.class);
	}
	
	public static void saveSubscriptionData(Context ctx, Subscription subscription){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();        
        Gson gson = new Gson();
        String json = gson.toJson(subscription, Subscription.class);        
        editor.putString(KEY_SUBSCRIPTION_DATA, json);
        editor.commit();
	}
	
	/**
	 * The login check comes first, so stored subscription data is ignored while no user is saved.
	 * Example: with a user saved and the subscription missing or getIsValid false, the result is
	 * NO_VALID_SUBSCRIPTION; with both present and valid, it is HAS_VALID_SUBSCRIPTION.
	 */
	public static Enums.SubscriptionState getSubscriptionState(Context ctx){
		if(!isLoggedIn(ctx)){
			return Enums.SubscriptionState.LOGGED_OUT;
		}
		Subscription sub = getSubscriptionData(ctx);
		if(sub != null && sub.getIsValid()){
			return Enums.SubscriptionState.HAS_VALID_SUBSCRIPTION;
		}
		return Enums.SubscriptionState.NO_VALID_SUBSCRIPTION;
	}
	
	/**
	 * Logged in means only that the stored user JSON decodes to a non-null object; nothing else is
	 * checked.
	 */
	public static boolean isLoggedIn(Context ctx){
		return getUserData(ctx) != null;
	}
	
	/**
	 * The GPS hunt keys below are inline literals, so each setter and its getter must keep exactly
	 * the same string.
	 */
	public static void setGpsHuntStatus(Context ctx, boolean hunt){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean("gps_hunt", hunt);
        editor.commit();
	}
	
	/**
	 * Defaults to false when the status was never set.
	 */
	public static boolean getGpsHuntStatus(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean("gps_hunt", false);
	}
	
	public static void setAdventureGpsHuntStatus(Context ctx, boolean hunt){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean("adventure_gps_hunt", hunt);
        editor.commit();
	}
	
	public static boolean getAdventureGpsHuntStatus(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean("adventure_gps_hunt", false);
	}
	
	public static void setAdventureGpsHuntTourId(Context ctx, int id){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt("adventure_gps_hunt_tour_id", id);
        editor.commit();
	}
	
	public static int getAdventureGpsHuntTourId(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        // Returns 0 when no tour id has been saved.
        return prefs.getInt("adventure_gps_hunt_tour_id", 0);
	}
	
	/**
	 * Defaults to true until setSightsMigrateToJpg stores a value.
	 */
	public static boolean getSightsMigrateToJpg(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean("sights_migrate_to_jpg", true);
	}
	
	public static void setSightsMigrateToJpg(Context ctx, boolean migrated){
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean("sights_migrate_to_jpg", migrated);
        editor.commit();
	}

	/**
	 * The value is written with putInt and read with getInt, so storing any other type under this
	 * key would make the getter throw ClassCastException.
	 */
	public static void setPushReg(Context context, int regex) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(PUSH_REG, regex);
        editor.commit();
	}

	/**
	 * The int from getInt is boxed here, so the result is never null; it is 0 when unset.
	 */
	public static Integer getPushReg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(PUSH_REG, 0);
	} 
	
	/**
	 * Stores an int under KEY_INSIDE_PUSH_SUBSCRIBED, so that key must only ever be written with
	 * putInt for getInsidePushReg to read it.
	 */
	public static void setInsidePushReg(Context context, int regex) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(KEY_INSIDE_PUSH_SUBSCRIBED, regex);
        editor.commit();
	}

	public static Integer getInsidePushReg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(KEY_INSIDE_PUSH_SUBSCRIBED, 0);
	}
	
	public static void setFineLocationReg(Context context, int regex) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(LOCATION_REG, regex);
        editor.commit();
	}

	/**
	 * Returns 0 when no value has been saved.
	 */
	public static Integer getFineLocationReg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt(LOCATION_REG, 0);
	}
	
	public static void saveDarkmode(Context context, boolean darkmode){
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(KEY_DARKMODE, darkmode);
        editor.commit();
	}
	
	/**
	 * Dark mode defaults to true.
	 */
	public static boolean isDarkmode(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(KEY_DARKMODE, true);
	}
	
	/**
	 * Writes to a preferences file named after KEY_CURRENTLANG instead of PREFS_NAME, so clear
	 * does not reset the language.
	 */
	public static void setCurrentLang(Context context, String lang){
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY_CURRENTLANG, 0).edit();
        editor.putString(KEY_CURRENTLANG, lang);
        editor.commit();
	}
	
	/**
	 * Defaults to "hu" when no language has been saved.
	 */
	public static String getCurrentLang(Context context){
		SharedPreferences prefs = context.getSharedPreferences(KEY_CURRENTLANG, 0);
        return prefs.getString(KEY_CURRENTLANG, "hu");
	}
}
