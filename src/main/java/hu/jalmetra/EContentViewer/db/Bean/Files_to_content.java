package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'files_to_content'
 *
 */
public class Files_to_content extends BeanBase {

	private int file_id;

	private int content_id;

	/**
	 * A link row between a file id and a content id. This is the only constructor.
	 */
	public Files_to_content(int file_id, int content_id) {
		this.file_id = file_id;
		this.content_id = content_id;
	}

	/**
	 * @return the content_id
	 */
	public int getContent_id() {
		return content_id;
	}

	/**
	 * @return the file_id
	 */
	public int getFile_id() {
		return file_id;
	}

	/**
	 * @param content_id
	 *            the content_id to set
	 */
	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	/**
	 * @param file_id
	 *            the file_id to set
	 */
	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}
}
