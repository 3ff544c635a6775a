// A small replacement of the outside library com.tinymission.rss (not served by any registry),
// written for this project: one <item> of an RSS 2.0 channel.
package com.tinymission.rss;

import java.util.Date;

public class Item {
	String title;
	String link;
	String description;
	String source;
	String guid;
	Date pubDate;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public String getGuid() {
		return guid;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
