package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;

/**
 * Plain content page (type 1): its own start and end fragments, with the favourite and rating
 * buttons switched on when the page is a favourite or was rated.
 */
public class CPContent extends ContentPage {

	public CPContent(int contentId, String lang) {
		super(contentId, lang);
	}

	@Override
	protected void renderBody() {
		// The start and end fragments are joined first, so the button replacements reach both of
		// them.
		String body = "";
		if (getContent() != null) {
			if (getContent().getContent_start() != null) {
				body += getContent().getContent_start();
			}
			if (getContent().getContent_end() != null) {
				body += getContent().getContent_end();
			}
			// This is a plain text replace, so every occurrence gets the _aktiv suffix, including
			// longer class names that contain it.
			if (Prefs.isFavouritePage(getContext(), getContent().getId())) {
				body = body.replace("kedvencek-gomb", "kedvencek-gomb_aktiv");
			}
			if (Prefs.isRatedPage(getContext(), getContent().getId())) {
				body = body.replace("ertekeles-gomb", "ertekeles-gomb_aktiv");
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
