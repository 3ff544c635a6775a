/*
 * Renders a list page body by joining the page's own start fragment, each child content's start
 * fragment and the page's end fragment, then stores it as the ptnBody part and keeps the children
 * for getListItems. Before rendering, the children's next-page ids are recorded under this page's
 * id in ApplicationContext.parentNextPages. When locationReady is set, only children with GPS
 * coordinates are kept, ordered by distance from MyLocation.myLocation, with their distance text
 * filled in. The flags of this class, CPDynamicList and SearchPage are then cleared, so the next
 * render uses database order until a flag is set again.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.TreeMap;

public class CPList  extends ContentPage {
    private final static String TAG = "CPList";
    /**
     * Set by renderBody to the children in the order they were rendered, distance order included;
     * null until renderBody has run.
     */
    ArrayList<Content> listItems;
    // When set, the children are ordered by their distance from the current location
    public static boolean locationReady = false;

    public CPList(int id, String lang) {
        super(id, lang);
    }

    public ArrayList<Content> getListItems() {
        return listItems;
    }

    protected void renderBody() {
        StringBuilder sb = new StringBuilder();
        if (super.getContent().getContent_start() != null) {
            sb.append(super.getContent().getContent_start());
        }

        // Fetched on every render, so each body reflects the current rows for this page's id and
        // language.
        ArrayList<Content> children = ContentToContentDAO.getInstance(getContext()).getChildren(super.getContent().getId(), getLang());
        ArrayList<Integer> nextPages = new ArrayList<>();
        for (Content child : children) {
            nextPages.add(child.getNextPage());
        }
        // Built before any distance sorting, so this list keeps the database order and includes
        // children without coordinates.
        ApplicationContext.parentNextPages.append(super.getContent().getId(), nextPages);

        if (locationReady) {
            // Children with gps coordinates, sorted by their distance
            TreeMap<Float, ArrayList<Content>> myLocationDistances = new TreeMap<>();
            for (Content child : children) {
                GpsCoordinates coordinates = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(child.getId());
                if (coordinates != null) {
                    Location contentLocation = new Location("");
                    contentLocation.setLatitude(coordinates.getGpsLat());
                    contentLocation.setLongitude(coordinates.getGpsLng());
                    // MyLocation.myLocation must already hold a fix when locationReady is set.
                    float calculatedDistance = MyLocation.myLocation.distanceTo(contentLocation); // In meters
                    // Keyed by distance; children at exactly the same distance share a key and
                    // are kept together in their original order.
                    ArrayList<Content> sameDistance = myLocationDistances.get(calculatedDistance);
                    if (sameDistance == null) {
                        sameDistance = new ArrayList<Content>();
                        myLocationDistances.put(calculatedDistance, sameDistance);
                    }
                    // After grouping, the @DISTANCE@ marker is replaced: 1534.6 m gives "1.5 km"
                    // (one decimal, default locale separator), while 742.9 m gives "742 m" because
                    // the int cast truncates. Renaming distance_hide to distance makes the value
                    // visible.
                    sameDistance.add(child);
                    // => We need to replace the distance part of the string
                    child.setContent_start(child.getContent_start().replace("@DISTANCE@", (calculatedDistance >= 1000.0F) ? String.format("%.1f", (calculatedDistance / 1000.0F)) + " km" : ((int) calculatedDistance) + " m"));
                    // => We need to show the distance information!
                    child.setContent_start(child.getContent_start().replace("distance_hide", "distance"));
                }
            }
            // Rebuilt only from the TreeMap, so children in ascending distance; a child with no
            // GpsCoordinates row drops out of both the body and listItems.
            children = new ArrayList<Content>();
            for (ArrayList<Content> group : myLocationDistances.values()) {
                children.addAll(group);
            }
            // Reset the location flags of the list pages
            locationReady = false;
            CPDynamicList.locationReady = false;
            SearchPage.locationReady = false;
        }

        for (Content child : children) {
            // A child without a start fragment adds nothing to the body.
            if (child.getContent_start() != null) sb.append(child.getContent_start());
        }

        if (super.getContent().getContent_end() != null) {
            sb.append(super.getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, sb.toString());
        // Assigned after the body is built so listItems matches what was rendered.
        listItems = children;
    }

}
