/*
 * Holds one manufacturer-to-category id pair as nullable Integers, with no check that either id
 * exists.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'manufacturer_to_category'
 */
public class ManufacturerToCategory extends BeanBase {

	private Integer manufacturerId;
	private Integer categoryId;

	/**
	 * Leaves both ids null until the setters are called.
	 */
	public ManufacturerToCategory() {
	}

	/**
	 * Sets both ids in one step; either may be null.
	 */
	public ManufacturerToCategory(Integer manufacturerId, Integer categoryId) {
		this.manufacturerId = manufacturerId;
		this.categoryId = categoryId;
	}

	public Integer getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(Integer manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
}
