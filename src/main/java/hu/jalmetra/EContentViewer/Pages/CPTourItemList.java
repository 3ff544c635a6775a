/*
 * Renders the list of stops for one tour. The constructor loads the tour in the page language, a
 * list-item template page and the content page id that each row opens. renderBody fills header
 * placeholders, appends one filled template per stop, then the end part. renderDeviceReadyScript
 * adds jQuery handlers that toggle on/off classes and send taps on list rows to the native plugin,
 * choosing the call by whether a row template was found.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.util.ArrayList;
import java.util.List;

public class CPTourItemList extends CPList {
	private Tour tour;
	/**
	 * Starts empty so renderBody still works when no tour exists for the id and language.
	 */
	private List<TourItem> items = new ArrayList<>(); 
	private int maxNum = 14;
	protected int contentPageId;
	
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";	
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";	
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String KEDVENC_OFF = "kedvencek-gomb";

	protected ContentPage listItem = null;

	public CPTourItemList(int contentId, String lang, int tourId) {
		super(contentId, lang);
		this.tour = TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang);
		// Each stop row is built from the start part of this template page.
		this.listItem = new CPListItem(ApplicationContext.contentItemListItemPage,lang);
		this.contentPageId = ApplicationContext.contentItemFullPage;
		// Replaces the empty initial list when the tour exists in this language.
		if (tour != null)
			this.items = tour.getItems();
	}
	
	/**
	 * Returns an empty string when the tour or the item is null.
	 */
	protected String buildListItem(TourItem tourItem){
		if (tour == null || tourItem == null)
			return "";
		
		String listItemContent = "";
		// A template id of 0 means no template, so every row is empty.
		if (listItem!=null && listItem.getId()!=0)
			listItemContent = listItem.getContent().getContent_start();
		
		// Adds attributes to each occurrence of "<li"; the click script reads them. Example: item
		// 7 with content page 12 gives <li tour_item_id='7' content_id='12'.
		String result = listItemContent.replace("<li",String.format("<li tour_item_id='%d' content_id='%d'", tourItem.getId(), contentPageId));
		if (tourItem.getGalleries()!=null && !tourItem.getGalleries().isEmpty())
			result = result.replace("<!-- PH_TOUR_STOP_IMAGE_PH -->", "<div class=\"image\"><img src=\""+tourItem.getGalleries().get(0).getPath()+"\" alt=\"\" /></div>");
		result = result.replace("<!-- PH_TOUR_STOP_NAME_PH -->", tourItem.getName());
		// A null short description becomes an empty string.
		result = result.replace("<!-- PH_TOUR_STOP_DESC_PH -->", tourItem.getShortDescription()!=null?tourItem.getShortDescription():"");
		
		return result;
	}
	
	@Override
	protected void renderBody() {
		String body = "";
		
		String  content_start= getContent().getContent_start();
		if (content_start!=null){
			content_start = content_start.replace("<!-- PH_TOUR_TITLE_PH -->", tour != null ? tour.getName() : "");
			content_start = content_start.replace("<!-- PH_BUTTONS_SCAN_QR_PH -->", "<div class=\"round scan-qr small button\"><a onclick=\"linkQRCode()\"><div class=\"icon\"></div></a></div>");
			if (tour != null && tour.hasMap()){
				content_start = content_start.replace("<!-- PH_BUTTONS_MAPVIEW_PH -->", 
						"<div class=\"round map alt small button\"><a onClick=\"tourOnMap("+tour.getId()+")\">" +
						"<div class=\"icon\"></div></a></div>");	
			}
			body += content_start;
		}
		
		// buildListItem(null) returns an empty string, so a tour with no stops renders just the
		// header and end part.
		if (items.size()==0){
			body += buildListItem(null);
		}else
			for (TourItem ti:items){				
				body += buildListItem(ti);
			}
		body += getContent().getContent_end();		
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
	
	@Override
	protected void renderDeviceReadyScript(){
		super.renderDeviceReadyScript();
		
		StringBuilder js = new StringBuilder();
        // Swaps between the off and on classes on each click; returning false stops the browser's
        // default action and event bubbling.
        js.append("$('.off,.on').click(function() {");
        js.append("   if ($(this).hasClass('off')) {");
        js.append("     $(this).removeClass('off').addClass('on');");
        js.append("   }");
        js.append("   else if ($(this).hasClass('on')) {");
        js.append("     $(this).removeClass('on').addClass('off');");
        js.append("   }");
        js.append("   return false;");
        js.append("});");    
        
        
        // With a template, rows carry tour_item_id and open the stop; otherwise a tap passes only
        // the row's content_id to linkMe.
        if (listItem!=null && listItem.getId()!=0)
        	js.append("$('li').click(function(){MyPlugin.navigateTourItemContent($(this).closest('li').attr('tour_item_id'), $(this).closest('li').attr('content_id'));});");
        else
        	js.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, js.toString());
	}
	
}
