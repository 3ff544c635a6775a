package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Same shape as Keywords: a content id paired with a keyword id.
 */
public class Content_keywords extends BeanBase {

	private int content;
	private int keyword;

	public Content_keywords(int content, int keyword) {
		super();
		this.content = content;
		this.keyword = keyword;
	}

	/**
	 * @return the content
	 */
	public int getContent() {
		return content;
	}

	/**
	 * @return the keyword
	 */
	public int getKeyword() {
		return keyword;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(int content) {
		this.content = content;
	}

	/**
	 * @param keyword
	 *            the keyword to set
	 */
	public void setKeyword(int keyword) {
		this.keyword = keyword;
	}

}
