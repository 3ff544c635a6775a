/*
 * Builds a list page from a content item's children, which the constructor filters by the item's
 * default categories. At render time the children's start fragments are joined between the page's
 * own fragments. When the shared locationReady flag is set and a location is known, the list is
 * reordered by distance first, and the flag is cleared on this class, CPList and SearchPage.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Dynamic list (type 22): the children in the page's default categories (all children when it has
 * none), rendered between its own start and end fragments.
 */
public class CPDynamicList extends ContentPage {

	protected ArrayList<Content> listItems;
	// When set, the items are ordered by their distance from the current location
	public static boolean locationReady = false;

	public CPDynamicList(int contentId, String lang) {
		super(contentId, lang);

		ArrayList<Integer> categories = ContentDynamicItemsDAO.getInstance(getContext()).selectDefaultByContentId(contentId);
		listItems = ContentToContentDAO.getInstance(getContext()).getChildren(contentId, getLang());
		if (!categories.isEmpty()) {
			ArrayList<Content> selected = new ArrayList<Content>();
			for (Content child : listItems) {
				// A child is kept when contentIsInCategories returns true for its id and the
				// default category ids; the kept children stay in the order getChildren gave them.
				if (ContentToCategoryDAO.getInstance(getContext()).contentIsInCategories(child.getId(), categories)) {
					selected.add(child);
				}
			}
			listItems = selected;
		}
	}

	@Override
	protected void renderBody() {
		StringBuilder sb = new StringBuilder();
		if (getContent().getContent_start() != null) {
			sb.append(getContent().getContent_start());
		}

		// The flag is static, so the first render of any instance consumes it, and the sorting
		// runs once each time the flag is set.
		if (locationReady && MyLocation.myLocation != null) {
			// Items with gps coordinates, sorted by their distance
			TreeMap<Float, ArrayList<Content>> distances = new TreeMap<Float, ArrayList<Content>>();
			for (Content item : listItems) {
				GpsCoordinates coordinates = GpsCoordinatesDAO.getInstance(getContext()).selectFirstByContentId(item.getId());
				// Items without coordinates or without a start fragment get no distance entry, so
				// they drop out of the list that is rebuilt below.
				if (coordinates != null && item.getContent_start() != null) {
					Location location = new Location("");
					location.setLatitude(coordinates.getGpsLat());
					location.setLongitude(coordinates.getGpsLng());
					float distance = MyLocation.myLocation.distanceTo(location);
					// The distance is the TreeMap key, so items at an equal distance share one
					// bucket in their input order, and values() yields the buckets from nearest to
					// farthest.
					ArrayList<Content> sameDistance = distances.get(distance);
					if (sameDistance == null) {
						sameDistance = new ArrayList<Content>();
						distances.put(distance, sameDistance);
					}
					sameDistance.add(item);
					// From 1000 m up the distance is shown in km with one decimal, e.g. 1534.2
					// gives "1.5 km" with the default locale's decimal separator; below 1000 the
					// metres are truncated, e.g. 850.7 gives "850 m".
					item.setContent_start(item.getContent_start().replace("@DISTANCE@", (distance >= 1000.0F) ? String.format("%.1f", (distance / 1000.0F)) + " km" : ((int) distance) + " m"));
					item.setContent_start(item.getContent_start().replace("distance_hide", "distance"));
				}
			}
			listItems = new ArrayList<Content>();
			for (ArrayList<Content> group : distances.values()) {
				listItems.addAll(group);
			}
			// After the flags are cleared, later renders keep the current order without
			// recomputing it until a flag is set again.
			locationReady = false;
			CPList.locationReady = false;
			SearchPage.locationReady = false;
		}

		for (Content item : listItems) {
			if (item.getContent_start() != null) {
				sb.append(item.getContent_start());
			}
		}

		if (getContent().getContent_end() != null) {
			sb.append(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, sb.toString());
	}
}
