package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of a gallery (tour, tour item, game item, national value, offer, organizer).
 */
public class ImageGallery extends ImageBase {

	private String name;
	private String description;
	/**
	 * Unlike EventImage, there is no url or eventId field; only the path is stored here.
	 */
	private String path;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
