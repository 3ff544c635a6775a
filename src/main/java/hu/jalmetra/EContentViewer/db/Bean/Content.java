package hu.jalmetra.EContentViewer.db.Bean;

import hu.jalmetra.EContentViewer.Util.Toolkit;

/**
 * Bean class for table 'content'
 *
 */
public class Content extends BeanBase {

	private int id;
	private int type;
	private int project_id;
	private int help_id;
	private int next_page;
	private String orientation;
	private int template_id;
	private int audio_id;
	private int favourite_item_id;
	private int event_page;
	private int schematic_map_link_id;
	private String content_start;
	private String content_end;
	private String lang;
	private String search;
	private int translated;
	private String meta;
	private String share_name;
	private String share_link;
	private int rss_link;
	private int ordering;
	private int city;
	private int quizId;

	/**
	 * Default empty constructor
	 */
	public Content() {	
	}

	/**
	 * Every column of the content row in one call. The city is stored through setCity, so an
	 * override of that setter also runs here.
	 */
	public Content(int id, int type, int project_id, int help_id, int next_page, String orientation, int template_id, int audio_id, int favourite_item_id, int event_page,
			int schematic_map_link_id, String content_start, String content_end, String lang, String search, int translated, String meta, String share_name,
			String share_link, int rss_link, int ordering, int city, int quizId) {
		super();
		this.id = id;
		this.type = type;
		this.project_id = project_id;
		this.help_id = help_id;
		this.next_page = next_page;
		this.orientation = orientation;
		this.template_id = template_id;
		this.audio_id = audio_id;
		this.favourite_item_id = favourite_item_id;
		this.event_page = event_page;
		this.schematic_map_link_id = schematic_map_link_id;
		this.content_start = content_start;
		this.content_end = content_end;
		this.lang = lang;
		this.search = search;
		this.translated = translated;
		this.meta = meta;
		this.share_name = share_name;
		this.share_link = share_link;
		this.rss_link = rss_link;
		this.ordering = ordering;
		setCity(city);

		this.quizId = quizId;
	}

	/**
	 * @return the audio_id
	 */
	public int getAudioId() {
		return audio_id;
	}

	/**
	 * @return the content_end
	 */
	public String getContent_end() {
		return content_end;
	}

	/**
	 * @return the content_start
	 */
	public String getContent_start() {
		return content_start;
	}

	/**
	 * @return the event_page
	 */
	public int getEvent_page() {
		return event_page;
	}

	/**
	 * @return the favourite_item_id
	 */
	public int getFavoriteItemId() {
		return favourite_item_id;
	}

	/**
	 * @return the help_id
	 */
	public int getHelp_id() {
		return help_id;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the next_page
	 */
	public int getNextPage() {
		return next_page;
	}

	/**
	 * @return the orientation
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @return the project_id
	 */
	public int getProjectId() {
		return project_id;
	}

	/**
	 * @return the schematic_map_link_id
	 */
	public int getSchematic_map_link_id() {
		return schematic_map_link_id;
	}

	/**
	 * @return the search
	 */
	public String getSearch() {
		return search;
	}

	/**
	 * @return the template_id
	 */
	public int getTemplate_id() {
		return template_id;
	}

	/**
	 * @return the translated
	 */
	public int getTranslated() {
		return translated;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the meta
	 */
	public String getMeta() {
		return meta;
	}
	
	/**
	 * @return the share name
	 */
	public String getShareName() {
		return share_name;
	}
	
	/**
	 * @return the share link
	 */
	public String getShareLink() {
		return share_link;
	}
	
	/**
	 * @return the rss link
	 */
	public int getRssLink() {
		return rss_link;
	}

	/**
	 * @return the ordering
	 */
	public int getOrdering() {
		return ordering;
	}

	/**
	 * @param audio_id
	 *            the audio_id to set
	 */
	public void setAudioId(int audio_id) {
		this.audio_id = audio_id;
	}

	/**
	 * @param content_end
	 *            the content_end to set
	 */
	public void setContent_end(String content_end) {
		this.content_end = content_end;
	}

	/**
	 * @param content_start
	 *            the content_start to set
	 */
	public void setContent_start(String content_start) {
		this.content_start = content_start;
	}

	/**
	 * @param event_page
	 *            the event_page to set
	 */
	public void setEvent_page(String  event_page) {
		// A null or empty string is stored as 0. Any other text must be a decimal integer, or
		// Integer.parseInt throws NumberFormatException and the field keeps its old value.
		if (Toolkit.isNullOrEmpty(event_page))
			this.event_page = 0;
		else 
			this.event_page = Integer.parseInt(event_page);
	}

	/**
	 * @param favourite_item_id
	 *            the favourite_item_id to set
	 */
	public void setFavoriteItemId(int favourite_item_id) {
		this.favourite_item_id = favourite_item_id;
	}

	/**
	 * @param help_id
	 *            the help_id to set
	 */
	public void setHelp_id(int help_id) {
		this.help_id = help_id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param next_page
	 *            the next_page to set
	 */
	public void setNext_page_id(int next_page) {
		this.next_page = next_page;
	}

	/**
	 * @param orientation
	 *            the orientation to set
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * @param project
	 *            the project_id to set
	 */
	public void setProject(int project) {
		this.project_id = project;
	}

	/**
	 * @param schematic_map_link_id
	 *            the schematic_map_link_id to set
	 */
	public void setSchematic_map_link_id(int schematic_map_link_id) {
		this.schematic_map_link_id = schematic_map_link_id;
	}

	/**
	 * @param search
	 *            the search to set
	 */
	public void setSearch(String search) {
		this.search = search;
	}

	/**
	 * @param template_id
	 *            the template_id to set
	 */
	public void setTemplate_id(int template_id) {
		this.template_id = template_id;
	}

	/**
	 * @param translated
	 *            the translated to set
	 */
	public void setTranslated(int translated) {
		this.translated = translated;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * @param meta the meta to set
	 */
	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	/**
	 * @param sName the share name to set
	 */
	public void setShareName(String sName) {
		this.share_name = sName;
	}
	
	/**
	 * @param sLink the share link to set
	 */
	public void setShareLink(String sLink) {
		this.share_link = sLink;
	}
	
	/**
	 * @param rLink the rss link to set
	 */
	public void setRssLink(int rLink) {
		this.rss_link = rLink;
	}

	/**
	 * @param ordering
	 *            the ordering to set
	 */
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	/**
	 * @return the city
	 */
	public int getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(int city) {
		this.city = city;
	}

	public int getQuizId() {
		return quizId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}
}
