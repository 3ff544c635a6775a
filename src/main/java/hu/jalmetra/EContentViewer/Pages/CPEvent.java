/*
 * Renders an event page. It takes the page's start fragment, tags the favourite button with an id
 * and fills the event markers from an event instance, loaded by its id, and from the event that
 * instance points to. The end fragment is appended without being filled. When the page is built
 * with only a page id, no instance is loaded and the markers stay in place.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event page: the event page template with the "<!-- PH_..._PH -->" markers filled from one event
 * instance and its event.
 */
public class CPEvent extends ContentPage {

	private EventInstance mEventInstance;

	public CPEvent(int pageId, String lang) {
		super(pageId, lang);
	}

	public CPEvent(int eventInstanceId, int pageId, String lang) {
		this(pageId, lang);
		mEventInstance = EventInstanceDAO.getInstance(getContext()).getEventInstanceById(eventInstanceId);
	}

	/**
	 * Fills title, date, location and description; without an instance the template stays as it
	 * is.
	 */
	protected String buildEventHtml(String htmlStr) {
		if (mEventInstance == null) {
			return htmlStr;
		}
		// The instance stores the event id as a string, so a value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		Event event = EventDAO.getInstance(getContext()).selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mEventInstance.getEventLang());
		if (event == null) {
			return htmlStr;
		}
		// Side effect: whenever the markers are filled, the event looked up here becomes the
		// application-wide selected event.
		ApplicationContext.setSelectedEvent(event);

		SimpleDateFormat sdf = new SimpleDateFormat(mEventInstance.getAllDay() == 1 ? "yyyy. MM. dd." : "yyyy. MM. dd. HH:mm");
		String result = htmlStr;
		result = result.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle() == null ? "" : event.getTitle()));
		// Framework version "2" stores milliseconds, the others seconds
		long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L;
		// Start and end are scaled to milliseconds; e.g. a stored 1000 becomes Date(1000000) when
		// the framework version is not "2".
		result = result.replace("<!-- PH_EVENT_START_PH -->", sdf.format(new Date(mEventInstance.getStart() * unit)));
		result = result.replace("<!-- PH_EVENT_END_PH -->", sdf.format(new Date(mEventInstance.getEnd() * unit)));
		result = result.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(event.getLocation() == null ? "" : event.getLocation()));
		// The description is inserted unencoded, as HTML, while the title and the location are
		// HTML-escaped.
		result = result.replace("<!-- PH_DESCRIPTION_PH -->", event.getDescription() == null ? "" : event.getDescription());
		return result;
	}

	@Override
	protected void renderBody() {
		String body = "";
		// With a missing or empty start fragment the body stays empty, even when an end fragment
		// exists.
		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			body = getContent().getContent_start().replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
			body = buildEventHtml(body);
			if (getContent().getContent_end() != null) {
				body += getContent().getContent_end();
			}
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}
}
