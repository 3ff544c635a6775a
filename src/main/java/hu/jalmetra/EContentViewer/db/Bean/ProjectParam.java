/*
 * Holds one project-level key and value as plain strings, passed through unchanged with no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'project_param'
 */
public class ProjectParam extends BeanBase {

	private String key;
	private String value;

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
