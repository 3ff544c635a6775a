/*
 * Builds a search results page. The filtering constructor keeps only the given content ids that
 * pass the category check and loads their content records in the order ContentDAO returns them.
 * renderBody joins each item's start markup between the page's own start and end markup. When the
 * shared static locationReady flag is set, it first reorders items nearest-first from
 * MyLocation.myLocation and fills in each located item's distance placeholder.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchPage extends ContentPage {
  private static final String TAG = "SearchPage";
  public ArrayList<Integer> resultIds = new ArrayList<Integer>();
  protected ArrayList<Content> listItems = new ArrayList<Content>();
    /**
     * Static, so one flag is shared by every SearchPage; when it is true, renderBody dereferences
     * MyLocation.myLocation.
     */
    public static boolean locationReady=false;
  /**
   * Leaves resultIds and listItems empty, so the rendered body is only the page's start and end
   * markup.
   */
  public SearchPage(int type, String title) {
    super(type, title);
    Log.d(TAG, "result: " + resultIds.size());
  }

  public SearchPage(int type, String title, int searchType, ArrayList<Integer> catId,ArrayList<Integer> aktResIds) {
      super(type, title);
      Log.d(TAG, "***"+searchType+" "+ catId);
      ArrayList<Integer> resultIdsTemp = new ArrayList<Integer>();
      // Checks each id independently against catId and keeps it in its original position, so order
      // and any duplicates in aktResIds survive.
      for (int i =0; i<aktResIds.size();i++){
          if(ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).contentIsInCategories(aktResIds.get(i),catId))
              resultIdsTemp.add(aktResIds.get(i));
      }
      resultIds = resultIdsTemp;

    listItems = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(type, title, searchType, resultIds);
    Log.d(TAG, "result: " + resultIds.size());
  }


  @Override
  protected void renderTitle() {
	  // Always the literal "Favorites", whatever title was passed to the constructor.
	  setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
  }

  @Override
  protected void renderBody() {
    Log.d(TAG, "renderBody()");
    Log.d(TAG, "result: " + resultIds.size());
    String body = getContent().getContent_start();
      if (locationReady) {
              Log.d(TAG, "getMyLocation");
              ArrayList<Content> sortedList = new ArrayList<Content>();
              // Items with coordinates, keyed and thus sorted by distance from the current location
              TreeMap<Float, ArrayList<Content>> tree = new TreeMap<Float, ArrayList<Content>>();
              // Items with no coordinates never enter the tree, so they drop out of listItems and
              // the body when location sorting runs.
              for (Content listaElem : listItems) {
                  Log.d(TAG, "listaElem: " + listaElem.getId());
                  GpsCoordinatesDAO coordinatesDAO = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext());
                  GpsCoordinates coordinates = coordinatesDAO.selectFirstByContentId(listaElem.getId());
                  if (coordinates != null) {
                      Log.d(TAG, "gps: " + coordinates.getGpsLat() + " " + coordinates.getGpsLng());
                      Location eventLocation = new Location("");
                      eventLocation.setLatitude(coordinates.getGpsLat());
                      eventLocation.setLongitude(coordinates.getGpsLng());
                      float distance = MyLocation.myLocation.distanceTo(eventLocation);
                      Log.d(TAG, "distance: " + MyLocation.myLocation.distanceTo(eventLocation));
                      // Items are keyed by distance; items at exactly the same distance share a key
                      // and are kept together in their original order.
                      ArrayList<Content> sameDistance = tree.get(distance);
                      if (sameDistance == null) {
                          sameDistance = new ArrayList<Content>();
                          tree.put(distance, sameDistance);
                      }
                      sameDistance.add(listaElem);
                      // Distances of 1000 m or more show in kilometres with one decimal, e.g. 2345
                      // m gives "2.3 km"; shorter ones are truncated to whole metres, e.g. 850.7
                      // gives "850 m".
                      listaElem.setContent_start(listaElem.getContent_start().replace("@DISTANCE@", distance / 1000 >= 1 ? String.format("%.1f",(distance/1000))+" km" : (int) distance+" m"));
                      listaElem.setContent_start(listaElem.getContent_start().replace("distance_hide", "distance"));
                  }
              }
              // TreeMap iterates keys in ascending order, so the nearest groups come first.
              for (ArrayList<Content> group : tree.values()) {
                  sortedList.addAll(group);
              }
              // The placeholder edits above stay on the Content objects, so a later render sees
              // the already filled text.
              listItems = sortedList;

      }
      // Items whose content_start is null are skipped.
      for (Content item : listItems) {
          if (item.getContent_start() != null) {
              body += item.getContent_start();
          }
      }
    body += getContent().getContent_end();
    setContentPart(Enums.PagePartName.ptnBody, body);
  }
}
