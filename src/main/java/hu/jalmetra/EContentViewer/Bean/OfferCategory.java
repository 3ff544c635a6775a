/*
 * Holds an offer category's id, name and language with plain accessors and no checks; id is boxed,
 * so it stays null until setId is called.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A category of offers.
 */
public class OfferCategory extends BeanBase {

	private Integer id;
	private String name;
	private String language;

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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
