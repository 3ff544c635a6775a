package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'files'
 *
 */
public class Files extends BeanBase {

	private int file_id;
	private int project_id;
	private int content_id;
	private String path;
	private String lang;
	private int downloaded;

	/**
	 * Default empty constructor
	 */
	public Files() {
	}

	/**
	 * Downloaded is an int flag, stored as given.
	 */
	public Files(int file_id, int project_id, int content_id, String path, String lang, int downloaded) {
		this.file_id = file_id;
		this.project_id = project_id;
		this.content_id = content_id;
		this.path = path;
		this.lang = lang;
		this.downloaded = downloaded;
	}

	/**
	 * @return the content_id
	 */
	public int getContentId() {
		return content_id;
	}

	/**
	 * @return the downloaded
	 */
	public int getDownloaded() {
		return downloaded;
	}

	/**
	 * @return the file_id
	 */
	public int getFileId() {
		return file_id;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the project_id
	 */
	public int getProjectId() {
		return project_id;
	}

	/**
	 * @param content_id
	 *            the content_id to set
	 */
	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	/**
	 * @param downloaded
	 *            the downloaded to set
	 */
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @param file_id
	 *            the file_id to set
	 */
	public void setFileId(int file_id) {
		this.file_id = file_id;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param project_id
	 *            the project_id to set
	 */
	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}
}
