package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_category_group_to_city'
 *
 */
public class ContentCategoryGroupToCity extends BeanBase {

	private String category_group;
	private int city;

	/**
	 * Default empty constructor
	 */
	public ContentCategoryGroupToCity() {
	}

	/**
	 * @return the category_group
	 */
	public String getCategory_group() {
		return category_group;
	}

	/**
	 * @param category_group
	 *            the category_group to set
	 */
	public void setCategory_group(String category_group) {
		this.category_group = category_group;
	}

	/**
	 * @return the city
	 */
	public int getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(int city) {
		this.city = city;
	}
}
