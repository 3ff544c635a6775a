/*
 * Builds the HTML body and click script of an event list page. The constructors pick a list type
 * plus an optional content id or day. renderBody loads the matching event instances through
 * initDataSource and wraps one buildListItem fragment per instance between the page's own start
 * and end HTML. Each item is a template filled from the event's data, taken from the project's
 * event list item page or, when the project has none, from content linked to the event.
 * renderDeviceReadyScript then wires the on/off toggle and item navigation to the attributes
 * buildListItem writes into each li.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class CPEventList extends CPList {

	// Paraméterek
	protected int mContentId = 0;
	/**
	 * Template page for single items. It stays null when the project's event_list_item_page is 0,
	 * and then buildListItem falls back to the event's linked content.
	 */
	protected ContentPage mEventListItemPage = null;
	/**
	 * Day passed to getDayEvents and getEvents. Only the long constructor sets it; otherwise it is
	 * 0.
	 */
	protected long mActiveDay = 0L;
	/**
	 * Chooses the query in initDataSource, where 0, 1, 2, 3, 6 and 7 are handled and any other
	 * value leaves the list empty. It is also passed to addremoveMyEvent in the generated script.
	 */
	protected int mListType = -1;

	// Megjelenítendő eseménypéldányok
	private ArrayList<EventInstance> mEventsToDisplay;

	public CPEventList(int pContentId, String pLang) {
		super(pContentId, pLang);

		// LISTITEMPAGE lekérdezése
		Project currentProject = ProjectDAO.getInstance(getContext())
				.selectByPriKey(getContent().getProjectId(), pLang);
		// Defaults to type 0, which logs as ALL_EVENT; every other constructor runs this one first
		// and may then overwrite it.
		mListType = 0;
		if (currentProject.getEvent_list_item_page() != 0) {
			mEventListItemPage = new CPEventListItem(
					currentProject.getEvent_list_item_page(), pLang);
		}
	}

	public CPEventList(int pContentId, String pLang, int pListType) {
		this(pContentId, pLang);
		mListType = pListType;
	}

	public CPEventList(int pContentId, String pLang, int pListType, int pID) {
		this(pContentId, pLang, pListType);
		mContentId = pID;
	}

	/**
	 * Java picks this overload only for a long argument. An int literal such as 5 resolves to the
	 * pID overload above, so a day must be passed as a long (for example 5L) to set mActiveDay.
	 */
	public CPEventList(int pContentId, String pLang, int pListType,
			long pActiveDay) {
		this(pContentId, pLang, pListType);
		mActiveDay = pActiveDay;
	}

	protected String buildListItem(EventInstance pEventInstance) {
		// A null instance yields an empty string, so the call renderBody makes for an empty list
		// appends nothing.
		if (pEventInstance == null)
			return "";
		Event _event = EventDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectByPriKey(
						Integer.parseInt(pEventInstance.getEventId()),
						pEventInstance.getEventLang());

		String _itemHTML = "";
		// Without an item page, the template is the content found from the event's content id via
		// selectContentByNextPageId. If none is found the item stays empty and every replacement
		// below is a no-op.
		if (mEventListItemPage == null || mEventListItemPage.getId() == 0) {

			Content _content = ContentDAO.getInstance(
					ApplicationContext.getAppContext())
					.selectContentByNextPageId(_event.getContentId(),
							_event.getLang());
			if (_content != null) {
				_itemHTML = _content.getContent_start();
			}
		} else {
			_itemHTML = mEventListItemPage.getContent().getContent_start();
		}

		// Every plain <li> gets event_id, which holds the instance id rather than the event id,
		// and content_id; the generated script reads both back on click.
		_itemHTML = _itemHTML
				.replace(
						"<li>",
						String.format("<li event_id='%d' content_id='%d'>",
								pEventInstance.getEventInstanceId(),
								_event.getContentId()));

		
		// Selected instances of a real event start in the on state. For event id 0 the off div's
		// opening tag is removed, so that item has nothing for the toggle handler to bind to.
		if(pEventInstance.getSelected() == 1 && _event.getEventId()!=0){
			_itemHTML = _itemHTML
					.replace("<div class=\"off\">", "<div class=\"on\">");			
		}
		else if(_event.getEventId()==0){
			_itemHTML = _itemHTML
					.replace("<div class=\"off\">", "");
		}
		
		// A list image id above 0 inserts an img tag, with an empty src when no file row is found;
		// otherwise the placeholder is cleared.
		if (_event.getListimageId() > 0) {
			Files _file = FileDAO.getInstance(getContext()).selectById(
					_event.getListimageId());
			_itemHTML = _itemHTML.replace(
					"<!-- PH_IMAGE_PH -->",
					String.format("<img src=\"%s\"/>",
							_file != null ? _file.getPath() : ""));
		} else {
			_itemHTML = _itemHTML.replace("<!-- PH_IMAGE_PH -->", "");
		}

		_itemHTML = _itemHTML.replace("<!-- PH_TITLE_PH -->",
				_event.getTitle());
		_itemHTML = _itemHTML.replace("<!-- PH_LOCATION_PH -->",
				_event.getLocation());

		Date _eventFrom;
		Date _eventTo;
		// Framework version 2 stores start and end in milliseconds. Other versions store seconds,
		// which are scaled by 1000 for Date; for example, 1700000000 becomes 1700000000000 ms.
		if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
			_eventFrom = new Date(pEventInstance.getStart());
			_eventTo = new Date(pEventInstance.getEnd());
		} else {
			_eventFrom = new Date(pEventInstance.getStart() * 1000L);
			_eventTo = new Date(pEventInstance.getEnd() * 1000L);
		}

		MessageFormat _dateFormat = null;

		// The format is chosen from the raw stored values. An end of -1 or an all-day flag shows
		// only the date, and equal start and end show the date with one time. The same calendar
		// day (compared by the Date getters in the default time zone) shows one date with a range
		// such as 10:00 - 12:00, and different days show two full date-times.
		if (pEventInstance.getEnd() == -1
				|| pEventInstance.getAllDay() == 1) { // EndDate not set
			_dateFormat = new MessageFormat("{0, date, medium}");
		} else { // EndDate set
			if (pEventInstance.getStart() == pEventInstance.getEnd()) { // EndDate same as StartDate
				_dateFormat = new MessageFormat(
						"{0, date, medium}, {0, time, HH:mm}");
			} else if (_eventFrom.getYear() == _eventTo.getYear()
					&& _eventFrom.getMonth() == _eventTo.getMonth()
					&& _eventFrom.getDate() == _eventTo.getDate()) { // EndDate has same day from as StartDate
				_dateFormat = new MessageFormat(
						"{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}");
			} else { // EndDate not same day as StartDate
				_dateFormat = new MessageFormat(
						"{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}");
			}
		}

		// For event id 0 the date placeholder stays in place; as an HTML comment it renders
		// nothing.
		if (_event.getEventId() != 0)
			_itemHTML = _itemHTML.replace("<!-- PH_DATE_PH -->",
					_dateFormat.format(new Object[] { _eventFrom, _eventTo }));
		return _itemHTML;
	}

	private void initDataSource() {
		// The list is recreated on every call, so each render reloads it; an unhandled type keeps
		// it empty.
		mEventsToDisplay = new ArrayList<EventInstance>();
		switch (mListType) {
		case 0:
			Log.d("CPEventList", "EventListType.ALL_EVENT");
			Log.d("CPEventList", "project_id: " + getOwnerProjectID() + " lang: " + lang + " mActiveDay: " + mActiveDay);
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getAllEvents(getOwnerProjectID(), lang);
			break;
		case 2:
			Log.d("CPEventList", "EventListType.DAY_EVENT mActiveDay: " + mActiveDay);
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getDayEvents(getOwnerProjectID(), lang, mActiveDay);
			break;
		case 3:
			Log.d("CPEventList", "EventListType.CONTENT_EVENT");
			// Type 3 needs a content id from the pID constructor; with 0 the list stays empty.
			if (mContentId != 0) {
				mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
						.getContentEvents(getOwnerProjectID(), lang, mContentId);
			}
			break;
		case 6:
			Log.d("CPEventList", "EventListType.PROJECT_EVENTS");
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getEvents(getOwnerProjectID(), lang, mActiveDay);
			// falls through: the highlighted events are added as well
		case 7:
			Log.d("CPEventList", "EventListType.HIGHLIGHTED_EVENTS");
			// Type 7 reaches this directly and appends to the empty list created above. Type 6
			// falls through and appends to its project events, so it shows those first and then
			// every instance of each highlighted event.
			ArrayList<Event> _highLightedEvents = EventDAO
					.getInstance(getContext()).selectCategoryHighlightedEvents(
							lang);
			// null when no event is highlighted
			for (Event _heEvent : _highLightedEvents == null ? new ArrayList<Event>() : _highLightedEvents) {
				mEventsToDisplay.addAll(EventInstanceDAO.getInstance(
						getContext()).selectByEventID(_heEvent.getEventId(),
						lang));
			}
			break;
		case 1:
			Log.d("CPEventList", "EventListType.MY_EVENT");
			mEventsToDisplay = EventInstanceDAO.getInstance(getContext())
					.getMyEvents(getOwnerProjectID(), lang);
			break;
		}
	}

	@Override
	protected void renderBody() {

		// Data is loaded at render time rather than in the constructor.
		initDataSource();

		String retval = getContent().getContent_start();
		for (EventInstance _event : mEventsToDisplay) {
			retval = retval.concat(buildListItem(_event));
		}

		if (mEventsToDisplay.size() == 0) {
			retval = retval.concat(buildListItem(null));
		}

		retval = retval.concat(getContent().getContent_end());
		setContentPart(Enums.PagePartName.ptnBody, retval);
	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		StringBuilder sb = new StringBuilder();

		sb.append("$('.off,.on').click(function() {");
		// mContentId and mListType are fixed into the script when it is rendered, while event_id
		// is read from the attribute written by buildListItem.
		sb.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));
		sb.append("   if ($(this).hasClass('off')) {");
		sb.append("     $(this).removeClass('off').addClass('on');");
		sb.append("   }");
		sb.append("   else if ($(this).hasClass('on')) {");
		sb.append("     $(this).removeClass('on').addClass('off');");
		sb.append("   }");
		// Returning false from a jQuery handler stops propagation, so a toggle does not also fire
		// the li click navigation below.
		sb.append("   return false;");
		sb.append("});");
		
		// This uses the same test as buildListItem. Without an item page, items navigate by
		// content id; with one, they navigate by instance id and content id.
		if (mEventListItemPage == null || mEventListItemPage.getId() == 0) {
			sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
		} else {
			sb.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'), $(this).closest('li').attr('content_id'));});");
		}

		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
	}

}
