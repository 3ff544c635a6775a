package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'favourite'
 *
 */
public class Favourite extends BeanBase {
	
	private int content_id;
	private int project_id;

	/**
	 * This is the only constructor, so a Favourite always starts with both ids given.
	 */
	public Favourite(int content_id, int project_id) {
		super();
		this.content_id = content_id;
		this.project_id = project_id;
	}

	/**
	 * @return the content_id
	 */
	public int getContent_id() {
		return content_id;
	}

	/**
	 * @return the project_id
	 */
	public int getProject_id() {
		return project_id;
	}

	/**
	 * @param content_id
	 *            the content_id to set
	 */
	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	/**
	 * @param project_id
	 *            the project_id to set
	 */
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	@Override
	public String toString() {
		return "Favourite [content_id=" + content_id + ", project_id="
				+ project_id + "]";
	}
	
	

}
