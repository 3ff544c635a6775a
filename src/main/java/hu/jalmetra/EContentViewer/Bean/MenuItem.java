package hu.jalmetra.EContentViewer.Bean;

/**
 * An item of the side menu, read from a project parameter.
 */
public class MenuItem {

	/**
	 * iconId is held as a String, not as an int resource id.
	 */
	private String iconId;
	private String title;
	/**
	 * params is kept as the raw text and is not parsed in this class.
	 */
	private String params;

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
