/*
 * Renders the parent list body, then replaces placeholder comments in it with HTML cards for
 * highlighted events and offers, each only when its constructor flag is set. Events come from
 * EventDAO in one of two selection modes picked by ApplicationContext.HIGHLIGHED_SELECTION_MODE.
 * ApplicationContext.EVENT_CARD_TYPE chooses a small card strip or a large image gallery, and each
 * choice fills its own placeholder. Offers always come from the category-highlighted query and
 * fill a third placeholder. The result is written back with the three-argument setContentPart.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CPListWithHighlightedItems extends CPList {

    private final static String TAG = "CPListWithHighlEvents";

    private final static String EVENT_CARD_TYPE_LARGE = "large-card";
    private final static String EVENT_CARD_TYPE_SMALL = "small-card";

    private final static String HIGHTLIGHTED_EVENT_SELECTION_MODE_CATEGORY = "category";
    private final static String HIGHTLIGHTED_EVENT_SELECTION_MODE_PARAMS = "params";

    /**
     * This field hides the one in CPList and is never assigned here; getListItems returns the
     * parent's list instead.
     */
    ArrayList<Content> listItems;
    /**
     * Both flags are fixed at construction and decide which card blocks renderBody builds.
     */
    private boolean showEvents = false;
    private boolean showOffers = false;

    /**
     * Hides CPList.locationReady; the distance ordering in CPList.renderBody reads and clears
     * CPList's own flag, not this one.
     */
    public static boolean locationReady;

    public CPListWithHighlightedItems(int id, String lang, boolean showEvents, boolean showOffers) {
        super(id, lang);
        this.showEvents = showEvents;
        this.showOffers = showOffers;
    }

    public ArrayList<Content> getListItems() {
        // Returns the list set by CPList.renderBody, since the field declared in this class is a
        // separate one.
        return super.listItems;
    }

    protected void renderBody() {
        super.renderBody();
        // Reads back the body the parent just stored so the replacements work on it.
        String body = getContentPart(Enums.PagePartName.ptnBody);

        if (showEvents) {
            List<Event> m_Events = getEvents();
            String p = "", m_Html = "";
            if (m_Events != null) {
                // When EVENT_CARD_TYPE matches neither constant, p and m_Html stay empty, and
                // replacing an empty target with an empty string leaves the body text unchanged.
                switch (ApplicationContext.EVENT_CARD_TYPE) {
                    case EVENT_CARD_TYPE_SMALL:
                        m_Html = buildSmallCards(m_Events);
                        p = "<!-- PH_KIEMELT_ESEMENY_KARTYAK_PH -->";
                        break;
                    case EVENT_CARD_TYPE_LARGE:
                        m_Html = buildLargeCard(m_Events);
                        p = "<!-- PH_IMAGE_GALLERY_PH -->";
                        break;
                }
                // Replacement is skipped when no body was read back.
                if (body != null)
                    body = body.replace(p, m_Html);
            }
        }

        if (showOffers) {
            List<Offer> m_Offers = getOffers();
            if (m_Offers != null) {
                if (body != null)
                    body = body.replace("<!-- PH_KIEMELT_AJANLAT_KARTYAK_PH -->", buildOfferCards(m_Offers));
            }
        }

        setContentPart(Enums.PagePartName.ptnBody, body, false);
    }

    protected List<Event> getEvents() {
        // Any mode other than the two constants yields null, which renderBody treats as no events,
        // leaving the placeholder in the body.
        switch (ApplicationContext.HIGHLIGHED_SELECTION_MODE) {
            case HIGHTLIGHTED_EVENT_SELECTION_MODE_PARAMS:
                return EventDAO.getInstance(getContext()).selectParamsHighlightedEvents(lang);
            case HIGHTLIGHTED_EVENT_SELECTION_MODE_CATEGORY:
                return EventDAO.getInstance(getContext()).selectCategoryHighlightedEvents(lang);
            default:
                return null;
        }
    }

    protected List<Offer> getOffers() {
        return OfferDAO.getInstance(getContext()).selectCategoryHighlightedOffers(lang);
    }


    /**
     * Builds one linked mini card per event: image at <eventImagesDir>/<eventId>.png, title and
     * earliest start date, all wrapped in a cards div.
     */
    protected String buildSmallCards(List<Event> events) {
        StringBuilder sb = new StringBuilder()
                .append("<div class=\"cards\">");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd.");

        for (Event event : events) {

            List<EventInstance> instances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);
            EventParams eventParams = EventParamsDAO.getInstance(getContext()).selectByEventId(event.getEventId());

            // Starting at Long.MAX_VALUE lets the first instance always lower start; with no
            // instances it stays at that value.
            long start = Long.MAX_VALUE;
            long end = Long.MIN_VALUE;

            if (instances != null) {
                for (EventInstance evt : instances) {
                    start = Math.min(start, evt.getStart());
                    end = Math.max(end, evt.getEnd());
                }
            }

            String title = event.getTitle();

            // The title comes from the "title" key of the event params JSON; a malformed string or
            // a missing key throws JSONException, is logged at debug level and keeps the event's
            // own title.
            try {
                JSONObject json = new JSONObject(eventParams.getParams());
                title = json.getString("title");
            } catch (JSONException e) {
                Log.d(TAG, "", e);
            }

            String imageFileName = ApplicationContext.getEventImagesDir() + File.separator + event.getEventId() + ".png";

            // The link opens the first instance returned by the DAO on the event page. For the
            // date, firmware version "2" (any case) treats start as milliseconds, any other as
            // seconds times 1000: start 86400 becomes 86,400,000 ms, formatted as yyyy. MM. dd. in
            // the default time zone.
            sb.append(String.format("<a onClick=\"navigateEventContent(%d, %d)\">", instances.get(0).getEventInstanceId(), ApplicationContext.getEventPage()))
              .append("<div class=\"mini card\">")
              .append("<div class=\"image\">")
              .append("<img src=\"").append(imageFileName).append("\"/>")
              .append("</div>")
              .append("<div class=\"content\">")
              .append("<h1>").append(title).append("</h1>")
              .append("<h2 class=\"date\">").append(dateFormat.format(new Date(start * (ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L)))).append("</h2>")
              .append("</div>")
              .append("</div>")
              .append("</a>");

        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Same per-event lookups and title rule as buildSmallCards, but emits gallery items with image
     * and title only, inside a gallery block with a pills group; 131 is only the builder's initial
     * capacity.
     */
    protected String buildLargeCard(List<Event> events) {
        StringBuilder sb = new StringBuilder(131)
                .append("<div class=\"white image gallery block\" id=\"kiemelt-program\">")
                .append("<div class=\"pills group\">")
                .append("<div class=\"pill fixed progress\"></div>")
                .append("</div>");

        for (Event event : events) {

            List<EventInstance> instances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);
            EventParams eventParams = EventParamsDAO.getInstance(getContext()).selectByEventId(event.getEventId());

            long start = Long.MAX_VALUE;
            long end = Long.MIN_VALUE;

            if (instances != null) {
                for (EventInstance evt : instances) {
                    start = Math.min(start, evt.getStart());
                    end = Math.max(end, evt.getEnd());
                }
            }

            String title = event.getTitle();

            try {
                JSONObject json = new JSONObject(eventParams.getParams());
                title = json.getString("title");
            } catch (JSONException e) {
                Log.d(TAG, "", e);
            }

            String imageFileName = ApplicationContext.getEventImagesDir() + File.separator + event.getEventId() + ".png";

            sb.append(String.format("<div class=\"item\"><a onclick=\"navigateEventContent(%d, %d)\" class=\"image\">", instances.get(0).getEventInstanceId(), ApplicationContext.getEventPage()))
                    .append("<img src=\"").append(imageFileName).append("\" />")
                    .append("</a>")
                    .append("<div class=\"header\">")
                    .append("<h1 class=\"title\">").append(title).append("</h1>")
                    .append("</div></div>");
        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Builds one linked card per offer, opening it via navigateOfferContent with the offer id and
     * offer page; the image path is <offerImagesDir>/<offerId>.png, and name and short description
     * are inserted into the markup unchanged.
     */
    protected String buildOfferCards(List<Offer> offers) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"cards\">");
        for (Offer offer : offers) {
            sb.append(String.format("<a onclick=\"navigateOfferContent(%d, %d)\">", offer.getId(), ApplicationContext.getOfferPage()))
                    .append("<div class=\"fluid prize card\">")
                    .append("<div class=\"image-ikon\">")
                    .append("<img src=\"").append(ApplicationContext.getOfferImagesDir()).append(File.separator).append(offer.getId()).append(".png").append("\"/>")
                    .append("</div>")
                    .append("<div class=\"content\">")
                    .append("<h1 class=\"title\">").append(offer.getName()).append("</h1>")
                    .append("<div class=\"blank quarter divider\"></div>")
                    .append("<div class=\"description\"><span>").append(offer.getShortDescription()).append("</span></div>")
                    .append("</div>").append("</div>")
                    .append("</a>");
        }
        sb.append("</div>");
        return sb.toString();
    }
}
