/*
 * Collects the app's shared constant sets. A few are Java enums: page types, page parts and
 * subscription state. The rest are static holder classes of int or String values for event lists,
 * media, databases, maps, page and content types, actions, sort orders, gadgets, network state and
 * server response codes. Each holder class is only a namespace of plain values, so nothing stops
 * two classes from using the same number; a value means something only within its own class.
 */
package hu.jalmetra.EContentViewer;

import android.content.res.Configuration;

public class Enums {

    /**
     * Kind of page. As a Java enum, its ordinals follow declaration order, so inserting a member
     * shifts the ordinals of every member after it.
     */
    public enum PageType {
        ptProject,
        ptContent,
        ptSchematicMapItem,
        ptFavourite,
        ptProjectList,
        ptSearch,
        ptLastSeen
    }

    /**
     * Named parts of a page: the title, script and style entries, the body, scale and density
     * settings, and several script hooks.
     */
    public enum PagePartName {
        ptnTitle,
        ptnScript,
        ptnScriptInclude,
        ptnDeviceReadyScript,
        ptnOrientationScript,
        ptnWindowResizeScript,
        ptnStyle,
        ptnStyleSheet,
        ptnBody,
        ptnInitialScale,
        ptnMaxScale,
        ptnScaleEnabled,
        ptnTargetDensity,
        ptnCssResizeScript,
        ptnBodyLoadScript
    }
    
    /**
     * Selects which event list to show; UNDEFINED (-1) sits outside the 0 to 7 range of the real
     * list types.
     */
    public static final class EventListType {
		public static final int ALL_EVENT = 0;
		public static final int MY_EVENT = 1;
		public static final int DAY_EVENT = 2;
		public static final int CONTENT_EVENT = 3;
		public static final int EVENT_CONTENT = 4;
        public static final int EVENT_CONTENT_ORIGIN = 5;
		public static final int PROJECT_EVENTS = 6;
        public static final int HIGHLIGHTED_EVENTS = 7;

		public static final int UNDEFINED = -1;
	}
    
    /**
     * Playback states; 0 is the undefined default, not stopped.
     */
    public static final class MediaState {
    	public static final int MEDIA_UNDEFINED = 0;
    	public static final int MEDIA_STOPPED = 1;
    	public static final int MEDIA_PLAYING = 2;
    	public static final int MEDIA_PAUSED = 3;
    }
    
    /**
     * Form of a database file: none, zipped or empty.
     */
    public static final class DatabaseFileType {
    	public static final int DB_NONE = 0;
    	public static final int DB_ZIPPED = 1;
		public static final int DB_EMPTY = 2;
	}
    
    /**
     * Database source mode, with 0 as undefined.
     */
    public static final class DatabaseMode {
		public static final int MODE_UNDEFINED = 0;
		public static final int MODE_DB = 1;
		public static final int MODE_BACKUP = 2;
	}
    
    /**
     * Map source choice: 0 is online only, 1 is offline.
     */
    public static final class LeafletMapTypes {
		public static final int ONLINE_ONLY = 0;
		public static final int OFFLINE = 1;
	}

    /**
     * Page type codes; the numbering jumps from 15 to 18, so no constant here has 16 or 17.
     */
    public static final class Types {
    	public static final int TYPE_STARTPAGE = 0;
    	public static final int TYPE_CONTENT = 1;
    	public static final int TYPE_LIST = 2;
    	public static final int TYPE_LIST_ITEM = 3;
    	public static final int TYPE_HELP = 4;
    	public static final int TYPE_MAP = 5;
    	public static final int TYPE_PAGE_GROUP = 6;
    	public static final int TYPE_PAGE_GROUP_ITEM = 7;
    	public static final int TYPE_HOTSPOTS = 8;
        public static final int TYPE_CALENDAR_PAGE = 9;
        public static final int TYPE_EVENT_PAGE = 10;
        public static final int TYPE_MY_EVENT_PAGE = 11;
        public static final int TYPE_EVENT_LIST = 12;
        public static final int TYPE_MY_EVENT_LIST = 13;
        public static final int TYPE_EVENT_LIST_ITEM = 14;
        public static final int TYPE_MY_EVENT_LIST_ITEM = 15;
        public static final int TYPE_MEDIA_LIST_PAGE = 18;
    }
    
    /**
     * Content type codes, which are not contiguous: 7, 13 to 17, 19, 21, 25 and 39 to 42 have no
     * constant. Some numbers coincide with Types codes (CT_CONTENT and TYPE_CONTENT are both 1,
     * while 11 is CT_EVENTLIST here but TYPE_MY_EVENT_PAGE there), so the two sets must not be
     * mixed.
     */
    public static final class ContentType {
    	public static final int CT_CONTENT = 1;
    	public static final int CT_LIST = 2;
    	public static final int CT_LISTITEM = 3;
    	public static final int CT_HELP = 4;
    	public static final int CT_SCHEMATICMAP = 5;
    	public static final int CT_GROUP = 6;
    	public static final int CT_HOTSPOT = 8;
        public static final int CT_CALENDAR = 9;
        public static final int CT_EVENT = 10;
        public static final int CT_EVENTLIST = 11;
        public static final int CT_EVENTLISTITEM = 12;
        public static final int CT_MEDIALIST = 18;
        public static final int CT_RSS = 20;
        public static final int CT_DYNAMICLIST = 22;
        public static final int CT_DYNAMICLISTITEM = 23;
        public static final int CT_WALKPAGE = 24;
        public static final int CT_POPUP = 26;
        public static final int CT_SIGHT = 27;
        public static final int CT_SIGHT_LIST = 28;
		public static final int CT_SIGHT_LIST_ITEM = 29;
		public static final int CT_PROVIDER = 30;
		public static final int CT_PROVIDER_LIST = 31;
		public static final int CT_PROVIDER_LIST_ITEM = 32;
		public static final int CT_PAGE_CARDTYPE_LIST = 33;
		public static final int CT_PAGE_CARDTYPE_LIST_ITEM = 34;
		public static final int CT_PAGE_SALESOUTLET_LIST = 35;
		public static final int CT_PAGE_SALESOUTLET_LIST_ITEM = 36;
		public static final int CT_PAGE_DISCOUNTPACKAGE_LIST = 37;
		public static final int CT_PAGE_DISCOUNTPACKAGE_LIST_ITEM = 38;
        public static final int CT_PAGE_EXTENDED = 43;
    }
    
    /**
     * Hold the same numbers as the platform's Configuration screen-layout size values, so they can
     * be compared with them directly; extra-large has no alias here.
     */
    public static final class ScreenSize {
    	public static final int SIZE_UNKNOWN = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
    	public static final int SIZE_SMALL = Configuration.SCREENLAYOUT_SIZE_SMALL;
    	public static final int SIZE_NORMAL = Configuration.SCREENLAYOUT_SIZE_NORMAL;
    	public static final int SIZE_LARGE = Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Density choices, from 0 (default) through 4 (custom).
	 */
	public static final class DeviceDensity {	    
		public static final int DD_DEFAULT = 0;
		public static final int DD_LOW = 1;
		public static final int DD_MEDIUM = 2;
		public static final int DD_HIGH = 3;
		public static final int DD_CUSTOM = 4;
	}

	/**
	 * Action keys as plain strings. Their spellings mix camelCase (addToCalendar) and snake_case
	 * (search_events), so each must be written exactly as declared.
	 */
	public static final class NativeEventParameter {
		public static final String SETTINGS = "settings";
		public static final String STAMP_LIST = "stamp_list";
        public static final String CONTEST = "contest";
		public static final String LISTS = "lists";
		public static final String PHOTO = "photo";
		public static final String RATE = "rate";
		public static final String RECOMMEND_APP = "recommendApp";
		public static final String BACK = "back";
		public static final String SEND_MESSAGE = "sendMessage";
		public static final String ADD_TO_CALENDAR = "addToCalendar";
		public static final String SEARCH = "search";
        public static final String SEARCH_NATIONAL_VALUES = "search_national_values";
		public static final String SEARCH_TOURS = "search_tours";
		public static final String LAUNCH_TOUR = "launchTour";
		public static final String OPEN_TOUR = "openTour";
		public static final String PRINT_LIST = "printList";
		public static final String SEARCH_SIGHTS = "search_sights";
		public static final String SEARCH_EVENTS = "search_events";
		public static final String FACEBOOK = "facebook";
        public static final String SHOW_GALLERY = "show_gallery";
	}
    
    /**
     * Extended page content kinds, most of them in a singular and list pair such as sight and
     * sight_list. LISTS and STAMP_LIST share their values with NativeEventParameter.
     */
    public static final class PageExtendedContentType {
        public static final String GAME_LIST = "game_list";
        public static final String GAME = "game";
        public static final String LISTS = "lists";
        public static final String STAMP_LIST = "stamp_list";
        public static final String ABOUT = "about";
        public static final String RSS = "rss";
        public static final String RSS_LIST = "rss_list";
        public static final String EVENT_LIST = "event_list";
        public static final String EVENT = "event";
        public static final String OFFER = "offer";
        public static final String OFFER_LIST = "offer_list";
        public static final String NATIONAL_VALUE = "national_value";
        public static final String NATIONAL_VALUE_LIST = "national_value_list";
        public static final String SIGHT = "sight";
        public static final String SIGHT_LIST = "sight_list";
        public static final String ORGANIZER = "organizer";
        public static final String ORGANIZER_LIST = "organizer_list";
        public static final String TOUR = "tour";
        public static final String TOUR_LIST = "tour_list";
        public static final String TOUR_ITEM = "tour_item";
        public static final String TOUR_ITEM_LIST = "tour_item_list";
    }

	/**
	 * To-do list categories: sight 0, tour 1, event 2.
	 */
	public static final class ToDoList {
		public static final int SIGHT = 0;
		public static final int TOUR = 1;
		public static final int EVENT = 2;
	}

    /**
     * Sort orders are negative numbers, and -5 has no constant.
     */
    public static final class Order {
		public static final int ORDER_GPS = -1;
		public static final int ORDER_NEARBY = -2;
		public static final int ORDER_ABC = -3;
        public static final int ORDER_TOWN = -4;
		public static final int ORDER_FELLELHETOSEG = -6;
	}

	public static final class Gadgets {
		public static final String KEY_HEADER = "header";
		public static final String KEY_GPS_STAMP = "stamp";
		public static final String KEY_QR = "qr";
		public static final String KEY_GEOFENCE = "geofence";
		public static final String KEY_IBEACON = "ibeacon";
	}

    /**
     * Network connection kind, with 0 meaning no connection.
     */
    public static final class ConnectionType {
        public static final int NONE = 0;
        public static final int WIFI = 1;
        public static final int MOBILE = 2;
    }

    /**
     * Server response codes: 0 is empty and 1 is OK, and the errors run from 1001 upward with 1011
     * absent.
     */
    public static final class ResponseCode {
        public static final int RESPONSE_EMPTY = 0;
        public static final int RESPONSE_OK = 1;
        public static final int ERROR_REQUEST_INVALID = 1001;
        public static final int ERROR_USER_INVALID = 1002;
        public static final int ERROR_PASSWORD_INVALID = 1003;
        public static final int ERROR_PLATFORM_INVALID = 1004;
        public static final int ERROR_APPLICATION_INVALID = 1005;
        public static final int ERROR_FRAMEWORK_INVALID = 1006;
        public static final int ERROR_ACTION_INVALID = 1007;
        public static final int ERROR_XML_INVALID = 1008;
        public static final int ERROR_PROJECT_INVALID = 1009;
        public static final int ERROR_INTERNAL = 1010;
        public static final int ERROR_PAGE_INVALID = 1012;
        public static final int ERROR_PAGE_RATING_INVALID = 1013;
    }

	 /**
	  * The user's login and subscription status, from logged out to holding a valid subscription.
	  */
	 public enum SubscriptionState {
		LOGGED_OUT,
		NO_VALID_SUBSCRIPTION,
		HAS_VALID_SUBSCRIPTION
	}
}
