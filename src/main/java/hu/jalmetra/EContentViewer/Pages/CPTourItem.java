/*
 * Renders the HTML body for one stop of a tour. The constructor maps the stop id to its tour,
 * loads that tour in the page language with its ordered stops, and records the stop as selected in
 * ApplicationContext. renderBody gives the favourite and rating buttons ids, then
 * buildTourItemHtml fills placeholder comments in the template's start part with the stop's data
 * and buttons, and the end part is appended. Previous and next stops come from positions in the
 * tour's item list, so that list's order sets the navigation, and a placeholder whose condition
 * fails stays in the page as an HTML comment.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.util.List;

import org.json.JSONObject;

public class CPTourItem extends CPContent {
	private Tour tour;
	private List<TourItem> tourItems;
	
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";	
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";	
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String KEDVENC_OFF = "kedvencek-gomb";

	private int tourItemId;
	
	public CPTourItem(int contentId, String lang, int tourItemId) {
		super(contentId, lang);
		this.tourItemId = tourItemId;
		// Two lookups: the stop id gives its tour id, which is then loaded in this page's
		// language.
		this.tour = TourDAO.getInstance(getContext()).selectByIdAndLang(TourItemDAO.getInstance(getContext()).selectTourIdByItem(tourItemId), lang);		
		this.tourItems  = tour.getItems();
		// Set during construction, before any rendering; it becomes null when the id is not among
		// the tour's items.
		ApplicationContext.setSelectedTourItem(getTourItem(tourItemId));
	}	
	
	/**
	 * Linear search by id; returns the first match, or null when no stop has that id.
	 */
	private TourItem getTourItem(int id){
		for (TourItem ti:tourItems){
			if (ti.getId()==id)
				return ti;
		}
		return null;
	}
	
	/**
	 * Returns the stop just before the current one in list order, or null when the current stop is
	 * missing or first. Example: with items [A, B, C] and B current, the loop finds B at index 1
	 * and returns A.
	 */
	private TourItem getPrevTourItem(){
		TourItem result = getTourItem(tourItemId);
		if (result==null)
			return null;
		
		// Without this guard the loop would match at index 0 and read index -1.
		if (result.equals(tourItems.get(0)))
			return null;
		for (int i=0; i<tourItems.size(); i++){
			if (result.equals(tourItems.get(i))){
				result = tourItems.get(i-1);
				break;
			}
		}
		return result;		
	}
	
	/**
	 * Mirror of getPrevTourItem: with [A, B, C] and B current it returns C, and it returns null
	 * for the last or a missing stop.
	 */
	private TourItem getNextTourItem(){
		TourItem result = getTourItem(tourItemId);
		if (result==null)
			return null;
		
		// Without this guard a match at the last index would read one past the end.
		if (result.equals(tourItems.get(tourItems.size()-1)))
			return null;
		for (int i=0; i<tourItems.size(); i++){
			if (result.equals(tourItems.get(i))){
				result = tourItems.get(i+1);
				break;
			}
		}
		return result;			
	}
	
	protected String buildTourItemHtml(String content){
		TourItem tourItem = getTourItem(tourItemId);
		if (tourItem==null)
			return "";
		// Only the first gallery's path is used as the stop's picture.
		if (tourItem.getGalleries()!=null && !tourItem.getGalleries().isEmpty())
		{
			content = content.replace("<!-- PH_BUTTONS_GALLERY_PH -->", "<div class=\"round images small button\"><a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div></a></div>");
			content = content.replace("<!-- PH_TOUR_STOP_GALLERY_PH -->", "<img src=\""+ tourItem.getGalleries().get(0).getPath()+"\" alt=\"\" />");
		}
		if (!TextUtils.isEmpty(tourItem.getAudioFile()))
			content = content.replace("<!-- PH_BUTTONS_AUDIOGUIDE_PH -->", "<div class=\"round guide small button\"><a onClick=\"playTourItemAudio()\"><div class=\"icon\"></div></a></div>");
		// A null long description becomes an empty string rather than the text "null".
		content = content.replace("<!-- PH_TOUR_STOP_DESC_PH -->", tourItem.getLongDescription()==null?"":tourItem.getLongDescription());
		// Appending an empty string turns the numeric order into text.
		content = content.replace("<!-- PH_TOUR_STOP_NUMBER_PH -->", tourItem.getOrder()+"");
		content = content.replace("<!-- PH_TOUR_STOP_NAME_PH -->", tourItem.getName());
		// Only map type 2 gets a directions button; other values leave the placeholder unchanged.
		if (tour.getMapType()==2)
			content = content.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->", "<div class=\"round directions small button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div></a></div>");
		if (tour.hasMap()){
			content = content.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->", 
					"<div class=\"round map alt small button\"><a onClick=\"tourOnMap("+tour.getId()+")\">" +
					"<div class=\"icon\"></div></a></div>");	
		}		
		TourItem prev = getPrevTourItem();
		TourItem next = getNextTourItem();		
		// At either end the button is rendered disabled with no click handler, so navigation
		// cannot run past the first or last stop.
		if (prev == null) 
			content = content.replace("<!-- PH_BUTTONS_PREV_PH -->", "<div class=\"square prev button disabled\"><a ><div class=\"icon\"></div></a></div>");
		else
			content = content.replace("<!-- PH_BUTTONS_PREV_PH -->", "<div class=\"square prev button\"><a onClick=\"navigateTourItemContent("+prev.getId()+", "+id+")\"><div class=\"icon\"></div></a></div>");
		if (next == null)
			content = content.replace("<!-- PH_BUTTONS_NEXT_PH -->", "<div class=\"square next button disabled\"><a ><div class=\"icon\"></div></a></div>");
		else
			content = content.replace("<!-- PH_BUTTONS_NEXT_PH -->", "<div class=\"square next button\"><a onClick=\"navigateTourItemContent("+next.getId()+", "+id+")\"><div class=\"icon\"></div></a></div>");
		
		// The list button reopens the whole tour on the page id held in
		// ApplicationContext.contentListPage.
		content = content.replace("<!-- PH_BUTTONS_LIST_PH -->", "<div class=\"square list button\"><a onClick=\"launchTour("+tour.getId()+", "+ApplicationContext.contentListPage+")\"><div class=\"icon\"></div></a></div>");
		
		content = content.replace("<!-- PH_BUTTONS_SCAN_QR_PH -->", "<div class=\"round scan-qr small button\"><a onclick=\"linkQRCode()\"><div class=\"icon\"></div></a></div>");
		
		// Params is a JSON text; the game block appears only when it has a non-empty game_id, and
		// org.json's optString yields an empty string for a missing description or button label. A
		// parse error leaves the game placeholder in place.
		if (!Toolkit.isNullOrEmpty(tourItem.getParams())){
			try{
			JSONObject jObj = new JSONObject(tourItem.getParams());
			if (!Toolkit.isNullOrEmpty(jObj.optString("game_id")))
			content = content.replace("<!-- PH_BLOCK_GAME_PH -->", "<div class=\"game simple white text block\">"
					+ "<a onClick=\"launchGame('"+jObj.optString("game_id")+"')\">"
					+ "<div class=\"icon\"></div>"
                    + "<div class=\"content\">"
                    + "<span class=\"desc\">"+jObj.optString("game_description")+"</span>"
                    + "<div class=\"plain text action button\">"+jObj.optString("game_button")+"</div>"
                    + "</div>"
					+ "</a>"
					+ "</div>");
			}catch(Exception e){
				
			}
		}
		return content;
	}
	
	@Override
	protected void renderBody() {		
		String body = "";
		// With no content record or an empty start part, the body part is set to an empty string.
		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {			
			// Both replacements match any class attribute beginning with these prefixes, so the
			// active variants also get the ids fav and rate.
			body = buildTourItemHtml(
					getContent().getContent_start()
					.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb")
					.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb")					
					);		
			 // Placeholders are filled only in the start part; the end part is appended as is.
			 body = body.concat(getContent().getContent_end());	
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
	
}
