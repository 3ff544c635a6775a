/*
 * Holds one key/value string pair tied to a sight by sightId, with plain accessors; nothing here
 * stops two instances from sharing the same sightId and key.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A key/value gadget of a sight.
 */
public class SightGadget extends BeanBase {

	private Integer sightId;
	private String key;
	private String value;

	public Integer getSightId() {
		return sightId;
	}

	public void setSightId(Integer sightId) {
		this.sightId = sightId;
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
}
