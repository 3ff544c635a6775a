/*
 * Displays calendar and event pages in a web view, where an integer list type picks the page: -1
 * is a month calendar, 4 or 5 is a single event instance, and other values are event lists or a
 * plain content page. onCreate reads the list type, content id, day and event instance id from
 * saved state or launch extras. It then runs the matching initializer, which loads content,
 * project and language from the DAOs, and refreshContent renders the chosen page builder into the
 * web view. Navigation starts new instances of this activity with those extras, and horizontal
 * swipes page the month calendar.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.CustomGestureDetector;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.SwipeInterface;
import hu.jalmetra.EContentViewer.Util.MyCalendarHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarViewActivity extends ContentViewActivity implements SwipeInterface {

	private static final String TAG = "CalendarViewActivity";
	
	/**
	 * Keys for the launch Intent extras; LISTTYPE and EVENTDAY also key the saved instance state.
	 */
	public static final String CONTENTID = "ContentID";
	public static final String LISTTYPE = "listType";
	public static final String EVENTDAY = "eventDay";
	public static final String EVENTID = "EventID";
	public static final String LANG = "Lang";
	/**
	 * Request code for event pages started by createWithEventContent; onActivityResult re-renders
	 * only for this code together with RESULT_OK.
	 */
	protected static final int EVENT_CONTENT_REQUEST_CODE = 1000;

	Event mEvent;
	/**
	 * Event instance id from the EVENTID extra; 0 means none, which hides the add/remove and
	 * calendar-insert menu items.
	 */
	int mEventInstanceId;
	EventInstance mEventInstance;
	/**
	 * Milliseconds: the month start for the calendar (-1), the listed day for types 0, 2 and 6,
	 * and the base that the swipe handlers move by one month.
	 */
	long mEventDay;
	/**
	 * Selects the page that refreshContent builds and which menu items show; -1, the default when
	 * the extra is absent, is the month calendar.
	 */
	int mListType;
	
	/**
	 * Page built by the last refreshContent; its rendered HTML is what the web view shows.
	 */
	PageBase mPage = null;

	/**
	 * Flips the instance's My List flag and stores it. Only a successful store replaces
	 * mEventInstance and sets RESULT_OK, which makes the activity that opened this page re-render.
	 * mEventDay moves to the instance's day; contentId and listType are only logged.
	 */
	@Override
	public void addremoveMyEvent(int contentId, int eventInstanceId, int listType) {
    	Log.d(TAG, String.format(">>>>> addremoveMyEvent(%s, %s, %s)", contentId, eventInstanceId, listType));
    	EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
		if (ei != null) {
			// mEventDay is the start of the instance's day (local midnight) in milliseconds; start
			// is seconds unless the framework version is "2"
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(ei.getStart() * (ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L));
			mEventDay = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE)).getTimeInMillis();
			ei.setSelected(ei.getSelected() == 1 ? 0 : 1);  // Toggle the selection flag, then store it
		    if (EventInstanceDAO.getInstance(this).insertOrUpdate(ei)) {
		    	mEventInstance = ei;
		        setResult(RESULT_OK);
		    }
		}
	}
	
    /**
	 * Creates a MyWebView with gesture handling and initializes its settings
	 *
	 */
	@Override
	public void init() {
    	Log.d(TAG, ">>>> init() called");
		MyWebView myWebView = new MyWebView(this);		
		myWebView.setGestureDetector(new GestureDetector(this, new CustomGestureDetector(this, myWebView)));
		
		// Set webview properties 
		WebSettings webSettings = myWebView.getSettings(); 
		initWebSettings(webSettings); 

		super.init();
	}
	
	/**
	 * Creates the calendar view for the specified month
	 * @param contentId			ContentID to be loaded
	 * @param monthStartDate 	the first day of the calendar month
	 */
	public void createCalendar(int contentId, long monthStartDate) {
		Log.d(TAG, String.format(">>>>> createCalendar (%s, %s)", contentId, monthStartDate));
		mContentId		= contentId;
		mEventDay   	= monthStartDate;
		mContent 		= ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		mProject 		= ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		// The project's language overrides mLang, so later lookups use the language the project is
		// stored in; the same step follows every project load in this class.
		if ((mProject != null) && (mProject.getLang() != mLang))
			mLang = mProject.getLang();
		mListType		= -1;  // CALENDAR
				
		refreshContent();	
	}
	
	/**
	 * Creates the event list view for the day
	 * @param eventDay   	the day
	 */
	public void createWithDayEvent(int contentId, long eventDay) {
		// The target page is the default project's event list page, looked up in the current
		// language.
		int contentID = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(
				ApplicationContext.getDefaultProject(), mLang).getEvent_list_page();
    	Log.d(TAG, String.format(">>>>> createWithDayEvent(%s, %s)", contentID, eventDay));
		Intent i = new Intent(this, CalendarViewActivity.class);
		i.putExtra(CONTENTID, contentID);
		i.putExtra(EVENTDAY, eventDay);
		// List type 2 is the event list of one day, built from EVENTDAY in refreshContent.
		i.putExtra(LISTTYPE, 2);
		startActivity(i);
	}
	

	/**
	 * Opens event instance eventID in a new instance of this activity, for a result. An event with
	 * no content of its own, or with its own content and a non-empty description, gets list type 4
	 * and this activity's content id, and CPEvent renders it. An event with its own content and an
	 * empty description gets type 5 and the event's content id, shown as a plain content page.
	 */
	public void createWithEventContent(int eventID) {
		Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", eventID));
		EventInstance ei = EventInstanceDAO.getInstance(getApplicationContext()).getEventInstanceById(eventID);
		mEvent = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), ei.getEventLang());

		Intent i = new Intent(this, CalendarViewActivity.class);
		if (mEvent.getContentId() == 0) {			// Event has no own content
			i.putExtra(EVENTID, eventID);       	// => event content shall be generated DYNAMICALLY
			i.putExtra(CONTENTID, mContentId);		// on event selection.
			i.putExtra(LISTTYPE, 4);
		}
		else {										// Event has its own content
			i.putExtra(EVENTID, eventID);
			if (Toolkit.isNullOrEmpty(mEvent.getDescription())){
			    i.putExtra(CONTENTID, mEvent.getContentId());
			    i.putExtra(LISTTYPE, 5);
			} else {
		        i.putExtra(CONTENTID, mContentId);
			    i.putExtra(LISTTYPE, 4);
			}
		}
		startActivityForResult(i, EVENT_CONTENT_REQUEST_CODE);
	}	

	/**
	 * Lists the month around mEventDay as list type 6, which refreshContent builds from the
	 * project's event list page and mEventDay.
	 */
	public void createWithEventsOfMonth(int contentId) {
		Intent i = new Intent(this, CalendarViewActivity.class);
		i.putExtra(CONTENTID, contentId);
		i.putExtra(EVENTDAY, mEventDay);
		i.putExtra(LISTTYPE, 6);
		startActivity(i);
	}
	
	/**
	 * Decides whether the add/remove item shows, and retitles it to the remove label and icon when
	 * the instance is already in My List. It shows only on event pages (type 4 or 5) with a loaded
	 * instance, in a project that collects events.
	 */
	@Override
	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		boolean result = false;
		
		if (mEventInstanceId != 0
			&& mEventInstance != null) {
			if (mEventInstance.getSelected() == 1) {
				// The item is in the My List
				menu.findItem(R.id.addremoveeventitem).setTitle(R.string.btn_event_remove);
				menu.findItem(R.id.addremoveeventitem).setIcon(R.drawable.esemeny_eltavolitas);
			}

			if (mProject.getCollect_events() == 1
					&& (mListType == 5 || mListType == 4)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Shown only when the project collects events; among the types set in this class that leaves
	 * the calendar (-1) and types 2 and 3. A missing project hides it.
	 */
	protected boolean hasAllEventMenuItem() {
		boolean result = false;
		
		if (mProject == null)
			return result;
		
    	if (mProject.getCollect_events() == 1
    			&& mListType != 0 
    			&& mListType != 4 
    			&& mListType != 5
    			&& mListType != 6
    			&& mListType != 1) {

    		result = true;
    	}
    	
    	return result;
	}
	
	/**
	 * Shown when the project collects events, except on My List (1) and on event pages (4, 5).
	 */
	protected boolean hasMyEventMenuItem() {
		boolean result = false;
		
		if (mProject == null)
			return result;
		
		if (mProject.getCollect_events() == 1
				&& mListType != 1
				&& mListType != 4 
				&& mListType != 5) {

			result = true;
		}
		
		return result;
	}

	/**
	 * Calendar insertion needs a loaded instance and is offered only on event pages of a project
	 * that collects events.
	 */
	@Override
	protected boolean hasInsertIntoCalendarMenuItem() {
		boolean result = false;
		if (mEventInstanceId != 0 
				&& mEventInstance != null
				&& mProject.getCollect_events() == 1) {

			if (mListType == 4 || mListType == 5) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Initializer of the CalendarViewActivity with month Calendar
	 * @param startDate is the starting date of the month
	 */
	public void initWithCalendar(int contentID, long startDate, int listType) {
		Log.d(TAG, "initWithCalendar " + contentID + " " + startDate + " " + listType);
		mContentId 		= contentID;
		mContent 		= ContentDAO.getInstance(this).selectByPriKey(contentID, mLang);
		mProject 		= ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if ((mProject != null) && (mProject.getLang() != mLang))
			mLang = mProject.getLang();
		mEventDay		= startDate;
		mListType		= listType;
	}
	

	/**
	 * Initializer of the CalendarViewActivity with the events of a content
	 */
	public void initWithContentEvent(int contentID) {
		Log.d(TAG, "initWithContentEvent " + contentID);
		mContent 	= ContentDAO.getInstance(this).selectByPriKey(contentID, mLang);
		mProject 		= ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if ((mProject != null) && (mProject.getLang() != mLang))
			mLang = mProject.getLang();
		// mContent becomes the project's event page, while mContentId keeps the original id, which
		// refreshContent passes to CPEventList as the content whose events are listed.
		mContent 		= ContentDAO.getInstance(this).selectByPriKey(mProject.getEvent_page(), mLang);
		mContentId 		= contentID;
		mListType 		= 3;
	}

	
	/**
	 * Initializer of the CalendarViewActivity with event content
	 * @param eventID 	is the id of the event instance to be displayed.
	 */
	public void initWithEventContent(int eventID) {
		Log.d(TAG, "initWithEventContent " + eventID);
		
		mEventInstanceId = eventID;
		mEventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(mEventInstanceId);
		mEvent = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mEventInstance.getEventLang());
		mProject 		= ProjectDAO.getInstance(this).selectByPriKey(mEvent.getProjectId(), mLang);
		if ((mProject != null) && (mProject.getLang() != mLang))
			mLang = mProject.getLang();
			
		// A project-wide event page takes precedence; 0 means there is none, so the event's own
		// content page is used.
		mContentId = mProject.getEvent_page();
		if (mContentId != 0) {	 // Default event page in project
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		}
		else {                  // Event dedicated page
			mContentId = mEvent.getContentId();
			mContent = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(mEvent.getContentId(), mLang);
		}
		mListType = 4;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring first lets saved values win; the extras are read only on a fresh start.
		restoreState(savedInstanceState);
		
		if (savedInstanceState == null) {
			
			Bundle extras = getIntent().getExtras();
			try {
				// Missing extras default to content 0, list type -1 (calendar), the current time
				// as the day, and no instance.
				mContentId			= extras.getInt(CONTENTID, 0);
				mListType			= extras.getInt(LISTTYPE, -1);
				mEventDay   		= extras.getLong(EVENTDAY, System.currentTimeMillis());
				mEventInstanceId 	= extras.getInt(EVENTID, 0);
			} catch (Exception e) {
		        e.printStackTrace();
			}
		}
		
		if (Toolkit.isNullOrEmpty(mLang))
			mLang = ApplicationContext.getContentLang();
		
		// Failures here are only logged and can leave fields unset; refreshContent catches its own
		// exceptions and returns false.
		try {
			if (mListType == -1) {
				initWithCalendar(mContentId, mEventDay, mListType);
			}
			else if (mListType == 4){
				initWithEventContent(mEventInstanceId);
			} 
			else if (mListType == 3) {
				initWithContentEvent(mContentId);
			}
			else {
				// The remaining list types load the instance, the content and the project
				// directly.
				mEventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(mEventInstanceId);
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
				if ((mProject != null) && (mProject.getLang() != mLang))
					mLang = mProject.getLang();
			}
		} catch (Exception e) {
			Log.e(TAG, "Initialization error.");
		}

		// Called last, so the fields above are set before the base class runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    restoreState(savedInstanceState);
	}
	
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mEventInstanceId 	= savedInstanceState.getInt(EVENTID, 0);
			mListType 			= savedInstanceState.getInt(LISTTYPE, -1);
			mEventDay 			= savedInstanceState.getLong(EVENTDAY, System.currentTimeMillis());
			mLang 				= savedInstanceState.getString("lang");
		}
		super.restoreState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(LISTTYPE, mListType);
		outState.putLong(EVENTDAY, mEventDay);
		outState.putString("lang", mLang);
	}


	/**
	 * Handles the four event items here and passes the rest to the base class; it reports every
	 * item as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		
		if (itemId == R.id.addremoveeventitem) {
	        addremoveMyEvent(mContentId, mEventInstanceId, mListType);
		}
		else if (itemId == R.id.myeventlistitem) {
			Intent i2 = new Intent(this, CalendarViewActivity.class);
			i2.putExtra(CONTENTID, ApplicationContext.eventListPage);
			// List type 1 is My List and carries no day.
			i2.putExtra(LISTTYPE, 1);
			startActivity(i2);
		}
		else if (itemId == R.id.eventlistitem) {
			Intent i = new Intent(this, CalendarViewActivity.class);
			i.putExtra(CONTENTID, ApplicationContext.eventListPage);
			i.putExtra(EVENTDAY, mEventDay);
			// List type 0 lists the events for mEventDay.
			i.putExtra(LISTTYPE, 0);
			startActivity(i);
		}
		else if (itemId == R.id.insertintocalendar) {
			insertEventIntoCalendarHandler();
		}
		else {
			super.onOptionsItemSelected(item);
		}

		return true;
	}  

	/**
	 * Loads the instance and the event when they are absent, then hands both to MyCalendarHelper.
	 */
	public void insertEventIntoCalendarHandler() {
		
		if (mEventInstance == null) {
			mEventInstance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
		}
		if (mEvent == null) {
			mEvent = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mLang);
		}

		MyCalendarHelper mch = new MyCalendarHelper(this);
		mch.insertIntoCalendar(mEventInstance, mEvent);
	}

	/**
	 * Runs before each menu display, so visibility follows the current list type and instance; the
	 * calendar and content-events items are hidden on every call.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		
		menu.findItem(R.id.myeventlistitem).setVisible(hasMyEventMenuItem());
		
		menu.findItem(R.id.eventlistitem).setVisible(hasAllEventMenuItem());
		
		menu.findItem(R.id.addremoveeventitem).setVisible(hasAddRemoveEventMenuItem(menu));

		menu.findItem(R.id.calendaritem).setVisible(false);
		
		menu.findItem(R.id.contenteventsitem).setVisible(false);
		
		menu.findItem(R.id.insertintocalendar).setVisible(hasInsertIntoCalendarMenuItem());

		return result;
	}
	
	/**
	 * Same setup as createCalendar, but refreshContent drives the web view, so it is posted to the
	 * UI thread while the fields change on the caller's thread.
	 */
	public void refreshCalendar(int contentId, long startDate) {
    	Log.d(TAG, String.format(">>>>> refreshCalendar(%s, %s)", contentId, startDate));
		mContentId		= contentId;
		mEventDay   	= startDate;
		mContent 		= ContentDAO.getInstance(this).selectByPriKey(contentId, mLang);
		mProject 		= ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		if ((mProject != null) && (mProject.getLang() != mLang))
			mLang = mProject.getLang();
		mListType		= -1;  // CALENDAR
				
	    runOnUiThread(new Runnable() {
	        public void run() {
	        	refreshContent();	
	        }
	    });
	}
	
    /**
     * Manages loading of url to MyWebView. 
     */
	@Override
	public boolean refreshContent() {
		Log.d(TAG, "refreshContent");
		try {
			// -1 builds the month calendar; 0, 2 and 6 build day or month lists from mEventDay; 1
			// builds My List; 3 builds the events of mContentId.
			if (mListType == -1) {
				mPage = new CPCalendar(mProject.getCalendar_page(), mLang, mEventDay);
			}
			else if (mListType == 0 || mListType == 2) { 
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mEventDay);
			}
			else if (mListType == 1) { 
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType);
			}
			else if (mListType == 3) { 
				mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mContentId);
			}
			else if (mListType == 4){
				// An event page falls back to the current content id when the project has no event
				// page.
				int eventPageId = mProject.getEvent_page();
				if (eventPageId == 0)
					eventPageId = mContentId;
				
				mPage = new CPEvent(mEventInstanceId, eventPageId, mLang);
			}
			else if (mListType == 6) { 
			    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType , mEventDay);
			}
			else {					
				mPage = new PageFactory(getApplicationContext()).createPage(Enums.PageType.ptContent, mContentId, mLang);
			}
		}  catch (Exceptions.PageTypeNotSupportedException e) {
			e.printStackTrace();
		} catch (Exceptions.ContentTypeNotSupportedException e) {
			e.printStackTrace();
			return false;
		}  catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// The orientation lock comes from the content record and is skipped when that record
		// failed to load.
		if (mContent != null)
			orientationLockHandler(mContent.getOrientation());
		spinnerStart(null, getString(R.string.msg_loadwait)); 	// Show progress spinner
		// The rendered HTML is loaded as bytes against mBaseUrl, and history and cache are cleared
		// after each render.
		loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
		clearHistory();
		clearCache();
		
		return true;
	}

	/**
	 * Moves the calendar to the previous month, on the calendar view only. The day is set to 1
	 * first so that changing the month cannot overflow, such as the 31st landing in a 30-day
	 * month. Month 0 minus one rolls over to December of the prior year through calendar leniency.
	 */
	public void onLeftToRight(View v) {
		if (mListType == -1) {			
			GregorianCalendar homeCal = new GregorianCalendar(ApplicationContext.getCurrentLocale());
			homeCal.setTimeInMillis(mEventDay);
			homeCal.set(Calendar.HOUR, 0);
			homeCal.set(Calendar.MINUTE, 0);
			homeCal.set(Calendar.SECOND, 0);
			homeCal.set(Calendar.MILLISECOND, 0);
			homeCal.set(Calendar.DAY_OF_MONTH, 1);
			homeCal.set(Calendar.MONTH, homeCal.get(Calendar.MONTH) - 1);
			homeCal.set(Calendar.DAY_OF_MONTH, 1);
			
			long startDate = homeCal.getTimeInMillis();
			
			int targetYear = homeCal.get(Calendar.YEAR);
			int targetMonth = homeCal.get(Calendar.MONTH);
			
			homeCal.setTimeInMillis(System.currentTimeMillis());
			
			int currentYear = homeCal.get(Calendar.YEAR);
			int currentMonth = homeCal.get(Calendar.MONTH);

			// Do not page back before the current month
			if (targetYear > currentYear || (targetYear == currentYear && targetMonth >= currentMonth)) {
				refreshCalendar(mContentId, startDate);
			}
		}
	}


	/**
	 * Moves to the next month with the same day-1 step; paging forward has no limit, and month 11
	 * plus one rolls over to January of the next year.
	 */
	public void onRightToLeft(View v) {
		if (mListType == -1) {			
			GregorianCalendar homeCal = new GregorianCalendar(ApplicationContext.getCurrentLocale());
			homeCal.setTimeInMillis(mEventDay);
			homeCal.set(Calendar.HOUR, 0);
			homeCal.set(Calendar.MINUTE, 0);
			homeCal.set(Calendar.SECOND, 0);
			homeCal.set(Calendar.MILLISECOND, 0);
			homeCal.set(Calendar.DAY_OF_MONTH, 1);
			homeCal.set(Calendar.MONTH, homeCal.get(Calendar.MONTH) + 1);
			homeCal.set(Calendar.DAY_OF_MONTH, 1);

			long startDate = homeCal.getTimeInMillis();
			
			refreshCalendar(mContentId, startDate);

		}
	}


	/**
	 * A child event page returns RESULT_OK after toggling My List, so this page re-renders to show
	 * the change; other request codes go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EVENT_CONTENT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				refreshContent();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
}
