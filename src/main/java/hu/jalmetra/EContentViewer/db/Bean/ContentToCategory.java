/*
 * Holds one pair of ints, a content id and a category id; both read 0 until set.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'content_to_category'
 */
public class ContentToCategory extends BeanBase {

	private int content;
	private int category;

	public int getContent() {
		return content;
	}

	public void setContent(int content) {
		this.content = content;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
