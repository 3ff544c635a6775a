/*
 * Builds the HTML body and startup script for a list of sights. The constructor loads each id in
 * the given order and keeps null for ids that are not found, so the list renders in that order;
 * ordering only decides which sort button is highlighted. renderBody writes the start template,
 * then one item per sight built from the list item template, then the end template. Each item
 * carries sight_id and content_id attributes, which the click script from renderDeviceReadyScript
 * reads to navigate.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPSightList extends CPList implements LocationBased {
  protected static final String TAG = "CPSightList";

  /**
   * Full-page content id, written into every item's content_id attribute.
   */
  protected int contentPageId;
  protected ContentPage listItem = null;
  private List<Sight> sights;
  
  private Location mLocation;
  private int maxNum = 14;
  private int ordering = 0;

  public final static String KEDVENC_OFF     = "kedvencek-gomb";
  public final static String KEDVENC_ON      = "kedvencek-gomb_aktiv";
  public final static String ERTEKELES_OFF   = "ertekeles-gomb";
  public final static String ERTEKELES_ON    = "ertekeles-gomb_aktiv";
  
  public CPSightList(int id, String lang, List<Integer> idList, int ordering) {
    super(id, lang);
    
    this.ordering = ordering;
    
    listItem = new CPListItem(ApplicationContext.contentListItemPage, lang);
        
    contentPageId = ApplicationContext.contentFullPage;

    sights = new ArrayList<Sight>();
    
    for (Integer sightId : idList) {
      Sight sight = SightDAO.getInstance(context).selectByIdAndLang(sightId, lang);
      sights.add(sight);
    }
  }
  
  @Override
  public void setLocation(Location location) {
    mLocation = location;
  }

  protected String buildListItem(Sight sight) {
    if (sight == null) return "";

    // A list item page with id 0 gives an empty template, so every item renders as an empty
    // string.
    String listItemStarPart = listItem != null && listItem.getId() != 0 ? listItem.getContent().getContent_start() : "";
    // Tags each list element for the click script, e.g. for sight 12 and full page 5, <li> becomes
    // <li sight_id='12' content_id='5'>.
    String html = listItemStarPart.replace("<li>", String.format("<li sight_id='%d' content_id='%d'>", sight.getId(), contentPageId));
    html = html.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(sight.getName()));
    html = html.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(sight.getCity()));
    html = html.replace("<!-- PH_STREET_ADDRESS_PH -->", TextUtils.htmlEncode(sight.getAddress()));
    html = html.replace("<!-- PH_SHORT_DESCRIPTION_PH -->", sight.getShortDescription());

    if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
      File toCheck = sight.getThumbnailFile();
      if (toCheck.exists() && toCheck.isFile()) {
        html = html.replace("<!-- PH_THUMBNAIL_PH -->", "<img src=\"" + toCheck.getAbsolutePath() + "\" alt=\"\" />"); 
      }
    }
    if (mLocation != null) {
      Location target = new Location("");
      target.setLatitude(sight.getLatitude());
      target.setLongitude(sight.getLongitude());
      float distance = mLocation.distanceTo(target);
      // Distances of 1000 m or more are shown in whole kilometres, e.g. 2400 m gives "2 km";
      // shorter ones are cut down to whole metres, e.g. 999.7 m gives "999 m".
      String distanceText = distance >= 1000.0f ? String.format("%.0f km", distance / 1000.0f) : (int) distance + " m";
      html = html.replace("@DISTANCE@", distanceText);
      // Renaming the class reveals the distance element only when a location is known.
      html = html.replace("distance_hide", "distance");
    } 
    if (Prefs.isFavouritePage(context, sight.getId())) {

      html = html.replace(KEDVENC_OFF, KEDVENC_ON);

    }
    if (Prefs.isRatedPage(context, sight.getId())) {
      html = html.replace(ERTEKELES_OFF, ERTEKELES_ON);
    }
    // Runs after the active swap, and the prefix still matches kedvencek-gomb_aktiv, so the id,
    // e.g. 12fav, is added in either state and differs per item.
    html = html.replace("class=\"kedvencek-gomb", ("id=\"" + sight.getId() + "fav") + "\" class=\"kedvencek-gomb");
    html = html.replace("class=\"ertekeles-gomb", ("id=\"" + sight.getId() + "rate") + "\" class=\"ertekeles-gomb");
    // Also checks the preference pair list, a second source of favourite state besides
    // isFavouritePage.
    html = handleFavourites(html, sight);
    return html;
  }

  protected String handleFavourites(String html, Sight sight) {
    if (Prefs.listContainsPair(getContext(), new Pair<Integer,Integer>(0,sight.getId()))) {

      html = html.replace(KEDVENC_OFF, KEDVENC_ON);

    }

    return html;
  }

  @Override
  protected void renderBody() {
    String start = getContent().getContent_start();
    String body = "";
    if (start != null) {
      // 0 and -3 highlight the alphabetical button; 9999, 12345678 and 91011121 highlight the
      // nearest button; any other value highlights neither.
      switch (ordering) {
      case 0: case -3:
        start = start.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
        break;
      case 9999: case 12345678: case 91011121:
        start = start.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
        break;
      default:
        break;
      }
      body += start;
    }
    for (Sight sight : sights) {
      String item = buildListItem(sight);
      body += item;
    }
    String end = getContent().getContent_end();
    body = body.concat(end);

    setContentPart(Enums.PagePartName.ptnBody, body); 
  }

  @Override
  protected void renderDeviceReadyScript() {
    super.renderDeviceReadyScript();
    StringBuilder sb = new StringBuilder();

    // selection toggle script
    sb.append("$('.off,.on').click(function() {");
    sb.append("   if ($(this).hasClass('off')) {");
    sb.append("     $(this).removeClass('off').addClass('on');");
    sb.append("   }");
    sb.append("   else if ($(this).hasClass('on')) {");
    sb.append("     $(this).removeClass('on').addClass('off');");
    sb.append("   }");
    // Returning false from a jQuery handler stops both the default action and bubbling, so a
    // toggle click does not also fire the list item handler.
    sb.append("   return false;");
    sb.append("});");

    // list item click script
    if (listItem != null && listItem.getId() != 0) {
      // With a list item template, navigation passes both the sight_id and content_id attributes;
      // otherwise only content_id is passed to linkMe.
      sb.append("$('li').click(function(){MyPlugin.navigateSightContent($(this).closest('li').attr('sight_id'), $(this).closest('li').attr('content_id'));});");
    } else {
      sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
    }
    
    if (Conn.RATINGS_ENABLED) {
      for (Sight sight : sights) {
        // sights not found in the database are stored as null
        if (sight != null) {
          sb.append("Rating.getRatings(true, 'sight', ");
          sb.append(sight.getId());
          sb.append(");");
        }
      }
    }

    setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString()); 
  }

}
