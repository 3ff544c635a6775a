package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A category of tours. id and name are also read directly.
 */
public class TourCategory extends BeanBase {

	/**
	 * id and name are public as well as having getters and setters, so writes through either path
	 * land in the same field.
	 */
	public int id;
	public String name;
	private String language;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
