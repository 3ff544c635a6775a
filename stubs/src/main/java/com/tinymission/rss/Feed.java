// A small replacement of the outside library com.tinymission.rss (not served by any registry),
// written for this project: the parsed RSS 2.0 channel with its items.
package com.tinymission.rss;

import java.util.ArrayList;
import java.util.List;

public class Feed {
	String title;
	String link;
	String description;
	final List<Item> items = new ArrayList<>();

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return items.size();
	}

	public Item getItem(int index) {
		return items.get(index);
	}
}
