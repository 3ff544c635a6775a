/*
 * Carries one event's extra data: type and location, plain and HTML descriptions, contact lists,
 * web and social links, parent id and name, validity bounds and flags. It only stores values;
 * every accessor is a plain getter or setter except isAllDay and isIndefinite, which turn int
 * fields into booleans. Boxed Integer fields stay null when never set, while int fields default to
 * 0 and boolean fields to false.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * The extra data of a native event as stored in the eventParams table.
 */
public class EventParams extends BeanBase {

	/**
	 * An int here, unlike the String eventId of EventImage.
	 */
	private int eventId;
	/**
	 * Boxed, so an event with no type keeps null; its values are not interpreted in this class.
	 */
	private Integer type;
	private String locationName;
	private String locationDescription;
	private String dateDescription;
	private String city;
	private String thumbnail;
	/**
	 * Held as one raw string; nothing here parses it.
	 */
	private String params;
	private String address;
	/**
	 * These three lists stay null until set, so callers must check before iterating; the setters
	 * keep the caller's list itself, so later changes to it show here too.
	 */
	private ArrayList<String> emails;
	private ArrayList<String> phones;
	private ArrayList<String> youtubeUrls;
	private String shortDescription;
	private String longDescription;
	/**
	 * A separate HTML form of the long description; neither form is derived from the other here.
	 */
	private String longDescriptionHtml;
	/**
	 * parentId and parentName are set separately, and nothing here keeps them consistent.
	 */
	private Integer parentId;
	private String parentName;
	private Integer locationId;
	private String postcode;
	/**
	 * Each link is an independent nullable string; none is checked or formatted in this class.
	 */
	private String homepageUrl;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;
	private String pinterestUrl;
	private String instagramUrl;
	private String slug;
	/**
	 * Primitive flags, so a bean that never had them set reads false.
	 */
	private boolean highlighted;
	/**
	 * validFrom and validTo are plain ints that default to 0, and no check here keeps validFrom
	 * below validTo.
	 */
	private int validFrom;
	private int validTo;
	private String contestUrl;
	private boolean own;
	private String facebookEventUrl;
	private String ticketUrl;
	private String label;
	/**
	 * No getter returns this raw int; it is read only through isAllDay.
	 */
	private int allDay;
	/**
	 * Like allDay, this is read only through isIndefinite.
	 */
	private int indefinite;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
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

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public int getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(int validFrom) {
		this.validFrom = validFrom;
	}

	public int getValidTo() {
		return validTo;
	}

	public void setValidTo(int validTo) {
		this.validTo = validTo;
	}

	public String getContestUrl() {
		return contestUrl;
	}

	public void setContestUrl(String contestUrl) {
		this.contestUrl = contestUrl;
	}

	public boolean isOwn() {
		return own;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}

	public String getFacebookEventUrl() {
		return facebookEventUrl;
	}

	public void setFacebookEventUrl(String facebookEventUrl) {
		this.facebookEventUrl = facebookEventUrl;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	public void setIndefinite(int indefinite) {
		this.indefinite = indefinite;
	}

	/**
	 * Stored as an int (0/1) like the column; non-zero means all day.
	 */
	public boolean isAllDay() {
		return allDay != 0;
	}

	public boolean isIndefinite() {
		// Same rule as isAllDay: 0 gives false, while 1, or any other value such as -1, gives
		// true.
		return indefinite != 0;
	}
}
