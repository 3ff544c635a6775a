/*
 * Bean for one event image: the owning event's id, a remote url, a local path, a name and a
 * description. ImageAdapter shows the path when it is set and falls back to the url.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of a native event.
 */
public class EventImage extends ImageBase {

	/**
	 * The event id is kept as text here.
	 */
	private String eventId;
	private String url;
	private String path;
	private String name;
	private String description;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
