/*
 * Holds one feed entry as a mutable bean: an id, language, owning project id, title, URL, an int
 * type and a second project id named events_db_project_id. The two full constructors differ only
 * in whether that second id is passed in.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class RssFeed extends BeanBase {

	private int rss_feed_id;
	private String lang;
	private int project_id;
	private String title;
	private String url;
	private int type;
	private int events_db_project_id;
	
	public RssFeed(){
		
	}


	/**
	 * Sets events_db_project_id to 0, the same value the no-argument constructor leaves by
	 * default, so any instance built without that id carries 0.
	 */
	public RssFeed(int rss_feed_id, String lang, int project_id, String title, String url, int type) {
		super();
		this.rss_feed_id = rss_feed_id;
		this.lang = lang;
		this.project_id = project_id;
		this.title = title;
		this.url = url;
		this.type = type;
		this.events_db_project_id = 0;
	}
	
	public RssFeed(int rss_feed_id, String lang, int project_id, String title, String url, int type, int events_db_project_id) {
		super();
		this.rss_feed_id = rss_feed_id;
		this.lang = lang;
		this.project_id = project_id;
		this.title = title;
		this.url = url;
		this.type = type;
		this.events_db_project_id = events_db_project_id;
	}

	public String getLang() {
		return lang;
	}

	public int getProject_id() {
		return project_id;
	}

	public int getRss_feed_id() {
		return rss_feed_id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * type is a plain int; any value given is kept without checks.
	 */
	public int getType() {
		return type;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public void setRss_feed_id(int rss_feed_id) {
		this.rss_feed_id = rss_feed_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	
	
	
}
