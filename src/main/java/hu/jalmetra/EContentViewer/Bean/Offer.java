/*
 * Carries one offer record as a mutable bean: every field is read and written through a plain
 * getter and setter that store or return the value unchanged, with no validation, conversion or
 * defaults. Numeric fields are boxed Integer and Double, so null stands for a value never set, and
 * callers that unbox one must check it first. dateFrom, dateTo, updatedAt and params are kept as
 * plain strings, exactly as given. List getters hand back the stored list and setters keep the
 * list passed in, so the bean and its caller share one list object.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * An offer.
 */
public class Offer extends BeanBase {

	private Integer id;
	private Integer lid;
	private String name;
	/**
	 * dateFrom and dateTo are not parsed or compared here, so nothing enforces that one comes
	 * before the other, and either or both may be null.
	 */
	private String dateFrom;
	private String dateTo;
	private String language;
	/**
	 * sightId and programId are bare Integer values; nothing here checks that they match an
	 * existing record.
	 */
	private Integer sightId;
	private Integer programId;
	private String shortDescription;
	private String longDescription;
	private String postcode;
	private String country;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Coordinates are Double here, while Sight stores Float, so copying between the two needs an
	 * explicit conversion.
	 */
	private Double latitude;
	private Double longitude;
	private String thumbnail;
	private String googleMapsApiPlaceId;
	private String googleMapsUrl;
	/**
	 * params is one string here, whereas Sight keeps its params as a map; any parsing of this
	 * string is left to the caller.
	 */
	private String params;
	private String group;
	private String updatedAt;
	/**
	 * Every list field starts as null, not empty, until its setter runs, so readers should test
	 * for null before iterating.
	 */
	private List<String> emails;
	private List<String> phones;
	private List<Url> additionalUrls;
	private List<ImageGallery> galleries;
	private List<NationalValue.Link> links;
	private List<String> files;
	/**
	 * categories holds ids as Integer values, not OfferCategory objects.
	 */
	private List<Integer> categories;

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

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Integer getSightId() {
		return sightId;
	}

	public void setSightId(Integer sightId) {
		this.sightId = sightId;
	}

	public Integer getProgramId() {
		return programId;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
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

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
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

	public String getGoogleMapsApiPlaceId() {
		return googleMapsApiPlaceId;
	}

	public void setGoogleMapsApiPlaceId(String googleMapsApiPlaceId) {
		this.googleMapsApiPlaceId = googleMapsApiPlaceId;
	}

	public String getGoogleMapsUrl() {
		return googleMapsUrl;
	}

	public void setGoogleMapsUrl(String googleMapsUrl) {
		this.googleMapsUrl = googleMapsUrl;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List<String> getEmails() {
		return emails;
	}

	/**
	 * Stores the caller's list without copying; later changes to that list show through getEmails.
	 */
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

	public List<ImageGallery> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<ImageGallery> galleries) {
		this.galleries = galleries;
	}

	public List<NationalValue.Link> getLinks() {
		return links;
	}

	public void setLinks(List<NationalValue.Link> links) {
		this.links = links;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	/**
	 * Kept as passed in, so a null argument clears the categories back to the unset state.
	 */
	public void setCategories(List<Integer> categories) {
		this.categories = categories;
	}
}
