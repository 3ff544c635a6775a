/*
 * Renders a list page of offers. The four-argument constructor loads each offer by id and language
 * and sets up the list-item template page. renderBody joins the start template, one filled copy of
 * the item template per offer, and the end template. renderDeviceReadyScript emits jQuery click
 * handlers for the resulting rows. The ordering value decides which sort button gets its active
 * class. The two-argument constructor sets neither the offers nor the item template.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPOffers extends CPList {
  private int ordering;

  private List<Offer> offers;
  private int maxNum = 14;
  protected int contentPageId; 

  /**
   * Page whose start template is the HTML of one list item. An id of 0 means there is no template,
   * and every item then renders empty.
   */
  protected ContentPage listItem = null;

  public static final String KEDVENC_OFF  = "kedvencek-gomb";
  public static final String KEDVENC_ON   = "kedvencek-gomb_aktiv";
  public static final String ERTEKELES_OFF  = "ertekeles-gomb";
  public static final String ERTEKELES_ON   = "ertekeles-gomb_aktiv";
  private int listPageId;


  /**
   * CPOffers constructor
   * 
   * @param page_id
   * @param lang
   */
  public CPOffers (int page_id, String lang) {
    super(page_id, lang);
  }

  public CPOffers(int page_id, String lang, List<Integer> ids, int ordering) {
    super(page_id, lang);
    this.ordering = ordering;
    this.listItem = new CPListItem(ApplicationContext.contentListItemPage, lang);
    this.contentPageId = ApplicationContext.contentFullPage;

    offers = new ArrayList<Offer>();
    Offer o;
    for (Integer id: ids) {
      // Null lookups are still added to the list. buildListItem renders them as nothing, so the
      // remaining offers keep the order of ids.
      o = OfferDAO.getInstance(this.getContext()).selectByIdAndLang(id, lang);
      offers.add(o);
    }
  }
  

  protected String buildListItem(Offer item) {
    String html = "";
    
    if (item == null) {
      return "";
    }

    // get the template for the list item
    if ((listItem != null) && (listItem.getId() != 0)) {
      html = listItem.getContent().getContent_start();
    }

    // set the documents id
    if (contentPageId > 0) {
      // Every "<li" in the template gains the ids read later by the click script. For offer 42 and
      // page 7 it becomes <li offer_id='42' content_id='7' .
      html = html.replace("<li", String.format("<li offer_id='%d' content_id='%d' ", item.getId(), contentPageId));
    }

    html = html.replace("<!-- PH_BR_TITLE_PH -->", item.getName());
   
    // set the description
    if (!Toolkit.isNullOrEmpty(item.getShortDescription())) {
      html = html.replace("<!-- PH_BR_DESC_PH -->", "<span>" + item.getShortDescription() + "</span>");
    }     
    else {
      html = html.replace("<!-- PH_BR_DESC_PH -->", "<span>" + item.getLongDescription() + "</span>");
    }
    
    // The image always points to the local file <offer images dir>/<id>.png, whether or not
    // thumbnails are downloaded.
    String imageLocalFileName = ApplicationContext.getOfferImagesDir() + File.separator + item.getId() + ".png";
    html = html.replace("<!-- PH_BR_IMAGE_PH -->", "<div class=\"image\"><img src=\"" + imageLocalFileName + "\" alt=\"\" /></div>");

    return html;
  }

  @Override
  protected void renderBody() { 
    
    String c = getContent().getContent_start();
    String body = "";
    if (c != null) {
      // Only sort buttons in the start template change. A value of -3 activates one button; 9999,
      // 91011121 or 12345678 activate the other; any other value leaves both inactive.
      if (ordering == -3) {
        c = c.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
      }
      else if ((ordering == 9999) || (ordering == 91011121) || (ordering == 12345678)) {
        c = c.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
      }

      body += c;
    }

    for (Offer item : offers) {
      body = body.concat(buildListItem(item));
    }

    c = getContent().getContent_end();
    body = body.concat(c);
    setContentPart(Enums.PagePartName.ptnBody, body);
  }

  @Override
  protected void renderDeviceReadyScript() {
    super.renderDeviceReadyScript();

    StringBuilder script = new StringBuilder();
    script.append("$('.off,.on').click(function() {");
    script.append("   if ($(this).hasClass('off')) {");
    script.append("     $(this).removeClass('off').addClass('on');");
    script.append("   }");
    script.append("   else if ($(this).hasClass('on')) {");
    script.append("     $(this).removeClass('on').addClass('off');");
    script.append("   }");
    // Returning false from a jQuery handler cancels the default action and stops bubbling, so the
    // toggle click does not reach handlers on parent elements.
    script.append("   return false;");
    script.append("});");

    // With an item template, rows carry offer_id and content_id and open the offer via
    // navigateOfferContent. Without one, only content_id is read and passed to linkMe.
    if ((listItem != null) && (listItem.getId() != 0)) {
      script.append("$('li').click(function(){MyPlugin.navigateOfferContent($(this).closest('li').attr('offer_id'), $(this).closest('li').attr('content_id'));});");
    }
    else {
      script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
    }

    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
  }

}
