/*
 * Holds one point-of-interest record as a mutable bean: ids for itself, its project and its GPS
 * category, a language code, title and description text, and a latitude/longitude pair stored as
 * doubles. Values arrive either all at once through the full constructor or one field at a time
 * through the setters. Each getter hands back its field unchanged.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Poi extends BeanBase {
	private int poi_id;	
	private String lang;
	private int project_id; 
	private int gps_category_id; 
	private String title;
	private String description;
	private double gps_lat; 
	private double gps_lng;
	
	public Poi() {		
	}

	/**
	 * Copies each argument straight into its field with no range or null check, so latitude and
	 * longitude are kept exactly as given.
	 */
	public Poi(int poi_id, String lang, int project_id, int gps_category_id,
			String title, String description, double gps_lat, double gps_lng) {
		super();
		this.poi_id = poi_id;
		this.lang = lang;
		this.project_id = project_id;
		this.gps_category_id = gps_category_id;
		this.title = title;
		this.description = description;
		this.gps_lat = gps_lat;
		this.gps_lng = gps_lng;
	}

	public int getPoiId() {
		return poi_id;
	}

	public void setPoiId(int poi_id) {
		this.poi_id = poi_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getProjectId() {
		return project_id;
	}

	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	public int getGpsCategoryId() {
		return gps_category_id;
	}

	public void setGpsCategoryId(int gps_category_id) {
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

	public double getGpsLat() {
		return gps_lat;
	}

	public void setGpsLat(double gps_lat) {
		this.gps_lat = gps_lat;
	}

	public double getGpsLng() {
		return gps_lng;
	}

	public void setGpsLng(double gps_lng) {
		this.gps_lng = gps_lng;
	}
	

	
}
