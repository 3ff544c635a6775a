/*
 * Holds one item of an RSS feed: title, publication time, link, organizer, description, owning
 * feed id, image path and source, each with a pass-through getter and setter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'rss_feed_items'
 */
public class RssFeedItems extends BeanBase {

	private String title;
	/**
	 * pubDate is a long that reads 0 until set; this class fixes neither its unit nor its zone.
	 */
	private long pubDate;
	private String link;
	private String organizer;
	private String description;
	/**
	 * rssFeedId links the item to its feed and reads 0 until set.
	 */
	private int rssFeedId;
	/**
	 * imgPath is stored as given and never checked against the file system.
	 */
	private String imgPath;
	private String source;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRssFeedId() {
		return rssFeedId;
	}

	public void setRssFeedId(int rssFeedId) {
		this.rssFeedId = rssFeedId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
