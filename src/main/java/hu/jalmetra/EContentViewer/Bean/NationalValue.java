/*
 * Holds one national value as a mutable bean: ids, name and language, type and category ids,
 * register details, texts, address and map position, a thumbnail, a params string, a group, an
 * update time kept as text, and lists of urls, galleries and links. Each field is read and written
 * through a plain accessor with no checks, so boxed fields stay null until set. The nested
 * Category and ValueStore keep their data in public fields, while Link has no fields at all.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A national value (a listed item of the national heritage register).
 */
public class NationalValue extends BeanBase {

	private Integer id;
	private Integer lid;
	private String name;
	private String language;
	private Integer type;
	private Integer sightid;
	private Integer categoryId;
	private String decree;
	private String database;
	private String databaseUrl;
	private String reason;
	private String source;
	private String shortDescription;
	private String longDescription;
	private String postcode;
	private String country;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Boxed Doubles, so a value with no known position keeps both as null rather than 0.0, which
	 * is a real point on the map.
	 */
	private Double latitude;
	private Double longitude;
	private String thumbnail;
	private String params;
	private String group;
	/**
	 * Kept as a plain string; nothing here parses it, so its format is whatever the setter was
	 * given.
	 */
	private String updatedAt;
	private List<Url> urls;
	private List<ImageGallery> galleries;
	private List<Link> links;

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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getSightid() {
		return sightid;
	}

	public void setSightid(Integer sightid) {
		this.sightid = sightid;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getDecree() {
		return decree;
	}

	public void setDecree(String decree) {
		this.decree = decree;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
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

	/**
	 * Returns the stored list itself, as the other list getters do; a caller that adds to it
	 * changes this object, and it is null until setUrls runs.
	 */
	public List<Url> getUrls() {
		return urls;
	}

	public void setUrls(List<Url> urls) {
		this.urls = urls;
	}

	public List<ImageGallery> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<ImageGallery> galleries) {
		this.galleries = galleries;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	/**
	 * A category of national values.
	 */
	public static class Category extends BeanBase {
		/**
		 * Public and not final, so any holder can change them after the constructor has set all
		 * three.
		 */
		public int id;
		public String name;
		public String language;

		/**
		 * Takes all three values at once; with this constructor declared there is no empty one, so
		 * every Category is built with each field given.
		 */
		public Category(int id, String name, String language) {
			this.id = id;
			this.name = name;
			this.language = language;
		}
	}

	/**
	 * A store (register) of national values, known by its name.
	 */
	public static class ValueStore extends BeanBase {
		/**
		 * The only field, public and with no constructor, so a new store has a null name until it
		 * is assigned.
		 */
		public String name;
	}

	/**
	 * A related link; stored and passed on as JSON only.
	 */
	public static class Link {
	}
}
