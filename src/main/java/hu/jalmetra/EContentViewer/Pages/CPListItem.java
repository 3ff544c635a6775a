/*
 * Builds a page body from only this content's start fragment, or an empty string when it has none,
 * and stores it as ptnBody.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPListItem extends ContentPage {

    public CPListItem(int id, String lang) {
        super(id, lang);
    }

    @Override
    protected void renderBody() {
        String body = "";

        if (super.getContent().getContent_start() != null) {
            body += super.getContent().getContent_start();
        }

        setContentPart(Enums.PagePartName.ptnBody, body);
    }
}
