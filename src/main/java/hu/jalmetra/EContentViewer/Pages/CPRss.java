/*
 * Renders the detail page for a single RSS news item. The constructor picks the item, either by
 * title and publication date or, when a push notification has set a pending item id in Conn, by
 * that id. renderBody then fills the placeholders in the page template with the item's fields. The
 * pending push id is cleared as soon as it is read, so it affects only one page.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;

public class CPRss extends CPContent {

    /**
     * Item shown on the page. It is null when neither lookup finds a row, and renderBody then
     * leaves the template placeholders unfilled.
     */
    private RssFeedItems item;

    public CPRss(int aPage_id, String aTitle, long aPubDate, String aLang) {
        super(aPage_id, aLang);
        // The static pending push id is copied first, because it is reset to 0 later in this
        // constructor.
        int rss_item_id = Conn.mPush_rss_item_id;
        item = RssFeedItemsDAO.getInstance(getContext()).selectByPk(aTitle, aPubDate);

        Log.d("Doe rss_item_id2:", String.valueOf(rss_item_id));
        // A push értesítésből érkezett hír felülírja a kiválasztottat
        if (rss_item_id != 0) {
            RssFeedItems rssitem = RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).selectRssFeedItemsByRssSource(rss_item_id);

            if (rssitem != null) {
                // The push lookup goes by RSS source, and the row found is then fetched again by
                // its title and pubDate, the same key the normal path uses.
                item = RssFeedItemsDAO.getInstance(getContext()).selectByPk(rssitem.getTitle(), rssitem.getPubDate());
            }
            // Resetting to 0 means a later CPRss falls back to the title and pubDate passed in
            // rather than showing the pushed item again.
            Conn.mPush_rss_item_id = 0;
        }
    }

    /* (non-Javadoc)
     * @see CPContent#renderBody()
     */
    @Override
    protected void renderBody() {
        String body = "";
        // If there is no content, or the content has an empty start section, the body stays the
        // empty string.
        if (getContent() != null) {
            if (!Toolkit.isNullOrEmpty(getContent().getContent_start())) {
                body = getContent().getContent_start();
                if (item != null) {
                    if (item.getTitle() != null) {
                        // Every occurrence of each placeholder is replaced. The link is written
                        // twice, once as the href and once as the visible text, and the date is
                        // formatted by DateUtil.
                        body = body.replace("<!-- PH_TITLE_PH -->", escapeHtml(item.getTitle()))
                                .replace("<!-- PH_LINK_PH -->", "<a href=\"" +
                                        escapeHtml(item.getLink()) +
                                        "\" >" +
                                        escapeHtml(item.getLink()) +
                                        "</a>")
                                .replace("<!-- PH_DATE_PH -->", DateUtil.getInstance().formatDateAndTime(item.getPubDate()))
                                .replace("<!-- PH_DESCRIPTION_PH -->", item.getDescription())
                                .replace("<!-- PH_ORGANIZER_PH -->", escapeHtml(item.getOrganizer()));
                    } else {
                        // A null title means the item did not load correctly, so only the title
                        // placeholder gets a fixed message and the other placeholders stay as they
                        // are.
                        body = body.replace("<!-- PH_TITLE_PH -->", "A hír betöltése hibás." +
                                "<br><br>Indítsd újra az applikációt!" +
                                "<br><br>A hírek között friss információkat találsz!");
                    }
                }
                body += getContent().getContent_end();
            }
        }

        setContentPart(Enums.PagePartName.ptnBody, body);

    }

    /**
     * HTML-encodes text for insertion into the template, and passes a null through unchanged.
     */
    private static String escapeHtml(String aText) {
        return aText == null ? null : TextUtils.htmlEncode(aText);
    }

}
