/*
 * Holds one key-value parameter belonging to a content id; accessors pass values through
 * unchanged, and contentId reads 0 until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'page_param'
 */
public class PageParam extends BeanBase {

	private String key;
	private String value;
	private int contentId;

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

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
}
