/*
 * Plain holder for one content category row; every accessor stores or returns its field unchanged,
 * with no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_category'
 */
public class ContentCategory extends BeanBase {

	/**
	 * id and group read 0 until set, while lang, name and iconPath stay null.
	 */
	private int id;
	private String lang;
	private String name;
	private int group;
	private String iconPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
