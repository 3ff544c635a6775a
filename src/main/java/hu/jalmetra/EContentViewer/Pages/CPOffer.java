/*
 * Renders the detail page body for one offer, loaded by id and language when the page is
 * constructed. renderBody takes the page's start template and adds ids to the two action buttons.
 * It switches those buttons to their active class names from stored preferences. It then hands the
 * template to buildOfferHtml, which fills each placeholder comment with offer data, and finally
 * appends the end template unchanged. Every substitution is a plain String.replace, so a
 * placeholder without matching data stays in the HTML as a comment and renders nothing. The offer
 * field is the only state shared between construction and rendering, and a null offer yields an
 * empty body.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;

import java.io.File;
import java.util.List;

public class CPOffer extends CPContent {

  /**
   * Class-name prefixes matched inside the start template. Each active name is the inactive name
   * plus a suffix, so replacing the inactive name with the active one turns every occurrence into
   * its active form. The template must therefore carry the inactive names.
   */
  public static final String KEDVENC_OFF  = "kedvencek-gomb";
  public static final String KEDVENC_ON   = "kedvencek-gomb_aktiv";
  public static final String ERTEKELES_OFF  = "ertekeles-gomb";
  public static final String ERTEKELES_ON   = "ertekeles-gomb_aktiv";

  /**
   * Set once in the constructor and may be null. buildOfferHtml and renderBody both check it
   * before use.
   */
  protected Offer   offer;

  /**
   * 
   * @param page_id
   * @param lang
   * @param offer_id    
   */
  public CPOffer (int page_id, String lang, int offer_id)
  {
    super(page_id, lang);
    // Loaded eagerly here, so rendering works on this one snapshot of the offer in the requested
    // language.
    this.offer = OfferDAO.getInstance(this.getContext()).selectByIdAndLang(offer_id, lang);
  }

  /**
   * Builds up an offer HTML from the provided template
   * @param htmlTemplate   
   * @return - Built-up offer HTML page
   */
  protected String buildOfferHtml(String htmlTemplate) {
    // Java strings are immutable, so each replace below returns a new string and the caller's
    // template is left unchanged.
    String html = htmlTemplate;
    if (offer != null) {
      String tmpHtml;
      
      // Two URL type codes feed the same prize placeholder. Whichever is found first replaces it,
      // and the second lookup then finds no placeholder left. When both are present, the first
      // code wins, and only the label of its first URL is shown.
      List<Url> prize = Url.getUrlsByType(offer.getAdditionalUrls(), 0x0F);
      if ((prize != null) && (!prize.isEmpty()))
        html = html.replace("<!-- PH_BLOCK_PRIZE_PH -->", "<div class=\"prize simple text block\"><a onClick=\"linkNative('contest')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\">" + prize.get(0).label + "</div><div class=\"plain text action button\"></div></div></a></div>");
      prize = Url.getUrlsByType(this.offer.getAdditionalUrls(), 0x10);
      if ((prize != null) && (!prize.isEmpty()))
        html = html.replace("<!-- PH_BLOCK_PRIZE_PH -->", "<div class=\"prize simple text block\"><a onClick=\"linkNative('contest')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\">" + prize.get(0).label + "</div><div class=\"plain text action button\"></div></div></a></div>");
      

      // With thumbnail download on, the image is a local file, for example <offer images
      // dir>/42.png for offer 42. Otherwise it is the remote thumbnail URL, rendered hidden with
      // display:none when Conn.isOnline() returns 0.
      if (Conn.OFFERS_DOWNLOAD_THUMBNAILS) {
        String thumbnailLocalFileName = ApplicationContext.getOfferImagesDir() + File.separator + this.offer.getId() + ".png";
        html = html.replace("<!-- PH_OFFER_IMAGE_PH -->", "<img src=\"" + thumbnailLocalFileName + "\" />");
      } else {
        if (Conn.isOnline() != 0) {
          html = html.replace("<!-- PH_OFFER_IMAGE_PH -->", "<img src=\"" + this.offer.getThumbnail() + "\" />");
        } else {
          html = html.replace("<!-- PH_OFFER_IMAGE_PH -->", "<img src=\"" + this.offer.getThumbnail() + "\" style=\"display: none;\"+/>");
        }
      }
      
      html = html.replace("<!-- PH_TITLE_PH -->",                     this.offer.getName());
      // Null descriptions become empty strings, because String.replace throws on a null
      // replacement; the title gets no such guard.
      html = html.replace("<!-- PH_SHORT_DESCRIOPTION_PH -->",        this.offer.getShortDescription() == null ? "" : this.offer.getShortDescription());
      html = html.replace("<!-- PH_DESCRIPTION_PH -->",               this.offer.getLongDescription() == null ? "" : this.offer.getLongDescription());

      tmpHtml = "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
      // The directions button is always inserted, and its linkNavigation call takes an empty
      // argument.
      html = html.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", tmpHtml);

      // The gallery button appears only when the offer has at least one gallery; otherwise its
      // placeholder stays as an inert comment.
      if ((this.offer.getGalleries() != null) && (!this.offer.getGalleries().isEmpty())) {
        tmpHtml = "<div class=\"round images button\"><a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
        html = html.replace("<!-- PH_BUTTONS_GALLERY_PH -->", tmpHtml);
      }
      
      // City and address are joined with a single space.
      html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", this.offer.getCity() + " " + this.offer.getAddress());
  
      List<String> phones = this.offer.getPhones();
      tmpHtml = "";
      // Each phone becomes one list item with a tel: link, in list order; for example, two numbers
      // give two <li> elements. An empty list clears the placeholder.
      if (!phones.isEmpty()) {
        for (String phone: phones) {
          tmpHtml += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + phone + "\">" + phone + "</a></div></li>";
        }
      }
      html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", tmpHtml);
  
      List<String> emails = this.offer.getEmails();
      tmpHtml = "";
      // Same pattern as phones, using mailto: links.
      if (!emails.isEmpty()) {
        for (String email: emails) {
          tmpHtml += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + email + "\">" + email + "</a></div></li>";
        }
      }
      html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", tmpHtml);
  
      // The first URL of this type fills the contact web line. Unlike phones and e-mails, its
      // placeholder is left untouched when no such URL exists.
      Url url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x50);
      if (url != null) {
        tmpHtml = "<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\"" + url.url + "\">" + url.url + "</a></div></li>";
        html = html.replace("<!-- PH_CONTACT_WEB_PH -->", tmpHtml);
      }
  
      // SOCIAL MEDIA BLOCKS:
      
      // Facebook:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x14);
      // Each link block follows one pattern: take the first URL of its type code, insert a
      // link-only block, and leave the placeholder if there is none.
      if (url != null) {
        tmpHtml = "<div class=\"facebook simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", tmpHtml);
      }

      // Instagram:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x3C);
      if (url != null) {
        tmpHtml = "<div class=\"instagram simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", tmpHtml);
      }

      // YouTube:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x28);
      if (url != null) {
        tmpHtml = "<div class=\"youtube simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", tmpHtml);
      }

      // Wikipedia:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x5A);
      if (url != null) {
        tmpHtml = "<div class=\"wikipedia simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_WIKIPEDIA_PH -->", tmpHtml);
      }

      // Ticket:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x46);
      if (url != null) {
        tmpHtml = "<div class=\"ticket simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_TICKET_PH -->", tmpHtml);
      }
      
      // Booking
      // erase the PH-s, the block will be removed.
      html = html.replace("<!-- PH_BLOCK_BOOKING_PH -->", "");

      // Android app:
      url = Url.getFirstUrlByType(this.offer.getAdditionalUrls(), 0x5B);
      if (url != null) {
        // Unlike the other blocks, this one also shows the URL's label as emphasized text.
        tmpHtml = "<div class=\"app android simple text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + url.label + "</em></div><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->", tmpHtml);
      }
    }
    else
      html = "";
    return html;
  }
  

  /**
   * - Builds up an offer HTML from the provided template
   * - Appends the offer HTML into the ptnBody
   */
  @Override
  protected void renderBody() {
    Content c = this.getContent();
    String body = "";
    // Renders only when page content with a non-empty start template exists. Otherwise ptnBody is
    // still set, to the empty string.
    if ((c != null) && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
      String cs = getContent().getContent_start();
      // The prefix match also hits the active class names, so the id is added whichever state the
      // template holds.
      cs = cs.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
      cs = cs.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

      // Favourite and rated states come from preferences keyed by offer id. A null offer skips
      // both checks and leaves the buttons inactive.
      if ((this.offer != null) && Prefs.isFavouritePage(super.context,this.offer.getId())) {
        cs = cs.replace(KEDVENC_OFF, KEDVENC_ON);
      }

      if ((this.offer != null) && Prefs.isRatedPage(super.context,this.offer.getId())) {
        cs = cs.replace(ERTEKELES_OFF, ERTEKELES_ON);
      }

      // Placeholders are filled only after the button classes have been switched.
      body = this.buildOfferHtml(cs);
      body += getContent().getContent_end();
    }
    setContentPart(Enums.PagePartName.ptnBody, body);
  }
}
