package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'gps_coordinates'
 *
 */
public class GpsCoordinates extends BeanBase {

	private int gps_coordinate_id;
	private double gps_lat;
	private double gps_lng;
	private int gps_category_id;
	private String title;
	private String description;
	private String lang;
	private int content_id;
	private int project_id;
	private int type;
	/**
	 * Stored as an int, with no range check.
	 */
	private int infoBubble;
	/**
	 * Note and date are not set by the constructor and stay null until their setters are called.
	 */
	private String note;
	private String date;

	/**
	 * Default empty constructor
	 */
	public GpsCoordinates() {
	}

	/**
	 * Coordinates are stored as given, with no latitude or longitude range check.
	 */
	public GpsCoordinates(int gps_coordinate_id, double gps_lat, double gps_lng, int gps_category_id, String title, String description, String lang, int content_id, int project_id,
			int type, int infoBubble) {
		this.gps_coordinate_id = gps_coordinate_id;
		this.gps_lat = gps_lat;
		this.gps_lng = gps_lng;
		this.gps_category_id = gps_category_id;
		this.title = title;
		this.description = description;
		this.lang = lang;
		this.content_id = content_id;
		this.project_id = project_id;
		this.type = type;
		this.infoBubble = infoBubble;
	}

	/**
	 * @return the infoBubble
	 */
	public int getInfoBubble() {
		return infoBubble;
	}

	/**
	 * @param infoBubble
	 *            the infoBubble to set
	 */
	public void setInfoBubble(int infoBubble) {
		this.infoBubble = infoBubble;
	}

	/**
	 * @return the gps_category_id
	 */
	public int getGpsCategoryId() {
		return gps_category_id;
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
	 * @return the gps_lat
	 */
	public double getGpsLat() {
		return gps_lat;
	}

	/**
	 * @return the gps_lng
	 */
	public double getGpsLng() {
		return gps_lng;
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
	 * @return the project_id
	 */
	public int getProjectId() {
		return project_id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param gps_category_id
	 *            the gps_category_id to set
	 */
	public void setGpsCategoryId(int gps_category_id) {
		this.gps_category_id = gps_category_id;
	}

	/**
	 * @param content_id
	 *            the content_id to set
	 */
	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param gps_lat
	 *            the gps_lat to set
	 */
	public void setGpsLat(double gps_lat) {
		this.gps_lat = gps_lat;
	}

	/**
	 * @param gps_lng
	 *            the gps_lng to set
	 */
	public void setGpsLng(double gps_lng) {
		this.gps_lng = gps_lng;
	}

	/**
	 * @param gps_coordinate_id
	 *            the gps_coordinate_id to set
	 */
	public void setGpsCoordinateId(int gps_coordinate_id) {
		this.gps_coordinate_id = gps_coordinate_id;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param project_id
	 *            the project_id to set
	 */
	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
}
