package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_dynamic_items'
 *
 */
public class ContentDynamicItems extends BeanBase {

	/**
	 * A row links one content id to a category, plus its default and optional category values, as
	 * plain ints with no checks.
	 */
	private int content;
	private int category;
	private int category_default;
	private int category_optional;

	/**
	 * Default empty constructor
	 */
	public ContentDynamicItems() {
	}

	public ContentDynamicItems(int content, int category, int category_default, int category_optional) {
		this.content = content;
		this.category = category;
		this.category_default = category_default;
		this.category_optional = category_optional;
	}

	/**
	 * @return the content
	 */
	public int getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(int content) {
		this.content = content;
	}

	/**
	 * @return the category
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * @return the category_default
	 */
	public int getCategory_default() {
		return category_default;
	}

	/**
	 * @param category_default
	 *            the category_default to set
	 */
	public void setCategory_default(int category_default) {
		this.category_default = category_default;
	}

	/**
	 * @return the category_optional
	 */
	public int getCategory_optional() {
		return category_optional;
	}

	/**
	 * @param category_optional
	 *            the category_optional to set
	 */
	public void setCategory_optional(int category_optional) {
		this.category_optional = category_optional;
	}
}
