package hu.jalmetra.EContentViewer.db.Bean;

import android.graphics.Bitmap;

/**
 * The constructor fills only the columns. Latitude and longitude stay 0.0 and highlightImage stays
 * null until their setters are called.
 */
public class Event extends BeanBase {

	private int project_id;
	private int event_id;
	private String lang;
	private int content_id;
	private int gps_coordinate_id;
	private String title;
	private String location;
	private int listimage_id;
	private int pageimage_id;
	private String description;
	private String url;
	private String timezone;
	private double latitude;
	private double longitude;
	/**
	 * A decoded Bitmap held in memory alongside the row data. It is not part of the constructor.
	 */
	private Bitmap highlightImage;
	
	/**
	 * Empty constructor
	 */
	public Event() {}

	public Event(int event_id, String lang, int project_id, int content_id, int gps_coordinate_id, 
			String title, String location, int listimage_id, int pageimage_id, String description, String url, String timezone) {
		super();
		this.event_id = event_id;
		this.lang = lang;
		this.project_id = project_id;
		this.content_id = content_id;
		this.gps_coordinate_id = gps_coordinate_id;
		this.title = title;
		this.location = location;
		this.listimage_id = listimage_id;
		this.pageimage_id = pageimage_id;
		this.description = description;
		this.url = url;
		this.timezone = timezone;
	}

	/**
	 * @return the event_id
	 */
	public int getEventId() {
		return event_id;
	}

	/**
	 * @return the content_id
	 */
	public int getContentId() {
		return content_id;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the gps_coordinate_id
	 */
	public int getGpsCoordinateId() {
		return gps_coordinate_id;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the listimage_id
	 */
	public int getListimageId() {
		return listimage_id;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the pageimage_id
	 */
	public int getPageimageId() {
		return pageimage_id;
	}

	/**
	 * @return the project_id
	 */
	public int getProjectId() {
		return project_id;
	}

	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param event_id the event_id to set
	 */
	public void setEventId(int event_id) {
		this.event_id = event_id;
	}

	/**
	 * @param content_id the content_id to set
	 */
	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param gps_coordinate_id the gps_coordinate_id to set
	 */
	public void setGpsCoordinateId(int gps_coordinate_id) {
		this.gps_coordinate_id = gps_coordinate_id;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param listimage_id the listimage_id to set
	 */
	public void setListimageId(int listimage_id) {
		this.listimage_id = listimage_id;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param pageimage_id the pageimage_id to set
	 */
	public void setPageimageId(int pageimage_id) {
		this.pageimage_id = pageimage_id;
	}

	/**
	 * @param project_id the project_id to set
	 */
	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Bitmap getHighlightImage() {
		return highlightImage;
	}

	public void setHighlightImage(Bitmap highlightImage) {
		this.highlightImage = highlightImage;
	}
	
}
