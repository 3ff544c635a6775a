/*
 * Carries one manufacturer as read from JSON: plain fields for contact details, links, address,
 * flags and two id lists, each with a pass-through getter and setter. Gson fills the private
 * fields directly by reflection, so the setters play no part in parsing, and renaming a field
 * stops its key from being read. No value is checked, converted or derived here.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * Bean class for table 'manufacturer'. Gson reads it from the server's JSON: the field names are the JSON keys
 */
public class Manufacturer extends BeanBase {

	/**
	 * Numbers use Integer, not int, so a key missing from the JSON leaves null instead of 0;
	 * callers must handle null before unboxing.
	 */
	private Integer id;
	private String name;
	private String shortDescription;
	private String description;
	private String phone;
	private String email;
	private String websiteUrl;
	private String webshopUrl;
	private String facebookUrl;
	private String orderUrl;
	private String manufacturerUrl;
	/**
	 * status, forLoggedUsers, countrywide and featured are Integer codes, not booleans; this class
	 * gives their values no meaning.
	 */
	private Integer status;
	private String imageUrl;
	private Integer forLoggedUsers;
	/**
	 * discountRate is kept as the text the server sent, unparsed.
	 */
	private String discountRate;
	private Integer countrywide;
	/**
	 * zipCode is a String, so leading zeros and non-digit characters survive.
	 */
	private String zipCode;
	private String city;
	private String address;
	private Integer featured;
	/**
	 * Both lists stay null when absent from the JSON; the getters return the stored list itself,
	 * so changes made through it change this bean.
	 */
	private List<Integer> acceptedCardIds;
	private List<Integer> categoryIds;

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

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getWebshopUrl() {
		return webshopUrl;
	}

	public void setWebshopUrl(String webshopUrl) {
		this.webshopUrl = webshopUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public String getManufacturerUrl() {
		return manufacturerUrl;
	}

	public void setManufacturerUrl(String manufacturerUrl) {
		this.manufacturerUrl = manufacturerUrl;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public Integer getCountrywide() {
		return countrywide;
	}

	public void setCountrywide(Integer countrywide) {
		this.countrywide = countrywide;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getFeatured() {
		return featured;
	}

	public void setFeatured(Integer featured) {
		this.featured = featured;
	}

	public List<Integer> getAcceptedCardIds() {
		return acceptedCardIds;
	}

	/**
	 * The setter keeps the caller's list, not a copy, so later changes to that list show here.
	 */
	public void setAcceptedCardIds(List<Integer> acceptedCardIds) {
		this.acceptedCardIds = acceptedCardIds;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}
}
