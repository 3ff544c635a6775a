/*
 * Carries one product as read from JSON, with its category and manufacturer ids, texts, prices,
 * flags and accepted card ids, each behind a pass-through getter and setter. Gson writes the
 * private fields directly, so the setters play no part in parsing and a field's name is its only
 * link to a JSON key.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * Bean class for table 'product'. Gson reads it from the server's JSON: the field names are the JSON keys
 */
public class Product extends BeanBase {

	/**
	 * Integer wrappers leave absent keys as null, so unboxing an unset id or flag throws
	 * NullPointerException.
	 */
	private Integer id;
	private Integer categoryId;
	private Integer manufacturerId;
	private String name;
	private String description;
	private Integer status;
	/**
	 * discountRate, regularPrice and makaszPrice are kept as the server's text, unparsed; this
	 * class does no arithmetic on them.
	 */
	private String discountRate;
	private String regularPrice;
	private String makaszPrice;
	private String imageUrl;
	/**
	 * forLoggedUsers, orderable, countrywide and status are Integer codes that this class does not
	 * interpret.
	 */
	private Integer forLoggedUsers;
	private Integer orderable;
	private String productPageUrl;
	private Integer countrywide;
	/**
	 * The getter returns the stored list itself and the setter keeps the caller's list, so changes
	 * made through either show here.
	 */
	private List<Integer> acceptedCardIds;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(Integer manufacturerId) {
		this.manufacturerId = manufacturerId;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	public String getMakaszPrice() {
		return makaszPrice;
	}

	public void setMakaszPrice(String makaszPrice) {
		this.makaszPrice = makaszPrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getForLoggedUsers() {
		return forLoggedUsers;
	}

	public void setForLoggedUsers(Integer forLoggedUsers) {
		this.forLoggedUsers = forLoggedUsers;
	}

	public Integer getOrderable() {
		return orderable;
	}

	public void setOrderable(Integer orderable) {
		this.orderable = orderable;
	}

	public String getProductPageUrl() {
		return productPageUrl;
	}

	public void setProductPageUrl(String productPageUrl) {
		this.productPageUrl = productPageUrl;
	}

	public Integer getCountrywide() {
		return countrywide;
	}

	public void setCountrywide(Integer countrywide) {
		this.countrywide = countrywide;
	}

	public List<Integer> getAcceptedCardIds() {
		return acceptedCardIds;
	}

	public void setAcceptedCardIds(List<Integer> acceptedCardIds) {
		this.acceptedCardIds = acceptedCardIds;
	}
}
