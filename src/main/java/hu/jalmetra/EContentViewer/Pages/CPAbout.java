package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;

/**
 * About page: the content with the version text put in place of its version placeholder, or
 * after its start fragment when it has none.
 */
public class CPAbout extends ContentPage {

	/**
	 * String.replace swaps every occurrence of this marker, so a template that holds it twice gets
	 * the version twice.
	 */
	public static final String PH_VERSION = "<!-- PH_VERSION_PH -->";

	public CPAbout(int pageId, String lang) {
		super(pageId, lang);
	}

	/**
	 * The framework version; the app's subclass returns its own.
	 */
	protected String getVersion() {
		return ApplicationContext.getFWVersion();
	}

	@Override
	protected void renderBody() {
		// With no content, the body part is still set, to an empty string.
		String body = "";
		if (getContent() != null) {
			// A null start or version counts as empty, so the page never shows the word null.
			String start = getContent().getContent_start() == null ? "" : getContent().getContent_start();
			String version = getVersion() == null ? "" : getVersion();
			if (start.contains(PH_VERSION)) {
				body = start.replace(PH_VERSION, version);
			} else {
				// Without the placeholder, the version is appended in its own div after the start
				// fragment and before the end fragment.
				body = start + "<div class=\"version\">" + version + "</div>";
			}
			if (getContent().getContent_end() != null) {
				body += getContent().getContent_end();
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
