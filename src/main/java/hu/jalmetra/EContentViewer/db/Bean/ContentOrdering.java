/*
 * Plain holder for one ordering row, linking an id and a name in one language to a project number;
 * accessors do no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_ordering'
 */
public class ContentOrdering extends BeanBase {

	/**
	 * Both ints read 0 until set.
	 */
	private int id;
	private int project;
	private String lang;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProject() {
		return project;
	}

	public void setProject(int project) {
		this.project = project;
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
}
