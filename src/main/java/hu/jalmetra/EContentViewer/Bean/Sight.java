/*
 * Carries one sight record as a mutable bean of nullable fields with plain accessors, plus one
 * derived value: getThumbnailFile builds the expected local path of the sight's thumbnail from
 * ApplicationContext.getSightsDir() and the id. Unlike Offer and Tour, coordinates are Float and
 * params is a string-to-string map. List and map getters return the stored object itself and
 * setters keep the one passed in, so bean and caller share it. Numeric fields are boxed and stay
 * null until set.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A sight (point of interest).
 */
public class Sight extends BeanBase {

	private Integer id;
	private Integer lid;
	private String name;
	private String lang;
	private Integer locationId;
	private String locationName;
	private String shortDescription;
	private String longDescription;
	private String longDescriptionHtml;
	private String postcode;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Float keeps about seven significant digits, so a coordinate such as 47.4979123 is held only
	 * to within about 0.000004 of the value given.
	 */
	private Float latitude;
	private Float longitude;
	private String thumbnail;
	private String audioFileUrl;
	private Integer regionId;
	/**
	 * region is a string kept apart from regionId; nothing here keeps the two consistent.
	 */
	private String region;
	private List<String> emails;
	private List<String> phones;
	private List<Url> additionalUrls;
	private String googleMapsPlaceId;
	private String googleMapsUrl;
	/**
	 * fullAccess and connectTours are boxed Integers rather than booleans, so callers choose which
	 * values count as on and must handle null.
	 */
	private Integer fullAccess;
	/**
	 * A map where Offer and Tour keep params as one string; the map passed to setParams is stored
	 * as is, not copied.
	 */
	private Map<String, String> params;
	private String group;
	private List<String> filesUrl;
	private String updated;
	private String qrCodelabel;
	private Integer connectTours;
	private List<Integer> categories;
	/**
	 * Declared as ArrayList rather than List, so setImageGallery accepts only ArrayList instances.
	 */
	private ArrayList<SightImage> imageGallery;
	/**
	 * A plain string map, while SightGadget keeps each key/value pair as a separate record
	 * carrying a sightId.
	 */
	private Map<String, String> gadgets;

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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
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

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getAudioFileUrl() {
		return audioFileUrl;
	}

	public void setAudioFileUrl(String audioFileUrl) {
		this.audioFileUrl = audioFileUrl;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}

	public void setRegion(String region) {
		this.region = region;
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

	public String getGoogleMapsPlaceId() {
		return googleMapsPlaceId;
	}

	public void setGoogleMapsPlaceId(String googleMapsPlaceId) {
		this.googleMapsPlaceId = googleMapsPlaceId;
	}

	public String getGoogleMapsUrl() {
		return googleMapsUrl;
	}

	public void setGoogleMapsUrl(String googleMapsUrl) {
		this.googleMapsUrl = googleMapsUrl;
	}

	public Integer getFullAccess() {
		return fullAccess;
	}

	public void setFullAccess(Integer fullAccess) {
		this.fullAccess = fullAccess;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<String> getFilesUrl() {
		return filesUrl;
	}

	public void setFilesUrl(List<String> filesUrl) {
		this.filesUrl = filesUrl;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getQrCodelabel() {
		return qrCodelabel;
	}

	public void setQrCodelabel(String qrCodelabel) {
		this.qrCodelabel = qrCodelabel;
	}

	public Integer getConnectTours() {
		return connectTours;
	}

	public void setConnectTours(Integer connectTours) {
		this.connectTours = connectTours;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	public void setCategories(List<Integer> categories) {
		this.categories = categories;
	}

	/**
	 * Raw list of SightImage: some callers only check whether it is empty.
	 */
	public ArrayList getImageGallery() {
		return imageGallery;
	}

	public void setImageGallery(ArrayList<SightImage> imageGallery) {
		this.imageGallery = imageGallery;
	}

	public Map<String, String> getGadgets() {
		return gadgets;
	}

	/**
	 * The downloaded thumbnail: sights dir/<id>.jpg (may not exist).
	 */
	public File getThumbnailFile() {
		// Concatenates the sights directory, the platform separator, the id and ".jpg": with id 42
		// and a directory of /data/sights this gives /data/sights/42.jpg. A null id becomes the
		// text "null", giving null.jpg. A new File object is built on each call without touching
		// the disk, so callers must check exists() before reading.
		return new File(ApplicationContext.getSightsDir() + File.separator + getId() + ".jpg");
	}
}
