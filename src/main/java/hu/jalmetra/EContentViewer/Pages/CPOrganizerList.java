/*
 * Renders a list page of organizers. The four-argument constructor loads each organizer by id.
 * renderBody joins the start template, one filled item template per organizer, and the end
 * template. renderDeviceReadyScript adds only the on/off toggle handler, because each row carries
 * its own inline onclick.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.OrganizerDAO;

import java.util.ArrayList;
import java.util.List;

class CPOrganizerList extends CPList {
  private int ordering;

  private List<Organizer> organizers;

  protected int contentPageId;

  protected ContentPage listItem = null;

  public CPOrganizerList (int page_id, String lang) {
    super(page_id, lang);
  }

  public CPOrganizerList(int page_id, String lang, List<Integer> ids, int ordering) {
    super(page_id, lang);
    this.ordering = ordering;
    this.listItem = new CPListItem(ApplicationContext.contentListItemPage, lang);
    this.contentPageId = ApplicationContext.contentFullPage;

    organizers = new ArrayList<Organizer>();
    Organizer o;
    for (Integer id: ids) {
      // Null lookups are kept in the list; buildListItem turns them into empty strings.
      o = OrganizerDAO.getInstance(this.getContext()).selectById(id);
      organizers.add(o);
    }
  }

  protected String buildListItem(Organizer item) {
    String html = "";
    
    if (item == null) {
      return "";
    }

    // get the template for the list item
    if ((listItem != null) && (listItem.getId() != 0)) {
      // If the template page id is 0, html stays empty, and every replace below leaves it empty.
      html = listItem.getContent().getContent_start();
    }

    // set the documents id
    html = html.replace("<li", String.format("<li onclick=\"navigateOrganizerContent(%d, %d)\"", item.getId(), contentPageId));

    // Each "<li" was just given an inline call such as navigateOrganizerContent(5, 7) for
    // organizer 5 and page 7. Unlike offer lists, this happens whatever contentPageId is.
    html = html.replace("<!-- PH_TITLE_PH -->",           item.getName());
    html = html.replace("<!-- PH_LOCATION_PH -->",        item.getCity());
    html = html.replace("<!-- PH_STREET_ADDRESS_PH -->",  item.getAddress());
   
    return html;
  }

  @Override
  protected void renderBody() {
    
    String c = getContent().getContent_start();
    String body = "";
    if (c != null) {
      if (ordering == -3) {
        // Adds aktiv as a separate class token after a space, whereas offer lists attach the
        // suffix with an underscore.
        c = c.replace("abc-sorrend-gomb", "abc-sorrend-gomb aktiv");
      }

      body += c;
    }

    for (Organizer item : organizers) {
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
    // Flips the clicked element between the off and on classes. Returning false cancels its
    // default action and stops bubbling.
    script.append("$('.off,.on').click(function() {");
    script.append("   if ($(this).hasClass('off')) {");
    script.append("     $(this).removeClass('off').addClass('on');");
    script.append("   }");
    script.append("   else if ($(this).hasClass('on')) {");
    script.append("     $(this).removeClass('on').addClass('off');");
    script.append("   }");
    script.append("   return false;");
    script.append("});");

    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
  }

}
