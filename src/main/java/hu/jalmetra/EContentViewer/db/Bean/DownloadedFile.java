/*
 * Pairs a content id with a stored image path; the path is kept as given and never checked against
 * the file system.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'downloaded_files'
 */
public class DownloadedFile extends BeanBase {

	private int contentId;
	private String imgPath;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
