/*
 * Holds one walk item record as a mutable bean: its id, language and project id, a content id and
 * GPS category id, title, description and URL text, a latitude/longitude pair as doubles and an
 * int weight. Every field has a getter and a setter named after it with the underscores kept, and
 * the full constructor sets all eleven at once.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class WalkItem extends BeanBase {

	private int walk_item_id;
	private String lang;
	private int project_id; 
	private int content_id;
	private int gps_category_id;
	private String title; 
	private String description;
	private String url;
	private double gps_lat; 
	private double gps_lng; 
	/**
	 * weight is a plain int; nothing in this class orders items by it or limits its range.
	 */
	private int weight;
	
	public WalkItem() {		
	}

	/**
	 * Arguments are stored with no checks; gps_lat comes before gps_lng, so values passed in
	 * swapped order end up swapped in the fields as well.
	 */
	public WalkItem(int walk_item_id, String lang, int project_id,
			int content_id, int gps_category_id, String title,
			String description, String url, double gps_lat, double gps_lng,
			int weight) {
		super();
		this.walk_item_id = walk_item_id;
		this.lang = lang;
		this.project_id = project_id;
		this.content_id = content_id;
		this.gps_category_id = gps_category_id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.gps_lat = gps_lat;
		this.gps_lng = gps_lng;
		this.weight = weight;
	}

	public int getWalk_item_id() {
		return walk_item_id;
	}

	public void setWalk_item_id(int walk_item_id) {
		this.walk_item_id = walk_item_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	public int getGps_category_id() {
		return gps_category_id;
	}

	public void setGps_category_id(int gps_category_id) {
		this.gps_category_id = gps_category_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getGps_lat() {
		return gps_lat;
	}

	public void setGps_lat(double gps_lat) {
		this.gps_lat = gps_lat;
	}

	public double getGps_lng() {
		return gps_lng;
	}

	public void setGps_lng(double gps_lng) {
		this.gps_lng = gps_lng;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
	
}
