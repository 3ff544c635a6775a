/*
 * Renders a list of tours given by id, in the order of the ids. The four-argument constructor
 * fetches each tour in the page language and sets the row template and the content page opened by
 * each row. buildListItem fills a row with title, category, town, thumbnail and pills for length,
 * duration and number of stops. The page also implements LocationBased and stores the location it
 * is given.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPTourList extends CPList implements LocationBased {
	private List<Tour> tours;	
	private int ordering;
	private int maxNum = 14;
	
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";	
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";	
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	private Location mLocation;
	
	protected ContentPage listItem = null;
	
	private int contentPageId;
	
	public CPTourList(int contentId, String lang) {
		super(contentId, lang);
	}
	
	/**
	 * Only this constructor fills tours, the row template and the target page; the two-argument
	 * one leaves them unset.
	 */
	public CPTourList(int contentId, String lang, List<Integer> ids, int ordering) {
		this(contentId, lang);
		
		this.ordering = ordering;
		
		this.lang = lang;
		
		this.listItem = new CPListItem(ApplicationContext.contentListItemPage,lang);
		this.contentPageId = ApplicationContext.contentFullPage;
		
		this.tours = new ArrayList<Tour>();
		
		// A tour missing for the language is added as null and later renders as an empty string.
		for (Integer tourId:ids)
			tours.add(TourDAO.getInstance(getContext()).selectByIdAndLang(tourId, lang));
	}
	
	@Override
	public void setLocation(Location location) {
		mLocation=location;		
	}
	
	protected String buildListItem(Tour tour){
		if (tour == null)
			return "";
		
		String listItemContent = "";
		if (listItem!=null && listItem.getId()!=0)
			listItemContent = listItem.getContent().getContent_start();
		
		// Only the exact tag "<li>" gets the click handler; a template li with attributes keeps
		// none.
		String result = listItemContent.replace("<li>",String.format("<li onclick=\"navigateTourContent(%d, %d)\">", tour.getId(), this.contentPageId));
		// The category is kept as text and must hold a decimal integer, or Integer.parseInt throws
		// NumberFormatException.
		TourCategory category = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(tour.getCategory()), lang);
		result = result.replace("<!-- PH_TOUR_TITLE_PH -->", tour.getName());		
		// With no category in this language the category placeholder stays as an HTML comment.
		if (category!=null)
			result = result.replace("<!-- PH_TOUR_CATEGORY_PH -->", category.getName());		
		result = result.replace("<!-- PH_TOUR_TOWN_PH -->", tour.getCity());
		// The image is shown only when the thumbnail exists and is a regular file, and its src is
		// the absolute file path.
		File thumb = tour.getThumbnailFile();
		if (thumb.exists())
			if (thumb.isFile())
				result = result.replace("<!-- PH_TOUR_IMAGE_PH -->", "<img src=\""+thumb.getAbsolutePath()+"\" alt=\"\" />");
		// A length of zero or less shows no distance pill.
		if (tour.getLength()>0) 
			result = result.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">"+tour.getLength()+"</div>");
		// A period stored as the text "null", in any case, is treated like an empty one.
		if (!TextUtils.isEmpty(tour.getPeriod()) && !tour.getPeriod().equalsIgnoreCase("null"))
			result = result.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">"+tour.getPeriod()+"</div>");
		// The stops pill shows the number of items in the tour.
		if (tour.getItems()!=null && !tour.getItems().isEmpty())
			result = result.replace("<!-- PH_TOUR_STOPS_PH -->", "<div class=\"pill stops\">"+tour.getItems().size()+"</div>");
			
		result = result.replace("<!-- PH_TOUR_SHORT_DESC_PH -->", tour.getShortDescription());
		
		return result;
	}
	
	@Override
	protected void renderBody() {
		String body = "";
		String content_start = getContent().getContent_start();
		
		if (content_start!=null){		
			
			// -3: alphabetical ordering, highlight its button
			if (ordering==-3){
				// Every occurrence of the button class in the start part is switched to its active
				// form.
				content_start = content_start.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
			}
			body += content_start;
		}

		for (Tour tour:tours){				
			body += buildListItem(tour);
		}	
		
		body += getContent().getContent_end();
		
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
	
	@Override
	protected void renderDeviceReadyScript(){
		super.renderDeviceReadyScript();
		
		StringBuilder js = new StringBuilder();
        js.append("$('.off,.on').click(function() {");
        js.append("   if ($(this).hasClass('off')) {");
        js.append("     $(this).removeClass('off').addClass('on');");
        js.append("   }");
        js.append("   else if ($(this).hasClass('on')) {");
        js.append("     $(this).removeClass('on').addClass('off');");
        js.append("   }");
        js.append("   return false;");
        js.append("});");    
        
        
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, js.toString());
	}
	
}
