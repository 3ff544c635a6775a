/*
 * Renders a list page of RSS items. For each item it fills a separate list-item template page,
 * then joins them between the list page's own opening and closing HTML. Each entry's li tag gets
 * an onclick handler that opens the item by title and publication date on the full-content page.
 * The template and target page ids are read from ApplicationContext when the object is created.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;

import java.util.List;

/**
 * @brief Az RSS hírek listájának létrehozása.
 */
class CPRssList extends CPList {

    /**
     * Items to list, in the order given. They are rendered as passed and are not loaded here.
     */
    protected List<RssFeedItems> items;
    /**
     * Template page whose start section is used as the HTML for a single entry.
     */
    protected ContentPage listItem;
    /**
     * Page id passed to navigateRssContent as the page that shows a full item.
     */
    protected int contentPageId;

    public CPRssList(int aPage_id, String aLang, List<RssFeedItems> aItems) {
        super(aPage_id, aLang);
        items = aItems;
        listItem = new CPListItem(ApplicationContext.contentListItemPage, aLang);
        contentPageId = ApplicationContext.contentFullPage;
    }

    /* (non-Javadoc)
     * @see ContentPage#renderBody()
     */
    protected void renderBody() {
        StringBuilder body = new StringBuilder();
        // Only a null start or end section is skipped here; an empty string simply adds nothing.
        if(getContent().getContent_start() != null) {
            body.append(getContent().getContent_start());
        }

        for(RssFeedItems aItem : items) {
            body.append(buildListItem(aItem));
        }
        if(getContent().getContent_end() != null) {
            body.append(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, body.toString());

    }

    protected String buildListItem(RssFeedItems aItem) {
        // A null entry in the list produces no HTML.
        if(aItem == null) {
            return "";
        }
        String renderedContent = "";

        if(listItem != null) {
            // A template with id 0 gives an empty entry, so every replacement below does nothing
            // and the method returns "".
            if(listItem.getId() != 0) {
                if (listItem.getContent().getContent_start() != null) {
                    renderedContent += listItem.getContent().getContent_start();
                }
            }
        }
        // A cím egy HTML attribútumon belüli JS stringbe kerül, ezért escape-elni kell
        String jsTitle = aItem.getTitle() == null ? null : TextUtils.htmlEncode(aItem.getTitle()
                .replace("\\", "\\\\").replace("'", "\\'"));
        // The title goes into single quotes inside JavaScript that sits inside a double-quoted
        // attribute. So backslashes are doubled and quotes escaped first, and the result is then
        // HTML-encoded. For example, a'b becomes a\'b, and after encoding the apostrophe it reads
        // back as a\'b once the browser decodes the attribute.
        String contentString = String.format("<li onclick=\"navigateRssContent('%s', %d, %d)\">", jsTitle, aItem.getPubDate(), contentPageId);
        // String.replace changes every plain <li> in the template, so each one gets the same
        // onclick handler.
        renderedContent = renderedContent.replace("<li>", contentString);
        // Titles up to 79 characters are shown in full. A 100-character title shows its first 80
        // characters followed by "...". The escaping is applied after the cut, so entities are
        // never split.
        if(aItem.getTitle().length() < 80) {
            renderedContent = renderedContent.replace("<!-- PH_TITLE_PH -->", escapeHtml(aItem.getTitle()));
        }
        else {
            renderedContent = renderedContent.replace("<!-- PH_TITLE_PH -->", escapeHtml(aItem.getTitle().substring(0,80)) + "...");
        }
        renderedContent = renderedContent.replace("<!-- PH_LINK_PH -->", escapeHtml(aItem.getLink()))
                .replace("<!-- PH_DATE_PH -->", DateUtil.getInstance().formatDateAndTime(aItem.getPubDate()))
                .replace("<!-- PH_ORGANIZER_PH -->", escapeHtml(aItem.getOrganizer()));
        return renderedContent;
    }

    /**
     * HTML-encodes text for the template, and passes a null through unchanged.
     */
    private static String escapeHtml(String aText) {
        return aText == null ? null : TextUtils.htmlEncode(aText);
    }

}
