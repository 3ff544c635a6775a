package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'manufacturer_category'. Gson reads it from the server's JSON: the field names are the JSON keys
 */
public class ManufacturerCategory extends BeanBase {

	/**
	 * Boxed, so missing JSON keys stay null. A renamed field would no longer match its key.
	 */
	private Integer id;
	private String name;
	private String description;
	private String imageUrl;
	/**
	 * parentId is null when the JSON gives no parent for the category.
	 */
	private Integer parentId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
}
