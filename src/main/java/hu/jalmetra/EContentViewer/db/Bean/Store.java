/*
 * Carries one store of a manufacturer as read from JSON: name, position, address and contact
 * fields, each behind a pass-through getter and setter, with no checks.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Bean class for table 'store'. Gson reads it from the server's JSON: the field names are the JSON keys
 */
public class Store extends BeanBase {

	private Integer id;
	/**
	 * manufacturerId ties the store to a Manufacturer's id; it and id are Integer, so absent keys
	 * leave null.
	 */
	private Integer manufacturerId;
	private String name;
	/**
	 * Coordinates are Float wrappers, so a store sent without a position holds null here rather
	 * than 0, and unboxing it throws; a float keeps about seven significant digits.
	 */
	private Float latitude;
	private Float longitude;
	/**
	 * zipCode is text, so leading zeros survive.
	 */
	private String zipCode;
	private String city;
	private String address;
	private String email;
	private String phone;
	private String imageUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
