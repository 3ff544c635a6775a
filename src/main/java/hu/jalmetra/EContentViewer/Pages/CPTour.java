/*
 * Fills the detail-page template of one tour. The constructor loads the tour for the given id and
 * language and publishes it through ApplicationContext.setSelectedTour. renderBody gives the
 * favourite and rating buttons ids and switches the favourite button to its active class when the
 * stored list holds this tour. buildHtml then hands the template to one of two fillers: one for
 * tours without stops, which can add a map button, and one for tours with stops, which adds the
 * stop list and the download, start, delete and update buttons. Each value replaces an
 * HTML-comment placeholder, and placeholders a filler skips stay as comments.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.File;
import java.util.List;

public class CPTour extends CPContent {

    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    protected Tour tour; // keszult tura objektum
    /**
     * Taken from ApplicationContext.contentListPage when the page is built and passed as the
     * second argument of launchTour.
     */
    protected int tourItemListPageId;

    public CPTour(int id, String lang, int num) {
        super(id, lang);
        // A null lookup is still stored as the selected tour; buildHtml then returns "" and the
        // body becomes only the end template.
        tour = TourDAO.getInstance(getContext()).selectByIdAndLang(num, lang);

        // Megjegyzem az aktiv turat az applikacioban, ugyhogy onnan mindig elerheto lesz
        ApplicationContext.setSelectedTour(tour);

        tourItemListPageId = ApplicationContext.contentListPage;
    }

    protected String tourWithoutItems(String html) {
        // The category must parse as an integer here: a NumberFormatException is not caught and
        // propagates out of renderBody.
        TourCategory c = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
        if (c != null)
            html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", c.getName());

        File f = tour.getThumbnailFile();

        // The image is filled only for an existing regular file, referenced by its absolute path
        // in the img src.
        if (f.exists() && f.isFile())
            html = html.replace("<!-- PH_TOUR_IMAGE_PH -->",
                    "<img src=\"" + f.getAbsolutePath() + "\" alt=\"\" />");

        // ha van adat a tura megtehato tavolsagat es idotartamat illeti
        if (tour.getLength() > 0)
            html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");

        // Length appears only above zero; the period appears only when non-empty and not the
        // literal text "null".
        if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null"))
            html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");

        // cim, helyszin
        html = html.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
        html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());

        // ha van terkep
        if (tour.hasMap()) {
            // Only this layout offers the map button, which passes the tour id to tourOnMap.
            html = html.replace("<!-- PH_BUTTONS_TOUR_START_MAP_PH -->", "<a onClick=\"tourOnMap(" + tour.getId() + ")\"><div class=\"start-map basic text button\"><div class=\"label\"></div></div></a>");
        }

        html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescription());

        // ha van audiovezetese
        if (tour.getHasAudioGuide() != 0)
            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");

        // app android letoltes link
        List<Url> urls = Url.getUrlsByType(tour.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
        // Only the first download-app URL is used, and its url and label are inserted as given.
        if (!urls.isEmpty())
            html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->", "<div class=\"app android simple text block\"><a href=\"" + urls.get(0).url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + urls.get(0).label + "</em></div><div class=\"plain text action button\"></div></div></a></div>");

        // ha van audiovezetese
        if (tour.getHasAudioGuide() != 0)
            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");

        html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->", "<a><div class=\"pdf-download basic text button\"><div class=\"label\"></div></div></a>");

        return html;
    }

    protected String tourWithItemsNoMap(String html) {
        TourCategory c = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(
                Integer.parseInt(tour.getCategory()), lang);
        if (c != null)
            html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", c.getName());

        File f = tour.getThumbnailFile();

        if (f.exists() && f.isFile())
            html = html.replace("<!-- PH_TOUR_IMAGE_PH -->",
                    "<img src=\"" + f.getAbsolutePath() + "\" alt=\"\" />");

        // ha van adat a tura megtehato tavolsagat es idotartamat illeti
        if (tour.getLength() > 0)
            html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + tour.getLength() + "</div>");

        if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null"))
            html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + tour.getPeriod() + "</div>");

        // pontok szama a turaban
        html = html.replace("<!-- PH_TOUR_STOPS_PH -->", "<div class=\"pill stops\">" + tour.getItems().size() + "</div>");

        // cim, helyszin
        html = html.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());
        html = html.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());

        // The gallery button needs more than one image gallery; a single gallery gets none.
        if (tour.getImageGalleries() != null && tour.getImageGalleries().size() > 1)
            html = html
                    .replace(
                            "<!-- PH_BUTTONS_GALLERY_PH -->",
                            "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"pill all-images\"></div></a>");

        html = html.replace("<!-- PH_TOUR_LONG_DESC_PH -->", tour.getLongDescription());

        // ha van audiovezetese
        if (tour.getHasAudioGuide() != 0)
            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");

        // If ApplicationContext.isTourExists is false only the download button is filled.
        // Otherwise the start button is filled; when Conn.TOURS_DOWNLOAD_AT_START is false a
        // delete button is added, and an update block too if hasUpdate.
        if (!ApplicationContext.isTourExists(tour.getId()))
            html = html.replace("<!-- PH_BUTTONS_TOUR_DOWNLOAD_PH -->", "<a onClick=\"downloadTour('"
                    + tour.getId() + "')\"><div class=\"basic text download button\"><div class=\"label\"></div></div></a>");
        else {
            html = html.replace("<!-- PH_BUTTONS_TOUR_START_PH -->", "<a onClick=\"launchTour('"
                    + tour.getId() + "', " + tourItemListPageId + ")\"><div class=\"start basic text button\"><div class=\"label\"></div></div></a>");

            // Ha a turak nem indulaskor toltodnek le, akkor a tura torolheto
            if (!Conn.TOURS_DOWNLOAD_AT_START) {
                html = html.replace("<!-- PH_BUTTONS_TOUR_DELETE_PH -->", "<a onClick=\"deleteTour('"
                        + tour.getId() + "')\"><div class=\"basic text delete button\"><div class=\"label\"></div></div></a>");

                // ha van update
                if (tour.hasUpdate())
                    html = html.replace("<!-- PH_BLOCK_UPDATE_PH -->", "<div class=\"update simple white text block\"><a onClick=\"updateTour('"
                            + tour.getId() + "')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div><div class=\"divider\"></div>");
            }
        }

        // Each stop becomes one li holding its name, in item order, and the whole run replaces a
        // single placeholder.
        if (tour.getItems() != null) {
            StringBuilder sb = new StringBuilder();
            for (TourItem ti : tour.getItems()) {
                sb.append("<li class=\"stop\">");
                sb.append(ti.getName());
                sb.append("</li>");
            }
            html = html.replace("<!-- PH_TOUR_STOP_NAME_PH -->", sb.toString());
        }

        // app android letoltes link
        List<Url> urls = Url.getUrlsByType(tour.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
        if (!urls.isEmpty())
            html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->", "<div class=\"app android simple text block\"><a href=\"" + urls.get(0).url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + urls.get(0).label + "</em></div><div class=\"plain text action button\"></div></div></a></div>");

        // ha van audiovezetese
        if (tour.getHasAudioGuide() != 0)
            html = html.replace("<!-- PH_TOUR_AUDIOGUIDE_PH -->", "<div class=\"audioguide\"></div>");

        // ha ingyenesen elerheto
        if (tour.getFree() != 0)
            html = html.replace("<!-- PH_TOUR_PRICE_PH -->", "<div class=\"price\">"
                    + getContext().getString(R.string.tour_free) + "</div>");

        html = html.replace("<!-- PH_BUTTONS_PDF_DOWNLOAD_PH -->", "<a><div class=\"pdf-download basic text button\"><div class=\"label\"></div></div></a>");

        return html;
    }

    protected String buildHtml(String html) {
        if (tour != null) {

            // A null or empty item list selects the layout without stops; any other list selects
            // the one with stops.
            if (tour.getItems() == null || tour.getItems().isEmpty())
                return tourWithoutItems(html);
            else
                if (!tour.getItems().isEmpty())
                    return tourWithItemsNoMap(html);
        }

        return "";
    }

    /**
     * A tura oldal torzsenek felepitese a sablonbol es a tura adataibol.
     */
    @Override
    protected void renderBody() {

        String html = "";

        // Without content or a non-empty start template the body is set to "" and the end template
        // is not appended.
        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            html = getContent().getContent_start();

            // A "Kedvencekhez adas" gombnak biztositunk egy ID-t, hogy tudjuk
            // modositani a state-et a kiolvasott listabol
            html = html.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            html = html.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

            // Megnezem, hogy ez a tura megtalalhato-e a kedvencek kozott ...
            Pair<Integer, Integer> favItem = tour != null ? new Pair<Integer, Integer>(1, tour.getId()) : null;
            if (favItem != null && Prefs.listContainsPair(getContext(), favItem)) {
                // Atvaltom a gomb grafikajat
                html = html.replace("kedvencek-gomb", "kedvencek-gomb_aktiv");
            }
            html = buildHtml(html);
            // The end template is appended after the fillers run, so placeholders in it stay
            // unfilled.
            html = html.concat(getContent().getContent_end());
        }
        setContentPart(Enums.PagePartName.ptnBody, html);
    }
}
