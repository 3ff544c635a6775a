/*
 * Carries one key/value row linked to a tour item through tourItemId, plus a language code; every
 * field is a boxed number or a String that starts null until it is set, and the class only stores
 * them.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A key/value gadget of a tour item.
 */
public class TourItemGadget extends BeanBase {

	private Integer tourItemId;
	private String key;
	private String value;
	private String lang;

	public Integer getTourItemId() {
		return tourItemId;
	}

	public void setTourItemId(Integer tourItemId) {
		this.tourItemId = tourItemId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
