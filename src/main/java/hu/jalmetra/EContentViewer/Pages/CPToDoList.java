/*
 * Renders a list page whose entries mix sights, tours and event instances. The constructor turns
 * each (type, id) pair of the given ItemList into a bean through the matching DAO, keeping list
 * order. It also loads one entry template and one target content-page id per type. renderBody
 * takes the page's start template, appends one fragment per bean from that type's builder, and
 * closes with the end template; each fragment's list elements call a navigate function with the
 * entry id and that content page id.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CPToDoList extends CPList {
	
	private static final String TAG = "CPToDoList";
	
	/**
	 * Single-entry templates per type; a builder yields an empty fragment when its template's id
	 * is 0, since every replace on an empty string changes nothing.
	 */
	protected ContentPage sightListItem = null;
	protected ContentPage tourListItem = null;
	protected ContentPage eventListItem = null;
	
	private int maxNum = 14;
	protected int sightContentId;
	protected int tourContentId;
	protected int eventContentId;
	protected int ordering;
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	
	/**
	 * Beans in ItemList order. An entry whose type code is not 0, 1 or 2 is dropped, while a
	 * lookup that returns null is kept and later skipped by renderBody, because instanceof is
	 * false for null.
	 */
	private List<Object> items;
	
	/**
	 * Day-only and day-plus-minute formatters, created once per page; they format in the device's
	 * default time zone.
	 */
	private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;

	public CPToDoList(int id, String lang, ItemList list, int ordering)
	{
		super(id, lang);
		this.sightListItem = new CPListItem(ApplicationContext.contentListItemPageSight, lang);
		// Target page ids are page parameters keyed by this page's id, so every entry of one type
		// navigates to the same content page.
		this.sightContentId = PageParamDAO.getInstance(getContext()).getInt(id, "content_full_page_sight");
		
		this.tourListItem = new CPListItem(ApplicationContext.contentListItemPageTour, lang);
		this.tourContentId = PageParamDAO.getInstance(getContext()).getInt(id, "content_full_page_tour");
		
		this.eventListItem = new CPListItem(ApplicationContext.contentListItemPageEvent, lang);
		this.eventContentId = PageParamDAO.getInstance(getContext()).getInt(id, "content_full_page_event");
		
		this.ordering = ordering;
		
		
		items = new ArrayList<Object>();
		
		if (list != null)
		{
			// first: elem tipusa (0 = latnivalo, 1 = tura, 2 = esemeny), second: azonosito
			for (Pair<Integer, Integer> i : list.getItems())
			{
				Log.d(TAG, "CPToDoList: " + i.first + " ** " + i.second);
				if (i.first == 0)
					items.add(SightDAO.getInstance(getContext()).selectByIdAndLang(i.second, lang));
				else if (i.first == 1)
					items.add(TourDAO.getInstance(getContext()).selectByIdAndLang(i.second, lang));
				else if (i.first == 2)
					items.add(EventInstanceDAO.getInstance(getContext()).selectByIdAndLang(i.second, lang));
				
			}
		}
		
		sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	protected String buildSightListItem(Sight s)
	{
		String html = "";
		if (s == null)
			return html;
		
		if ((this.sightListItem != null) && (this.sightListItem.getId() != 0))
			html = this.sightListItem.getContent().getContent_start();
		// String.replace swaps every occurrence, so a template may repeat a placeholder; a null
		// name, city or address makes replace throw a NullPointerException.
		html = html.replace("<!-- PH_SIGHT_TITLE_PH -->", s.getName());
		html = html.replace("<!-- PH_SIGHT_LOCATION_PH -->", s.getCity());
		html = html.replace("<!-- PH_SIGHT_STREET_ADDRESS_PH -->", s.getAddress());
		
		// Adds the click handler to every tag starting with "<li" in the fragment, so the entry
		// opens the sight on the configured content page.
		html = html.replace("<li", "<li onClick=\"navigateSightContent(" + s.getId() + "," + sightContentId + ")\"");
		
		return html;
	}
	
	protected String buildTourListItem(Tour t)
	{
		String html = "";
		if (t == null)
			return html;
		
		if ((this.tourListItem != null) && (this.tourListItem.getId() != 0))	
			html = this.tourListItem.getContent().getContent_start();

		html = html.replace("<!-- PH_TOUR_TITLE_PH -->", t.getName());
		
		TourCategory c = null;
		try
		{
			// The category is held as text; if it is not a number the failure is only logged and
			// the category placeholder stays as an HTML comment, which does not render.
			c = TourCategoryDAO.getInstance(getContext()).selectByIdAndLang(Integer.parseInt(t.getCategory()), lang);
		}
		catch (NumberFormatException e)
		{
			Log.d(TAG, "", e);
		}
		
		if (c != null)
			html = html.replace("<!-- PH_TOUR_CATEGORY_PH -->", c.getName());
		html = html.replace("<!-- PH_TOUR_TOWN_PH -->", t.getCity());
		// Length, period and elevation go into pills as given, with no check for zero or empty
		// values.
		html = html.replace("<!-- PH_TOUR_DISTANCE_PH -->", "<div class=\"pill distance\">" + t.getLength() + "</div>");
		html = html.replace("<!-- PH_TOUR_DURATION_PH -->", "<div class=\"pill duration\">" + t.getPeriod() + "</div>");
		html = html.replace("<!-- PH_TOUR_ELEVATION_PH -->", "<div class=\"pill ele\">" + t.getElevation() + "</div>");
		
		html = html.replace("<li", "<li onClick=\"navigateTourContent(" + t.getId() + ", " + tourContentId + ")\"");
		
		return html;
	}
	
	protected String buildEventListItem(EventInstance e)
	{
		String html = "";
		if (e == null)
			return html;
		
		if ((this.eventListItem != null) && (this.eventListItem.getId() != 0))
			html = this.eventListItem.getContent().getContent_start();
		
		// Both lookups use the instance's event id, so instances of one event share title,
		// location and address; with no params row the address is empty.
		Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(e.getEventId()), lang);
		EventParams params = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(e.getEventId()));
		
		// Start and end are both turned into Date values, and the day comparison below uses the
		// device's default time zone. Framework version "2" stores milliseconds, the others seconds.
		long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L;
		Date startDate = new Date(e.getStart() * unit);
		Date endDate = new Date(e.getEnd() * unit);
		
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(startDate);
		c2.setTime(endDate);
		// egy napon belűl vannak az események
		boolean inOneDay = false;
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
				c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
				c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH))
			inOneDay = true;
		String date = "";
        if (inOneDay)
        {
        	String end = "";
        	
        	StringTokenizer stEnd = new StringTokenizer(sdfWithHour.format(endDate), " ");
        	stEnd.nextToken();
        	end = stEnd.nextToken().replace("00:00", "");
        	
        	String start = "";
        	StringTokenizer stStart = new StringTokenizer(sdfWithHour.format(startDate), " ");
        	stStart.nextToken();
        	start = stStart.nextToken().replace("00:00", "");
        	
        	// With start at D 10:00 and end at D 12:00 the time tokens are "10:00" and "12:00",
        	// giving "D 10:00 - 12:00". With both at midnight both tokens become empty and the
        	// result is just "D". With start at midnight and end at 15:30 it is "D - 15:30".
        	// Ranges spanning days print both days with no times.
        	date = sdfWithHour.format(startDate).replace(" 00:00", "") + (end.length() > 0 ? " - " : "") + (end.equals(start) ? "" : end);
        }
        else
        	date = sdf.format(startDate) + " - " + sdf.format(endDate);
		
		// An event id of "0" leaves the date placeholder unfilled.
		if (!e.getEventId().equals("0"))
			html = html.replace("<!-- PH_EVENT_DATE_PH -->", date);
		
		
		html = html.replace("<!-- PH_EVENT_TITLE_PH -->", event.getTitle());
		html = html.replace("<!-- PH_EVENT_LOCATION_PH -->", event.getLocation());	
		html = html.replace("<!-- PH_ADDRESS_PH -->", params != null ? params.getCity() + ", " + params.getAddress() : "");
		
		// The handler gets the instance id, not the event id used for the lookups above.
		html = html.replace("<li", "<li onClick=\"navigateEventContent(" + e.getEventInstanceId() + ", " + eventContentId + ")\"");
		
		return html;
	}
	
	@Override
	protected void renderBody()
	{
		String html = "";
		if (getContent().getContent_start() != null)
		{
			html = getContent().getContent_start();
			// The print button is added only when a start template exists.
			html = html.replace("<!-- PH_BUTTONS_PRINT_PDF_PH -->", "<a onClick=\"linkNative('printList')\"><div class=\"plain button pdf-nyomtatas-gomb\"><div class=\"label\"></div></div></a>");
		}
		
		// An empty list adds nothing, because the sight builder returns "" for null, so the body
		// is just the start and end templates.
		if (items.size() == 0)
			html = html.concat(buildSightListItem(null));
		else
		{
			for (Object o : items)
			{
				if (o instanceof Sight)
					html = html.concat(buildSightListItem((Sight)o));
				else if (o instanceof Tour)
					html = html.concat(buildTourListItem((Tour)o));
				else if (o instanceof EventInstance)
					html = html.concat(buildEventListItem((EventInstance)o));
			}
		}
			
		// concat throws on null, so the end template must be set even when the start template is
		// not.
		html = html.concat(getContent().getContent_end());
		
		setContentPart(Enums.PagePartName.ptnBody, html);
	}
}
