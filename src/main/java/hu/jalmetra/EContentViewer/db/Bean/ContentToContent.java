package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_to_content'
 *
 */
public class ContentToContent extends BeanBase {

	/**
	 * One parent-to-child edge between contents, scoped by project and language. Weight and
	 * ordering are stored as given; nothing here sorts by them.
	 */
	private int parent_id;
	private int child_id;
	private int weight;
	private int project_id;
	private String lang;
	private int ordering;

	/**
	 * Default empty constructor
	 */
	public ContentToContent() {
	}

	public ContentToContent(int parent_id, int child_id, int weight, int project_id, String lang, int ordering) {
		this.parent_id = parent_id;
		this.child_id = child_id;
		this.weight = weight;
		this.project_id = project_id;
		this.lang = lang;
		this.ordering = ordering;
	}

	/**
	 * @return the child_id
	 */
	public int getChildId() {
		return child_id;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @return the parent_id
	 */
	public int getParentId() {
		return parent_id;
	}

	public int getProjectId() {
		return project_id;
	}

	/**
	 * @return the ordering
	 */
	public int getOrdering() {
		return ordering;
	}

	/**
	 * @param child_id
	 *            the child_id to set
	 */
	public void setChildId(int child_id) {
		this.child_id = child_id;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * @param parent_id
	 *            the parent_id to set
	 */
	public void setParentId(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setProjectId(int pid) {
		this.project_id = pid;
	}
	
	/**
	 * @param ordering
	 *            the ordering to set
	 */
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
