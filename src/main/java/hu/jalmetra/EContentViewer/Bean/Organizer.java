/*
 * Carries one organizer record as a mutable bean: every field has a getter and setter that store
 * or return the value unchanged, with no checks or defaults. The long description is held twice,
 * as plain text and as HTML, in separate fields that nothing here keeps in step. Numeric fields
 * are boxed, so null means never set. List getters hand back the stored list and setters keep the
 * list passed in, so bean and caller share one list object.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * An event organizer.
 */
public class Organizer extends BeanBase {

	private Integer id;
	private Integer lid;
	private String name;
	private String language;
	private String shortDescription;
	private String longDescription;
	/**
	 * Set independently of longDescription; changing one leaves the other as it was.
	 */
	private String longDescriptionHtml;
	private String postcode;
	private String city;
	private String address;
	/**
	 * Coordinates are boxed Double and null when unset; unboxing a null one throws
	 * NullPointerException.
	 */
	private Double latitude;
	private Double longitude;
	private String thumbnail;
	private List<String> emails;
	private List<String> phones;
	private List<Url> additionalUrls;
	/**
	 * Holds a list of galleries despite the singular name; Offer keeps the same type in a field
	 * called galleries.
	 */
	private List<ImageGallery> imageGallery;
	private String group;
	private String params;
	/**
	 * Stored as the given string and never parsed here, so its format is whatever the setter
	 * received.
	 */
	private String updatedAt;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLid() {
		return lid;
	}

	public void setLid(Integer lid) {
		this.lid = lid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getLongDescriptionHtml() {
		return longDescriptionHtml;
	}

	public void setLongDescriptionHtml(String longDescriptionHtml) {
		this.longDescriptionHtml = longDescriptionHtml;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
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

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public List<Url> getAdditionalUrls() {
		return additionalUrls;
	}

	public void setAdditionalUrls(List<Url> additionalUrls) {
		this.additionalUrls = additionalUrls;
	}

	public List<ImageGallery> getImageGallery() {
		return imageGallery;
	}

	public void setImageGallery(List<ImageGallery> imageGallery) {
		this.imageGallery = imageGallery;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
