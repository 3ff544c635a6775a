/*
 * Chooses and constructs the page object for a given content or page type. createContentPage reads
 * the content record for the id and language and maps its numeric type to a page class. createPage
 * dispatches on Enums.PageType: project and content pages go through createContentPage, and the
 * other supported types are built directly. The load methods each construct one specific page
 * class from their arguments without using the database.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.StampEntry;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import java.util.List;

public class PageFactory {

    private final static String TAG = "PageFactory";

    protected Context mCtx;

    public PageFactory(Context context) {
        // Stores the application context rather than the caller's, so the factory keeps no
        // reference to a shorter-lived context such as an Activity.
        mCtx = context.getApplicationContext();
    }

    public ContentPage createContentPage(int contentId, String lang)
            throws Exceptions.ContentTypeNotSupportedException {

        ContentDAO contentDb = ContentDAO.getInstance(mCtx);
        // The stored type decides which class is built, but only the id and language are passed to
        // the page constructor.
        Content content = contentDb.selectByPriKey(contentId, lang);

        // Types 1 to 6, 8, 9, 11, 18 and 22 to 24 have pages. Any other number, such as 7 or 10,
        // reaches the default branch and throws.
        switch (content.getType()) {
            case 1:
                return new CPContent(contentId, lang);

            case 2:
                return new CPList(contentId, lang);

            case 3:
                return new CPListItem(contentId, lang);

            case 4:
                return new CPHelp(contentId, lang);

            case 5:
                return new CPSchematicMap(contentId, lang);

            case 6:
                return new CPGroup(contentId, lang);

            case 8:
                return new CPHotSpot(contentId, lang);

            case 9:
                return new CPCalendar(contentId, lang);

            case 11:
                return new CPEventList(contentId, lang);

            case 18:
                return new CPMediaList(contentId, lang);

            case 22:
                return new CPDynamicList(contentId, lang);

            case 23:
                return new CPDynamicListItem(contentId, lang);

            case 24:
                return new CPWalkPage(contentId, lang);

            default:
                throw new Exceptions.ContentTypeNotSupportedException(String.format(
                        "Content type not supported: %d", content.getType()));
        }
    }

    public PageBase createPage(Enums.PageType pageType, int pageId, String lang)
            throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        // ptProject and ptContent share one path, so the page id is looked up as a content id. The
        // other page types skip the database.
        switch (pageType) {
            case ptProject:
            case ptContent:
                return createContentPage(pageId, lang);

            case ptProjectList:
                return new CPProjectList(pageId, lang);

            case ptSchematicMapItem:
                return new CPSchematicMapItem(pageId, lang);

            case ptFavourite:
                return new FavoritPage(pageId, lang);

            case ptSearch:
                return new SearchPage(pageId, lang);

            default:
                // Any enum value not listed here throws, with the value's string form in the
                // message.
                throw new Exceptions.PageTypeNotSupportedException(String.format("Page type not supported: %s", pageType));
        }
    }

    public PageBase loadListWithHighlightedItemsPage(int contentId, String lang, boolean showEvents, boolean showRestaurants) {
        // The two flags are forwarded unchanged to the page.
        return new CPListWithHighlightedItems(contentId, lang, showEvents, showRestaurants);
    }

    public PageBase loadAboutPage(int contentId, String lang) {
        return new CPAbout(contentId, lang);
    }

    public PageBase loadEventPage(int contentId, int dinamicId, String lang) {
        return new CPNativeEvent(contentId, dinamicId, lang);
    }

    /**
     * The id list and ordering id are handed to the page as given; the other list loaders below
     * follow the same pattern.
     */
    public PageBase loadEventListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPNativeEventList(contentId, lang, dData, orderingId);
    }

    /**
     * The sight, tour, tour item, game and offer loaders pass their projectId argument straight to
     * the constructor.
     */
    public PageBase loadSightPage(int contentId, String lang, int projectId) {
        return new CPSight(contentId, lang, projectId);
    }

    public PageBase loadSightListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPSightList(contentId, lang, dData, orderingId);
    }

    public PageBase loadTourPage(int contentId, String lang, int projectId) {
        return new CPTour(contentId, lang, projectId);
    }

    public PageBase loadTourListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPTourList(contentId, lang, dData, orderingId);
    }

    public PageBase loadTourItemPage(int contentId, String lang, int projectId) {
        return new CPTourItem(contentId, lang, projectId);
    }

    public PageBase loadTourItemListPage(int contentId, String lang, int projectId) {
        return new CPTourItemList(contentId, lang, projectId);
    }

    public PageBase loadGamePage(int contentId, String lang, int projectId) {
        return new CPGame(contentId, lang, projectId);
    }

    public PageBase loadGameListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPGameList(contentId, lang, dData, orderingId);
    }

    public PageBase loadOfferPage(int contentId, String lang, int projectId) {
        return new CPOffer(contentId, lang, projectId);
    }

    public PageBase loadOfferListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPOffers(contentId, lang, dData, orderingId);
    }

    public PageBase loadNationalValuePage(int contentId, int orderingId, String lang) {
        // The parameters arrive as content id, ordering id, language, but the constructor takes
        // content id, language, ordering id. Keep this mapping when changing either side.
        return new CPNationalValue(contentId, lang, orderingId);
    }

    public PageBase loadNationalValueListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPNationalValueList(contentId, lang, dData, orderingId);
    }

    /**
     * Takes an ItemList and orderBy instead of an id list and orderingId.
     */
    public PageBase loadToDoListPage(int contentId, String lang, ItemList dData, int orderBy) {
        return new CPToDoList(contentId, lang, dData, orderBy);
    }

    public PageBase loadRssListPage(int contentId, String lang, List<RssFeedItems> dData) {
        return new CPRssList(contentId, lang, dData);
    }

    public PageBase loadRssPage(int contentId, String title, long pubDate, String lang) {
        // The RSS page receives the item's title and publication time rather than a separate item
        // id.
        return new CPRss(contentId, title, pubDate, lang);
    }

    public PageBase loadOrganizerPage(int contentId, String lang, int organizerId) {
        return new CPOrganizer(contentId, lang, organizerId);
    }

    public PageBase loadOrganizerListPage(int contentId, String lang, List<Integer> dData, int orderingId) {
        return new CPOrganizerList(contentId, lang, dData, orderingId);
    }

    public PageBase loadStampListPage(int contentId, String lang, List<StampEntry> dData) {
        return null;
    }
}
