/*
 * Holds a region's id, name and language code with plain accessors and no checks.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A region.
 */
public class Region extends BeanBase {

	private Integer id;
	private String name;
	private String lang;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * RegionAdapter shows the item's toString.
	 */
	@Override
	public String toString() {
		// Returns the bare name, so a Region whose name was never set yields null here rather than
		// a text.
		return name;
	}
}
