/*
 * Holds one key, value and type triple, all strings, with a no-argument and an all-fields
 * constructor; nothing is parsed or checked.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'metadata'
 */
public class Metadata extends BeanBase {

	private String key;
	private String value;
	private String type;

	public Metadata() {
	}

	/**
	 * Arguments are stored in the given order: key, value, type.
	 */
	public Metadata(String key, String value, String type) {
		this.key = key;
		this.value = value;
		this.type = type;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
