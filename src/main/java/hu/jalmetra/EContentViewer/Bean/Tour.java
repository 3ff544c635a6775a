/*
 * Carries one tour record as a mutable bean: nullable fields with plain getter/setter pairs that
 * store or return values unchanged, plus a few derived checks. hasMap decides from mapType alone
 * whether the tour has a map, hasUpdate reports a flag that only setHasUpdate changes, and
 * getThumbnailFile builds the expected local thumbnail path from ApplicationContext.getToursDir()
 * and the id. The nested TourFile type holds one attached file as three public string fields. List
 * getters return the stored list itself and setters keep the list passed in, so the bean and its
 * caller share it.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.io.File;
import java.util.List;

/**
 * A tour with its stops.
 */
public class Tour extends BeanBase {

	private Integer id;
	private Integer lid;
	private String name;
	/**
	 * period is a plain string, stored as given and never parsed here.
	 */
	private String period;
	/**
	 * length is boxed and may be null; using it in arithmetic without a null check throws
	 * NullPointerException on unboxing.
	 */
	private Float length;
	private Integer elevation;
	private Integer difficulty;
	/**
	 * hasAudioGuide and free are Integer values rather than booleans, so any test on them must
	 * handle null and decide which numbers count as on.
	 */
	private Integer hasAudioGuide;
	private Integer free;
	/**
	 * netPrice, grossPrice and vat are stored independently; nothing here derives one from the
	 * others, so they can disagree if set separately.
	 */
	private Float netPrice;
	private Float grossPrice;
	private Integer vat;
	private String language;
	/**
	 * sightId, thematicsId, regionId and locationId are bare ids; locationName is kept beside
	 * locationId without any lookup tying them together.
	 */
	private Integer sightId;
	private Integer thematicsId;
	private Integer regionId;
	private Integer locationId;
	private String locationName;
	private String shortDescription;
	private String longDescription;
	private String postcode;
	private String country;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Double here, while Sight uses Float, so values moved between the two types need an explicit
	 * conversion.
	 */
	private Double latitude;
	private Double longitude;
	private String thumbnail;
	private String googleMapsApiPlaceId;
	private String googleMapsUrl;
	private String category;
	/**
	 * One string here, whereas Sight keeps params as a map; parsing is left to the caller.
	 */
	private String params;
	private String group;
	private String updatedAt;
	private String zipFile;
	/**
	 * zipFileSize is a Long while mapFileSize is an Integer, so a map file size above 2147483647
	 * bytes cannot be held in mapFileSize.
	 */
	private Long zipFileSize;
	/**
	 * Only mapType feeds hasMap; mapView is stored alongside it and not read by any method here.
	 */
	private Integer mapType;
	private Integer mapView;
	private String mapFileUrl;
	private Integer mapFileSize;
	/**
	 * A list of the nested TourFile type, stored and returned without copying.
	 */
	private List<TourFile> files;
	private List<String> emails;
	private List<String> phones;
	private List<Url> additionalUrls;
	private List<ImageGallery> imageGalleries;
	private List<NationalValue.Link> links;
	/**
	 * Starts null until setItems runs, so code walking the stops must check for null first.
	 */
	private List<TourItem> items;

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

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public Float getLength() {
		return length;
	}

	public void setLength(Float length) {
		this.length = length;
	}

	public Integer getElevation() {
		return elevation;
	}

	public void setElevation(Integer elevation) {
		this.elevation = elevation;
	}

	public Integer getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Integer difficulty) {
		this.difficulty = difficulty;
	}

	public Integer getHasAudioGuide() {
		return hasAudioGuide;
	}

	public void setHasAudioGuide(Integer hasAudioGuide) {
		this.hasAudioGuide = hasAudioGuide;
	}

	public Integer getFree() {
		return free;
	}

	public void setFree(Integer free) {
		this.free = free;
	}

	public Float getNetPrice() {
		return netPrice;
	}

	public void setNetPrice(Float netPrice) {
		this.netPrice = netPrice;
	}

	public Float getGrossPrice() {
		return grossPrice;
	}

	public void setGrossPrice(Float grossPrice) {
		this.grossPrice = grossPrice;
	}

	public Integer getVat() {
		return vat;
	}

	public void setVat(Integer vat) {
		this.vat = vat;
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

	public Integer getThematicsId() {
		return thematicsId;
	}

	public void setThematicsId(Integer thematicsId) {
		this.thematicsId = thematicsId;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getZipFile() {
		return zipFile;
	}

	public void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

	public Long getZipFileSize() {
		return zipFileSize;
	}

	public void setZipFileSize(Long zipFileSize) {
		this.zipFileSize = zipFileSize;
	}

	public Integer getMapType() {
		return mapType;
	}

	public void setMapType(Integer mapType) {
		this.mapType = mapType;
	}

	public Integer getMapView() {
		return mapView;
	}

	public void setMapView(Integer mapView) {
		this.mapView = mapView;
	}

	public String getMapFileUrl() {
		return mapFileUrl;
	}

	public void setMapFileUrl(String mapFileUrl) {
		this.mapFileUrl = mapFileUrl;
	}

	public Integer getMapFileSize() {
		return mapFileSize;
	}

	public void setMapFileSize(Integer mapFileSize) {
		this.mapFileSize = mapFileSize;
	}

	public List<TourFile> getFiles() {
		return files;
	}

	public void setFiles(List<TourFile> files) {
		this.files = files;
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

	public List<ImageGallery> getImageGalleries() {
		return imageGalleries;
	}

	public void setImageGalleries(List<ImageGallery> imageGalleries) {
		this.imageGalleries = imageGalleries;
	}

	public List<NationalValue.Link> getLinks() {
		return links;
	}

	public void setLinks(List<NationalValue.Link> links) {
		this.links = links;
	}

	public List<TourItem> getItems() {
		return items;
	}

	/**
	 * Stores the caller's list as is; changes made to that list later appear through getItems.
	 */
	public void setItems(List<TourItem> items) {
		this.items = items;
	}

	/**
	 * Primitive, unlike the other fields, so it starts as false rather than null, and only
	 * setHasUpdate changes it.
	 */
	private boolean hasUpdate;

	/**
	 * Is there a newer version of the tour on the server?
	 */
	public boolean hasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	/**
	 * The tour has a map when its map type is set (1 image map, 2 GPS map).
	 */
	public boolean hasMap() {
		// The null test runs first because comparing a null Integer with 0 would unbox it and
		// throw NullPointerException. The comparison is numeric, so null gives false, 0 gives
		// false, and any other value, such as 1, 2 or -1, gives true.
		return mapType != null && mapType != 0;
	}

	/**
	 * The thumbnail beside the tour's folder: tours dir/<id>.jpg (may not exist).
	 */
	public File getThumbnailFile() {
		// With id 7 and a tours directory of /data/tours this yields /data/tours/7.jpg, and a null
		// id yields null.jpg; a new File object is built on each call without touching the disk.
		return new File(ApplicationContext.getToursDir() + File.separator + getId() + ".jpg");
	}

	/**
	 * A file attached to a tour item.
	 */
	public static class TourFile {
		/**
		 * Public fields with no accessors; all three start as null and are read and written
		 * directly.
		 */
		public String name;
		public String description;
		public String file;
	}
}
