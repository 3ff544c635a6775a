package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

/**
 * Item of a dynamic list (type 23); its body is its own start fragment, as for CPListItem.
 */
public class CPDynamicListItem extends ContentPage {

	public CPDynamicListItem(int contentId, String lang) {
		super(contentId, lang);
	}

	@Override
	protected void renderBody() {
		// The end fragment is never used here. With no content or no start fragment, the body is
		// empty.
		String body = "";
		if (getContent() != null && getContent().getContent_start() != null) {
			body += getContent().getContent_start();
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
