/*
 * Bundles the user's nickname, email and API key with plain getters and setters; unlike the tour
 * beans it does not extend BeanBase, and every field starts null.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * The registered user; kept in the preferences as JSON.
 */
public class User {

	private String nickname;
	private String email;
	private String apiKey;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
