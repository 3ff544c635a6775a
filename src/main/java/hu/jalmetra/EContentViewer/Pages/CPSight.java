/*
 * Builds the HTML body and startup script for one sight's detail page. The constructor loads the
 * sight for the given id and language, publishes it through ApplicationContext, and sets isSight
 * from its first category id. renderBody takes the page's start template and tags the favourite
 * and rating buttons with ids and their active state. buildSightHtml then swaps each HTML-comment
 * placeholder for generated markup, handing the description, audio and rating parts to overridable
 * helpers, and the end template is appended. A placeholder that is not replaced stays an HTML
 * comment and so renders nothing.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPSight extends CPContent {

  /**
   * Template class names; the active forms begin with the inactive ones, so a plain substring
   * replace turns an inactive button into an active one.
   */
  public final static String KEDVENC_OFF     = "kedvencek-gomb";
  public final static String KEDVENC_ON      = "kedvencek-gomb_aktiv";
  public final static String ERTEKELES_OFF   = "ertekeles-gomb";
  public final static String ERTEKELES_ON    = "ertekeles-gomb_aktiv";

  protected Sight sight;

  /**
   * Set by the constructor only when the sight has at least one category and the first id is
   * neither 400 nor 200; stays false when no sight was loaded.
   */
  private boolean isSight = false;
  /**
   * Read by renderDescription: true fills the description with the HTML long description, false
   * with the plain long description; subclasses may change it.
   */
  protected boolean useLongDescriptionHtml = true;

  public CPSight(int contentPageId, String lang, int sightId) {
    super(contentPageId, lang);

    // May be null when no row matches; buildSightHtml, handleFavourites and
    // renderDeviceReadyScript check for null, while renderDescription and handleAudioButtons rely
    // on being called from buildSightHtml after its check.
    this.sight = SightDAO.getInstance(context).selectByIdAndLang(sightId, lang);
    // store globally
    ApplicationContext.setSelectedSight(this.sight);
    if (this.sight != null) {
      List<Integer> categoryIds = this.sight.getCategories();

      if (categoryIds != null && !categoryIds.isEmpty()) {
        int firstLevelCategoryId = categoryIds.get(0);
        // Only the first category id is inspected, e.g. categories [300, 400] set isSight, but
        // [400, 300] do not.
        if (firstLevelCategoryId != 400 && firstLevelCategoryId != 200) {
          isSight = true;
        }
      }
    }
  }

  /**
   * Returns the template with the sight placeholders filled, or an empty string when no sight was
   * loaded. String.replace replaces every occurrence, so a placeholder repeated in the template is
   * filled everywhere.
   */
  protected String buildSightHtml(String html) {

    if (sight == null) return "";

    SightCategoryDAO categoryDAO = SightCategoryDAO.getInstance(this.getContext());
    List<SightCategory> categories = categoryDAO.selectByIds(sight.getCategories(), lang);

    html = html.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(sight.getName()));
    html = html.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(sight.getCity()));
    if (categories != null && !categories.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // Joins the HTML-encoded category names with commas, e.g. Museum and Castle give "Museum,
      // Castle"; with no categories the placeholder is left in place.
      for (int i = 0; i < categories.size(); i++) {
        sb.append(TextUtils.htmlEncode(categories.get(i).getName()));
        if (i < categories.size() - 1) {
          sb.append(", ");
        }
      }
      html = html.replace("<!-- PH_CATEGORY_PH -->", sb.toString());
    }

    html = renderDescription(html);

    // A full access value of 0 inserts the limited-page notice block; any other value leaves the
    // placeholder untouched.
    if (sight.getFullAccess() == 0)
      html = html.replace("<!-- PH_BLOCK_LIMITED_PAGE_PH -->", "<div class=\"limited-page simple left aligned text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>");

    if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
      File toCheck = sight.getThumbnailFile();
      // The thumbnail is inserted only when the file exists locally as a regular file, and it is
      // referenced by its absolute path.
      if (toCheck.exists() && toCheck.isFile()) {
        html = html.replace("<!-- PH_THUMBNAIL_PH -->", "<img src=\"" + toCheck.getAbsolutePath() + "\" alt=\"\" />"); 
      }
    }

    //find out if sight has images
    List<String> sightImages = sight.getImageGallery();
    
    //find out if sight has googlemaps place id
    boolean googlePlaceIdMissing = Toolkit.isNullOrEmpty(sight.getGoogleMapsPlaceId()) ? true : false;
    
    // Three cases: a non-empty gallery gives a button that calls the native gallery, otherwise a
    // stored Google Maps place id becomes the link target, otherwise a disabled link with an empty
    // href is shown.
    String imgGalleryBtnMarkup;
    if (sightImages != null && !sightImages.isEmpty()) {
      imgGalleryBtnMarkup = "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
    } else {
      if (!googlePlaceIdMissing) {
        //googlemaps fallback
        imgGalleryBtnMarkup = "<a href=\"" + TextUtils.htmlEncode(sight.getGoogleMapsPlaceId()) + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
      } else {
        String noButton = "<a  class=\"disabled \"href=\"" 
            + (!googlePlaceIdMissing ? sight.getGoogleMapsPlaceId() : "") +
            "\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
        imgGalleryBtnMarkup = noButton;
      }
    }    
    html = html.replace("<!-- PH_BUTTONS_IMAGES_PH -->", imgGalleryBtnMarkup);

    // potential external links
    Url url = null;
    // Takes the first WEBSITE url; it feeds both the web button here and the contact web entry
    // further down.
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.WEBSITE) {
        url = item;
        break;
      }
    }

    String webMarkup = null;
    // With no website url the button still renders, but with the disabled class and an empty href.
    boolean disabled = url == null;
    String styleWeb = disabled ? " class=\"disabled \"" : "";
    String hrefWeb = !disabled ? TextUtils.htmlEncode(url.url) : "";
    webMarkup = "<a " + styleWeb + "href=\"" + hrefWeb + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
    if (webMarkup != null) 
      html = html.replace("<!-- PH_BUTTONS_WEB_PH -->", webMarkup);
    
   
    String googleDirectionsMarkup;
    googleDirectionsMarkup = "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
    html = html.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", googleDirectionsMarkup);

    // City and street address are joined with one space before encoding.
    html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", TextUtils.htmlEncode(sight.getCity() + " " + sight.getAddress()));
    List<String> phones = sight.getPhones();
    String phonesMarkup = "";
    // Each phone becomes a tel: list item with the encoded number as both target and text; an
    // empty list clears the placeholder.
    if (!phones.isEmpty()) {
      for (String phone : phones)
        phonesMarkup += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + TextUtils.htmlEncode(phone) + "\">" + TextUtils.htmlEncode(phone) + "</a></div></li>";
    }
    html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", phonesMarkup);
    List<String> emails = sight.getEmails();
    String emailsMarkup = "";
    // Same pattern as phones, with mailto: links.
    if (!emails.isEmpty()) {
      for (String email : emails)
        emailsMarkup += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + TextUtils.htmlEncode(email) + "\">" + TextUtils.htmlEncode(email) + "</a></div></li>";
    }
    html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", emailsMarkup);
    
    
    if (url != null) {
      String webMarkup2 = "<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\"" + TextUtils.htmlEncode(url.url) + "\">" + TextUtils.htmlEncode(url.url) + "</a></div></li>";
      html = html.replace("<!-- PH_CONTACT_WEB_PH -->", webMarkup2);
    }        

    // url is reset before each lookup so a match of an earlier type cannot carry into the next
    // block.
    url = null;
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.FACEBOOK) {
        url = item;
        break;
      }
    }
    if (url != null) {
      String facebookMarkup = "<div class=\"facebook simple white text block\"><a href=\"" + TextUtils.htmlEncode(url.url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
      html = html.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", facebookMarkup);
    }

    url = null;
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.INSTAGRAM) {
        url = item;
        break;
      }
    }
    if (url != null) {
      String instagramMarkup = "<div class=\"instagram simple white text block\"><a href=\"" + TextUtils.htmlEncode(url.url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
      html = html.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", instagramMarkup);
    }

    // All YouTube urls are collected but only the first is linked. With none the placeholder is
    // cleared, whereas the Facebook, Instagram, Wikipedia and ticket placeholders are left
    // untouched when missing.
    List<Url> urls = new ArrayList<Url>();
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.YOUTUBE) {
        urls.add(item);
      }
    }
    String markup = "";
    if (!urls.isEmpty()) {
      markup = "<div class=\"youtube simple white text block\"><a href=\"" + TextUtils.htmlEncode(urls.get(0).url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
    }
    html = html.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", markup);

    String wikiMarkup = null;
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.WIKIPEDIA) {
        wikiMarkup = "<div class=\"wikipedia simple white text block\"><a href=\"" + TextUtils.htmlEncode(item.url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        break;
      }
    }
    if (wikiMarkup != null)
      html = html.replace("<!-- PH_BLOCK_WIKIPEDIA_PH -->", wikiMarkup);

    url = null;
    for (Url item : sight.getAdditionalUrls()) {
      if (item.type == Url.Type.TICKET) {
        url = item;
        break;
      }
    }
    if (url != null) {
        String ticketMarkup = "<div class=\"ticket simple white text block\"><a href=\"" + TextUtils.htmlEncode(url.url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_TICKET_PH -->", ticketMarkup);
    }

    // booking date
    html = html.replace("<!-- PH_BLOCK_BOOKING_PH -->", "");

    // download our mobile app
    urls = Url.getUrlsByType(sight.getAdditionalUrls(), Url.Type.DOWNLOAD_APP);
    // Only the first download-app url is used, and its encoded label is shown as the description.
    if (!urls.isEmpty()) {
      String appLinkMarkup = "<div class=\"app android simple text block\"><a href=\"" + TextUtils.htmlEncode(urls.get(0).url) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + TextUtils.htmlEncode(urls.get(0).label) + "</em></div><div class=\"plain text action button\"></div></div></a></div>";
      html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->", appLinkMarkup);
    }

    // related tours
    if (Conn.TOURS_ENABLED) {
      TourDAO tourDAO = TourDAO.getInstance(this.getContext());
      List<Tour> relatedTours = tourDAO.selectAllBySight(sight.getId(), lang);

      // Only whether related tours exist matters here; the inserted block carries an empty content
      // div.
      if (relatedTours != null && !relatedTours.isEmpty()) {
        String relatedToursMarkup = "<div class=\"related-tours simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>";
        html = html.replace("<!-- PH_BLOCK_TOURS_PH -->", relatedToursMarkup);
      }
    }

    if (Conn.NATIONAL_VALUES_ENABLED) {
      NationalValueDAO nationalValueDAO = NationalValueDAO.getInstance(this.getContext());
      List<NationalValue> nationalValues = nationalValueDAO.selectAllBySight(sight.getId(), lang);

      // As with tours, only the existence of national values decides whether the block is
      // inserted.
      if (nationalValues != null && !nationalValues.isEmpty()) {
        String nationalValuesMarkup = "<div class=\"helyiertekek simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>";
        html = html.replace("<!-- PH_BLOCK_HELYIERTEKEK_PH -->", nationalValuesMarkup);
      }
    }            

    // Audio and rating markup come from protected helpers so subclasses can replace them.
    html = handleAudioButtons(html);

    // ratings
    if (Conn.RATINGS_ENABLED) {
      html = renderRatingFields(html);
    }

    return html;

  }

  /**
   * Fills the long and short description placeholders. Descriptions are inserted without HTML
   * encoding, and a null long description becomes empty.
   */
  protected String renderDescription(String html) {
    sight.getLongDescriptionHtml();
    if (useLongDescriptionHtml) {
      html = html.replace("<!-- PH_DESCRIPTION_PH -->", sight.getLongDescriptionHtml() != null ? sight.getLongDescriptionHtml() : "");
    } else {
      String longDesc = sight.getLongDescription();
      html = html.replace("<!-- PH_DESCRIPTION_PH -->", longDesc != null ? longDesc : "");
    }

    html = html.replace("<!-- PH_SHORT_DESCRIPTION_PH -->", sight.getShortDescription());
    return html;
  }

  /**
   * Adds the audioguide button only when the sight has a non-empty audio URL. The delete button is
   * added only when ApplicationContext also holds a local file path for this sight id, and that id
   * is passed to deleteSightAudio.
   */
  protected String handleAudioButtons(String html) {
    // listen to our audioguide button
    if (!Toolkit.isNullOrEmpty(sight.getAudioFileUrl())) {

      String audioButtonMarkup = "<div class=\"round guide button\"><a onclick=\"playSightAudio()\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
      html = html.replace("<!-- PH_BUTTONS_AUDIOGUIDE_PH -->", audioButtonMarkup);

      if (ApplicationContext.getSightAudioFilePath(sight.getId()) != null) {
        String audioFileDeleteMarkup = "<div class=\"sound_delete_button\"><a onclick=\"deleteSightAudio(" + sight.getId() + ")\"><div class=\"label\"></div></a></div>";
        html = html.replace("<!-- PH_BUTTONS_DELETE_SOUND_PH -->", audioFileDeleteMarkup);
      }
    }

    return html;
  }

  /**
   * Inserts the rate button, which calls the native bridge with 'rate'; buildSightHtml calls this
   * only when ratings are enabled.
   */
  protected String renderRatingFields(String html) {
    String ratingButtonMarkup = "<a onclick=\"linkNative('rate')\"><div class=\"rate basic text button\"><div class=\"label\"></div></div></a>";
    html = html.replace("<!-- PH_BUTTONS_ADD_RATING_PH -->", ratingButtonMarkup);

    return html;
  }

  /**
   * Switches every favourite class name to its active form when the stored preference list holds
   * the pair (0, sight id).
   */
  protected String handleFavourites(String html) {
    if (sight != null && Prefs.listContainsPair(getContext(), new Pair<Integer,Integer>(0,sight.getId()))) {

      html = html.replace(KEDVENC_OFF, KEDVENC_ON);

    }

    return html;
  }

  @Override
  protected void renderBody() {
    String body = "";
    // With no content or an empty start template the body stays empty and the end template is not
    // appended.
    if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {

      // Puts id="fav" before the favourite class and keeps any lowercase class words in front of
      // it, e.g. class="kedvencek-gomb" becomes id="fav" class=" kedvencek-gomb". The rating
      // button gets id="rate" only when its class is first in the attribute.
      String start = handleFavourites(getContent().getContent_start()
          .replaceAll("class=\"([a-z ]*)kedvencek-gomb", "id=\"fav\" class=\"$1 kedvencek-gomb")
          .replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb"));

      // Marks the rating button active when this sight id is recorded as rated.
      start = sight != null && Prefs.isRatedPage(context, sight.getId()) ? start.replace(ERTEKELES_OFF, ERTEKELES_ON) : start;

      // build html with placeholders replaced
      String html = buildSightHtml(start);

      // append end segment
      html = html.concat(getContent().getContent_end());

      body += html;
    }

    setContentPart(Enums.PagePartName.ptnBody, body);
  }

  @Override
  protected void renderDeviceReadyScript() {
    super.renderDeviceReadyScript();
    // Queues a rating fetch only when a sight was loaded; this page passes false as the first
    // argument, while the list page passes true.
    if (sight != null) {
      setContentPart(Enums.PagePartName.ptnDeviceReadyScript,
          "Rating.getRatings(false, 'sight', " + sight.getId() + ");");
    }
  }

}
