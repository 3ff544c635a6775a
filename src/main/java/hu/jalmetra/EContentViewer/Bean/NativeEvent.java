/*
 * Holds one event as a mutable bean: names and texts, the date range, contact lists, parent and
 * location ids, address and map position, a set of web links, category ids, images, occasions and
 * several flags. The fields from id to contestUrl have both getters and setters. Categories,
 * images, occasions, longDescriptionHtml, highlighted, validFrom, validTo, own, facebookEventUrl,
 * ticketUrl, label, allDay and indefinite have only getters, so no method of this class writes
 * them and they keep null, 0 or false unless filled without the setters.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import java.util.List;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * An event as the server sends it; dateFrom and dateTo are Unix seconds.
 */
public class NativeEvent extends BeanBase {

	private Integer id;
	private String name;
	private Integer type;
	private String language;
	private String locationName;
	private String locationDescription;
	private String shortDescription;
	private String longDescription;
	/**
	 * Boxed Long, so a missing date stays null; a value in seconds must be multiplied by 1000 for
	 * Java milliseconds, so 1500000000 becomes 1500000000000.
	 */
	private Long dateFrom;
	private Long dateTo;
	private String dateDescription;
	private String city;
	private String thumbnail;
	private String params;
	/**
	 * Declared as ArrayList rather than List, so the setters need that concrete type; the three
	 * contact lists are stored and returned as the same objects.
	 */
	private ArrayList<String> emails;
	private ArrayList<String> phoneNumbers;
	private ArrayList<String> youtubeUrls;
	/**
	 * Boxed, so an event with no parent or location keeps null here instead of 0.
	 */
	private Integer parentId;
	private String parentName;
	private Integer locationId;
	private String postcode;
	private String address;
	private Double latitude;
	private Double longitude;
	private String homepageUrl;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;
	private String pinterestUrl;
	private String instagramUrl;
	private String slug;
	private String contestUrl;
	private List<Integer> categories;
	private List<EventImage> images;
	/**
	 * Each element is a bare long array; nothing here fixes its length or what each slot holds.
	 */
	private List<long[]> occasions;
	private String longDescriptionHtml;
	/**
	 * Primitive boolean, like own, so it reads false until filled.
	 */
	private boolean highlighted;
	/**
	 * Plain ints, unlike the boxed Long dates, so they read 0 when unset and cannot hold values
	 * above 2147483647.
	 */
	private int validFrom;
	private int validTo;
	private boolean own;
	private String facebookEventUrl;
	private String ticketUrl;
	private String label;
	/**
	 * Kept as an int, like indefinite, and isAllDay and isIndefinite return that int rather than a
	 * boolean, so callers must compare it to a number themselves.
	 */
	private int allDay;
	private int indefinite;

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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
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

	public Long getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Long dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Long getDateTo() {
		return dateTo;
	}

	public void setDateTo(Long dateTo) {
		this.dateTo = dateTo;
	}

	public String getDateDescription() {
		return dateDescription;
	}

	public void setDateDescription(String dateDescription) {
		this.dateDescription = dateDescription;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public ArrayList<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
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

	public String getHomepageUrl() {
		return homepageUrl;
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}

	public void setGooglePlusUrl(String googlePlusUrl) {
		this.googlePlusUrl = googlePlusUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getPinterestUrl() {
		return pinterestUrl;
	}

	public void setPinterestUrl(String pinterestUrl) {
		this.pinterestUrl = pinterestUrl;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public void setInstagramUrl(String instagramUrl) {
		this.instagramUrl = instagramUrl;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getContestUrl() {
		return contestUrl;
	}

	public void setContestUrl(String contestUrl) {
		this.contestUrl = contestUrl;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	public List<EventImage> getImages() {
		return images;
	}

	public List<long[]> getOccasions() {
		return occasions;
	}

	public String getLongDescriptionHtml() {
		return longDescriptionHtml;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public int getValidFrom() {
		return validFrom;
	}

	public int getValidTo() {
		return validTo;
	}

	public boolean isOwn() {
		return own;
	}

	public String getFacebookEventUrl() {
		return facebookEventUrl;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public String getLabel() {
		return label;
	}

	public int isAllDay() {
		return allDay;
	}

	public int isIndefinite() {
		return indefinite;
	}
}
