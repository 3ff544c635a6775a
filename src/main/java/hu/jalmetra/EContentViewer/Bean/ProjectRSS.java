package hu.jalmetra.EContentViewer.Bean;

/**
 * An RSS feed of the project, as the server lists it.
 */
public class ProjectRSS {

	/**
	 * No setters. id is a primitive, so it reads 0 when never assigned.
	 */
	private int id;
	private String name;
	private String rssUrl;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRssUrl() {
		return rssUrl;
	}
}
