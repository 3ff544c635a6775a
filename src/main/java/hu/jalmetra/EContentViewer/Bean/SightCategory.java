/*
 * Holds a sight category's id, name, language and two string identifiers, fileId and gpsId, with
 * plain accessors and no checks; id is boxed and stays null until set, while fileId and gpsId are
 * strings rather than numbers.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A category of sights.
 */
public class SightCategory extends BeanBase {

	private Integer id;
	private String name;
	private String lang;
	private String fileId;
	private String gpsId;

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

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getGpsId() {
		return gpsId;
	}

	public void setGpsId(String gpsId) {
		this.gpsId = gpsId;
	}
}
