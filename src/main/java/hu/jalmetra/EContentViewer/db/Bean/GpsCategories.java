package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'gps_categories'
 *
 */
public class GpsCategories extends BeanBase {
	
	private int gps_category_id;
	private String name;
	private int icon;
	private int project_id;
	private String lang;
	/**
	 * Unlike icon, iconPath is a String path. The clone copies both.
	 */
	private String iconPath;

	/**
	 * Empty constructor
	 */
	public GpsCategories() {}
	
	public GpsCategories(int gps_category_id, String name, int icon, int project_id, String lang,
			String iconPath) {
		super();
		this.gps_category_id = gps_category_id;
		this.name = name;
		this.icon = icon;
		this.project_id = project_id;
		this.lang = lang;
		this.iconPath = iconPath;
	}

	/**
	 * Rebuilds the object from its six fields, so copy() returns a new GpsCategories instead of
	 * null.
	 */
	@Override
	protected GpsCategories clone() throws CloneNotSupportedException {
		return new GpsCategories(gps_category_id, name, icon, project_id, lang, iconPath);
	}
	
	/**
	 * @return the icon
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * @return the gps_category_id
	 */
	public int getGpsCategoryId() {
		return gps_category_id;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the project_id
	 */
	public int getProjectId() {
		return project_id;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * @param gps_category_id the gps_category_id to set
	 */
	public void setGpsCategoryId(int gps_category_id) {
		this.gps_category_id = gps_category_id;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param project_id the project_id to set
	 */
	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	/**
	 * @return the iconPath
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * @param iconPath the iconPath to set
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
}
