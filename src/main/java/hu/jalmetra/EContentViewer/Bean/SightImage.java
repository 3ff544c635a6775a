/*
 * Holds one sight image's id, sight id, url, path, name and description with plain accessors, on
 * top of ImageBase.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * An image of a sight.
 */
public class SightImage extends ImageBase {

	private Integer id;
	/**
	 * A String here, while Sight.getId returns an Integer, so matching an image to its sight needs
	 * a conversion, for example Integer 12 against "12".
	 */
	private String sightId;
	private String url;
	private String path;
	private String name;
	private String description;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSightId() {
		return sightId;
	}

	public void setSightId(String sightId) {
		this.sightId = sightId;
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
