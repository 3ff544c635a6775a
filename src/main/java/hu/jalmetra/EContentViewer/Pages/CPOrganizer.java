/*
 * Renders the detail page body for one organizer, loaded by id alone when the page is built.
 * renderBody passes the page's start template to buildHtml and then appends the end template.
 * buildHtml replaces placeholder comments with the organizer's name, description and location. It
 * also fills in buttons, contact list items and link blocks. Unlike offer pages, the image and web
 * buttons are always emitted, in a disabled form when there is nothing to link. Placeholders
 * without data stay as HTML comments, and a null organizer yields an empty body.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.OrganizerDAO;

import java.util.List;

/**
 * CPOrganizer
 * 
 */
class CPOrganizer extends CPContent {

  /**
   * Set once in the constructor and may be null; buildHtml checks it before filling.
   */
  private Organizer organizer;

  public CPOrganizer (int page_id, String lang, int organizer_id)
  {
    super(page_id, lang);
    // Looked up by id only; the language reaches just the parent page.
    this.organizer = OrganizerDAO.getInstance(this.getContext()).selectById(organizer_id);
  }
  
  /**
   * - Builds up an organizer HTML from the provided template
   * 
   * @param htmlTemplate   
   * @return - Built-up organizer HTML page
   */
  protected String buildHtml(String htmlTemplate) {
    String html = htmlTemplate;
    if (organizer != null) {
      String tmpHtml;
      
      // Name, HTML description and city are inserted as they are, so each must be non-null, since
      // String.replace throws on a null replacement.
      html = html.replace("<!-- PH_TITLE_PH -->",                     organizer.getName());
      html = html.replace("<!-- PH_DESCRIPTION_PH -->",               organizer.getLongDescriptionHtml());
      html = html.replace("<!-- PH_LOCATION_PH -->",                  organizer.getCity());

      // IMAGES
      List<ImageGallery> images = organizer.getImageGallery();
      // The images button is always rendered. With at least one gallery image it calls
      // linkNative('show_gallery'); otherwise it gets the disabled class and an empty href.
      tmpHtml = images != null && !images.isEmpty() ? 
        "<a onclick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>" :
        "<a class=\"disabled\" href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
      html = html.replace("<!-- PH_BUTTONS_IMAGES_PH -->", tmpHtml);

      // DIRECTIONS
      tmpHtml = "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
      html = html.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", tmpHtml);

      // WEB
      Url url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x50);
      // The web URL found here is kept in url and reused for the contact web line below, so url
      // must not be reassigned before then.
      boolean bHasWebUrl = (url != null);
      String webDisabled = (bHasWebUrl ? "" : " class=\"disabled \"");
      // With a URL the anchor links to it. Without one it carries the disabled class and an empty
      // href.
      tmpHtml = "<a " + webDisabled + "href=\"" + (bHasWebUrl ? url.url : "") + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>";
      html = html.replace("<!-- PH_BUTTONS_WEB_PH -->", tmpHtml);

      // ADDRESS
      html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", organizer.getCity() + " " + organizer.getAddress());

      List<String> phones = organizer.getPhones();
      tmpHtml = "";
      // Each phone becomes one list item with a tel: link, in list order; an empty list clears the
      // placeholder.
      if (!phones.isEmpty()) {
        for (String n: phones) {
          tmpHtml += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + n + "\">" + n + "</a></div></li>";
        }
      }
      html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", tmpHtml);

      List<String> emails = organizer.getEmails();
      tmpHtml = "";
      // Same pattern as phones, using mailto: links.
      if (!emails.isEmpty()) {
        for (String n: emails) {
          tmpHtml += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + n + "\">" + n + "</a></div></li>";
        }
      }
      html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", tmpHtml);

      // Uses the same web URL as the button. Unlike the button, the contact line is left out
      // entirely when there is no URL.
      if (url != null) {
        tmpHtml = "<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\"" + url.url + "\">" + url.url + "</a></div></li>";
        html = html.replace("<!-- PH_CONTACT_WEB_PH -->", tmpHtml);
      }
 
      // ----------------- SOCIAL MEDIA BLOCKS
      
      // Facebook:
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x14);
      if (url != null) {
        tmpHtml = "<div class=\"facebook simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", tmpHtml);
      }
      
      // Instagram:
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x3C);
      if (url != null) {
        tmpHtml = "<div class=\"instagram simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", tmpHtml);
      }

      // YouTube:
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x28);
      if (url != null) {
        tmpHtml = "<div class=\"youtube simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", tmpHtml);
      }
            
      // Wikipedia:
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x5A);
      if (url != null) {
        tmpHtml = "<div class=\"wikipedia simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_WIKIPEDIA_PH -->", tmpHtml);
      }
      
      // Ticket:            
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x46);
      if (url != null) {
        tmpHtml = "<div class=\"ticket simple white text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_TICKET_PH -->", tmpHtml);
      }

      // Booking
      // erase the PH-s, the block will be removed.
      html = html.replace("<!-- PH_BLOCK_BOOKING_PH -->", "");

      // Android app:
      url = Url.getFirstUrlByType(organizer.getAdditionalUrls(), 0x5B);
      if (url != null) {
        // This block alone also shows the URL's label as emphasized text.
        tmpHtml = "<div class=\"app android simple text block\"><a href=\"" + url.url + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"description\"><em>" + url.label + "</em></div><div class=\"plain text action button\"></div></div></a></div>";
        html = html.replace("<!-- PH_BLOCK_APP_ANDROID_PH -->", tmpHtml);
      }
   }
    else
      html = "";
    return html;
  }

  /**
   * - Builds up an organizer HTML from the provided template
   * - Appends the organizer HTML into the ptnBody
   */
  @Override
  protected void renderBody() {
    Content c = this.getContent();
    String body = "";
    // Renders only when page content with a non-empty start template exists; otherwise ptnBody is
    // set to the empty string.
    if ((c != null) && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
      String cs = getContent().getContent_start();
      body = this.buildHtml(cs);
      body += getContent().getContent_end();
    }
    setContentPart(Enums.PagePartName.ptnBody, body);
  }
}
