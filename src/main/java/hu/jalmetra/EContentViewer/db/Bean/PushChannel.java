/*
 * Describes one push channel: its id, name, the URLs Conn posts to when registering or
 * unregistering, and a key-value pair that Conn.pushRequest sends along.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A push notification channel. Filled by MessageParser.getPushChannelsFromXml and stored by Gson in the preferences
 */
public class PushChannel {

	private String id;
	private String name;
	/**
	 * Conn posts to these as given: a value starting with http is used as is, anything else is
	 * resolved against the server's base URL.
	 */
	private String registrationUrl;
	private String unRegistrationUrl;
	/**
	 * registrationRequired is kept as text, not as a boolean.
	 */
	private String registrationRequired;
	private String key;
	private String value;
	/**
	 * registered has a setter but no getter, so it can be read only from its serialized form.
	 */
	private boolean registered;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	public String getUnRegistrationUrl() {
		return unRegistrationUrl;
	}

	public void setUnRegistrationUrl(String unRegistrationUrl) {
		this.unRegistrationUrl = unRegistrationUrl;
	}

	public String getRegistrationRequired() {
		return registrationRequired;
	}

	public void setRegistrationRequired(String registrationRequired) {
		this.registrationRequired = registrationRequired;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
