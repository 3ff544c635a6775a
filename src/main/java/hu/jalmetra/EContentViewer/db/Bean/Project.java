/*
 * Carries one project's settings as a mutable bean: an id, language and name, a framework number,
 * int fields named for pages (three start pages plus favorite, event, event list, event list item,
 * search, help and calendar), publish timestamps held as longs, a version, several int collect
 * flags, a default language and time zone, a weight and a share flag. The full constructor fills
 * every field in one call, and clone makes a copy by passing the current values back through that
 * same constructor. Accessors read or write single fields with no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Project extends BeanBase{
	private int id;
	private String lang;
	private String name;
	private int framework;
	private int start_page;
	private int start_page_2;
	private int start_page_3;
	/**
	 * publish_date and prev_publish_date are two independent values; nothing in this class copies
	 * one into the other, so moving the current date into prev_publish_date has to happen outside
	 * it.
	 */
	private long publish_date;
	private long prev_publish_date;
	private int favorite_page;
	private int event_page;
	private int event_list_page;
	private int event_list_item_page;
	private int search_page;
	private int help_page;
	private String default_lang;
	private int version;
	/**
	 * collect_gps, collect_audio, collect_events, collect_rss and can_share are plain ints rather
	 * than booleans, so any int value is accepted and kept.
	 */
	private int collect_gps;
	private int collect_audio;
	private String default_timezone;
	private int calendar_page;
	private int collect_events;
	private int collect_rss;
	private int weight;
	private long media_publish_date;
	private int can_share;
	

	public Project(){
	
	}

	/**
	 * The parameter named calendar is stored in calendar_page; it is the only argument whose name
	 * differs from its field, and it sits between default_timezone and collect_events, so callers
	 * passing 26 arguments by position must keep exactly this order.
	 */
	public Project(int id, String lang, String name, int framework,
			int start_page, int start_page_2, int start_page_3,
			long publish_date, long prev_publish_date, int favorite_page,
			int event_page, int event_list_page, int event_list_item_page,
			int search_page, int help_page, String default_lang, int version, int collect_gps,
			int collect_audio, String default_timezone, int calendar,
			int collect_events, int collect_rss, int weight, long media_publish_date,
			int can_share) {
		super();
		this.id = id;
		this.lang = lang;
		this.name = name;
		this.framework = framework;
		this.start_page = start_page;
		this.start_page_2 = start_page_2;
		this.start_page_3 = start_page_3;
		this.publish_date = publish_date;
		this.prev_publish_date = prev_publish_date;
		this.favorite_page = favorite_page;
		this.event_page = event_page;
		this.event_list_page = event_list_page;
		this.event_list_item_page = event_list_item_page;
		this.search_page = search_page;
		this.help_page = help_page;
		this.default_lang = default_lang;
		this.version = version;
		this.collect_gps = collect_gps;
		this.collect_audio = collect_audio;
		this.default_timezone = default_timezone;
		this.calendar_page = calendar;
		this.collect_events = collect_events;
		this.collect_rss = collect_rss;
		this.weight = weight;
		this.media_publish_date = media_publish_date;
		this.can_share = can_share;
	}

	/**
	 * Builds the copy by calling the 26-argument constructor with the current field values instead
	 * of super.clone, so this body never throws the declared exception. The four String fields are
	 * shared with the original (strings are immutable) and the rest are primitives, so a later
	 * setter on either object leaves the other unchanged. A new field has to be added here too, in
	 * the constructor's parameter order, or the copy will not carry it.
	 */
	@Override
	protected Project clone() throws CloneNotSupportedException {
		return new Project(id, lang, name, framework, start_page, start_page_2, start_page_3, publish_date, prev_publish_date, favorite_page, event_page, event_list_page, event_list_item_page, search_page, help_page, default_lang, version, collect_gps, collect_audio, default_timezone, calendar_page, collect_events, collect_rss, weight, media_publish_date, can_share);
	}
	
	/**
	 * Accessor names follow the field names with underscores, except getCanShare/setCanShare and
	 * the capital P in getPrev_Publish_date/setPrev_Publish_date, so callers must use these
	 * spellings exactly.
	 */
	public int getCalendar_page() {
		return calendar_page;
	}
	
	public int getCanShare() {
		return can_share;
	}

	public int getCollect_audio() {
		return collect_audio;
	}

	public int getCollect_events() {
		return collect_events;
	}

	public int getCollect_gps() {
		return collect_gps;
	}

	public int getCollect_rss() {
		return collect_rss;
	}
	
	public String getDefault_lang() {
		return default_lang;
	}

	public String getDefault_timezone() {
		return default_timezone;
	}

	public int getEvent_list_item_page() {
		return event_list_item_page;
	}
	
	public int getEvent_list_page() {
		return event_list_page;
	}
	
	public int getEvent_page() {
		return event_page;
	}

	public int getFavorite_page() {
		return favorite_page;
	}
	
	public int getFramework() {
		return framework;
	}
	
	public int getHelp_page() {
		return help_page;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}
	
	public long getMedia_publish_date() {
		return media_publish_date;
	}
	
	public String getName() {
		return name;
	}
	
	public long getPrev_Publish_date() {
		return prev_publish_date;
	}
	
	public long getPublish_date() {
		return publish_date;
	}
	
	public int getSearch_page() {
		return search_page;
	}
	
	public int getStart_page() {
		return start_page;
	}
	
	public int getStart_page_2() {
		return start_page_2;
	}
	
	public int getStart_page_3() {
		return start_page_3;
	}
	
	public int getVersion() {
		return version;
	}
	
	public int getWeight() {
		return weight;
	}

	/**
	 * Takes a parameter named calendar but writes calendar_page, the same field the constructor's
	 * calendar argument fills.
	 */
	public void setCalendar_page(int calendar) {
		this.calendar_page = calendar;
	}

	public void setCanShare(int can_share) {
		this.can_share = can_share;
	}

	public void setCollect_audio(int collect_audio) {
		this.collect_audio = collect_audio;
	}

	public void setCollect_events(int collect_events) {
		this.collect_events = collect_events;
	}

	public void setCollect_gps(int collect_gps) {
		this.collect_gps = collect_gps;
	}

	public void setCollect_rss(int collect_rss) {
		this.collect_rss = collect_rss;
	}

	public void setDefault_lang(String default_lang) {
		this.default_lang = default_lang;
	}

	public void setDefault_timezone(String default_timezone) {
		this.default_timezone = default_timezone;
	}

	public void setEvent_list_item_page(int event_list_item_page) {
		this.event_list_item_page = event_list_item_page;
	}

	public void setEvent_list_page(int event_list_page) {
		this.event_list_page = event_list_page;
	}

	public void setEvent_page(int event_page) {
		this.event_page = event_page;
	}

	public void setFavorite_page(int favorite_page) {
		this.favorite_page = favorite_page;
	}

	public void setFramework(int framework) {
		this.framework = framework;
	}

	public void setHelp_page(int help_page) {
		this.help_page = help_page;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMedia_publish_date(long media_publish_date) {
		this.media_publish_date = media_publish_date;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPrev_Publish_date(long prev_publish_date) {
		this.prev_publish_date = prev_publish_date;
	}

	public void setPublish_date(long publish_date) {
		this.publish_date = publish_date;
	}
	
	public void setSearch_page(int search_page) {
		this.search_page = search_page;
	}

	public void setStart_page(int start_page) {
		this.start_page = start_page;
	}

	public void setStart_page_2(int start_page_2) {
		this.start_page_2 = start_page_2;
	}

	public void setStart_page_3(int start_page_3) {
		this.start_page_3 = start_page_3;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
	
}
