// A small replacement of the outside library com.tinymission.rss (not served by any registry),
// written for this project: fetches an RSS 2.0 feed over HTTP and parses channel/item elements.
package com.tinymission.rss;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Reader {
	private static final String TAG = "rss.Reader";
	private static final java.util.List<String> TEXT_TAGS = java.util.Arrays.asList(
			"title", "link", "description", "source", "guid", "pubDate");
	private final URL url;

	public Reader(String url) {
		try {
			this.url = new URL(url);
		} catch (Exception e) {
			throw new RuntimeException("Invalid feed url: " + url, e);
		}
	}

	/**
	 * Returns the parsed feed, or null on any I/O or parse error.
	 */
	public Feed fetchFeed() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Feed parse(InputStream in) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(in, null);
		Feed feed = new Feed();
		Item item = null;
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				String name = p.getName();
				if ("item".equals(name)) {
					item = new Item();
				} else if (TEXT_TAGS.contains(name) && p.getDepth() > 2) {
					String text = p.nextText().trim();
					if (item == null) {
						if ("title".equals(name)) feed.title = text;
						else if ("link".equals(name)) feed.link = text;
						else if ("description".equals(name)) feed.description = text;
					} else if ("title".equals(name)) item.title = text;
					else if ("link".equals(name)) item.link = text;
					else if ("description".equals(name)) item.description = text;
					else if ("source".equals(name)) item.source = text;
					else if ("guid".equals(name)) item.guid = text;
					else if ("pubDate".equals(name)) {
						try {
							item.pubDate = new Date(text);
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "", e);
						}
					}
				}
			} else if (ev == XmlPullParser.END_TAG && "item".equals(p.getName()) && item != null) {
				feed.items.add(item);
				item = null;
			}
		}
		return feed;
	}
}
