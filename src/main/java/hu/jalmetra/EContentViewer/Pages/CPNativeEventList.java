/*
 * Renders a filtered list of event instances as HTML list items, built from a per-item template
 * page. The four-argument constructor loads each given instance and sets up the item template, the
 * date formats and the saved lists. renderBody and buildListItem rely on these, since only that
 * constructor sets them. renderBody marks the active ordering button in the page header, appends
 * one item per instance and closes the page. renderDeviceReadyScript adds a click handler to the
 * items, and buildListItem supplies the event_id attribute that handler reads.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CPNativeEventList extends CPList implements LocationBased{
    /**
     * Stored in mListType and passed to the page script so the plugin knows which kind of list
     * raised the call.
     */
    private static final int FILTERED_EVENTS = 123;
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    /**
     * Set from outside through setLocation; while null, the distance placeholders are left
     * untouched.
     */
    private Location location;
    public void setLocation(Location location) {
        this.location = location;
    }

    protected ContentPage mEventListItemPage = null;
    protected long mActiveDay = 0;
    protected int mListType = -1;
    private ArrayList<EventInstance> events;
    protected int contentPageId; // content page id
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    private SimpleDateFormat sdfHour;

    private List<ItemList> lists;
    /**
     * Compared in renderBody against ordering ids to decide which sort button gets its active
     * class.
     */
    private int ordering; // selected ordering, marks the active sort button
    public CPNativeEventList(int lapId, String _lang) {
        super(lapId, _lang);
    }

    public CPNativeEventList(int id, String _lang, List<Integer> eventInstanceIds, int ordering) {
        this(id, _lang);
        this.ordering=ordering;
        EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(context);
        this.events = new ArrayList<>();
        for (Integer eventInstanceId : eventInstanceIds) {
            // Each id is looked up in the given order; an id that finds nothing adds a null, which
            // buildListItem turns into an empty string.
            events.add(eventInstanceDAO.getEventInstanceById(eventInstanceId));
        }
        mListType = FILTERED_EVENTS;
        contentPageId = ApplicationContext.contentFullPage;
        mEventListItemPage = new CPEventListItem(ApplicationContext.contentListItemPage, _lang);
        sdf = new SimpleDateFormat("yyyy.MM.dd.");
        sdfWithHour = new SimpleDateFormat("yyyy.MM.dd. HH:mm");
        sdfHour = new SimpleDateFormat("HH:mm");
        lists = Prefs.getLists(getContext());
    }

    /**
     * Returns an empty string when the instance is null or when its event or parameters are
     * missing.
     */
    protected String buildListItem(EventInstance _eventInstance) {
        String result = "";
        if (_eventInstance == null) {
            return result;
        }
        // create html from template
        Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(_eventInstance.getEventId()), lang);
        EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(Integer.parseInt(_eventInstance.getEventId()));
        if (event != null && eventParams!=null) {
            // With no item page, or one whose id is 0, the template is empty and every replace
            // yields "". The plain "<li>" tag gains an event_id attribute and a click call
            // carrying the instance id and the full-page content id.
            result = (mEventListItemPage != null && mEventListItemPage.getId() != 0 ? mEventListItemPage.getContent().getContent_start() : "")
                    .replace("<li>", String.format("<li event_id='%d' onclick=\"navigateEventContent(%d, %d)\">", _eventInstance.getEventInstanceId(), _eventInstance.getEventInstanceId(), contentPageId))
                    .replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()))
                    .replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(event.getLocation()))
                    .replace("<!-- PH_ADDRESS_PH -->", TextUtils.htmlEncode(eventParams.getCity() + ", " + eventParams.getAddress()))
                    .replace("<!-- PH_SHORT_DESCRIPTION_PH -->", TextUtils.htmlEncode(eventParams.getShortDescription()));
            // Framework version "2" stores milliseconds, the others seconds
            long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L;
            Date startDate = new Date(_eventInstance.getStart() * unit);
            Date endDate = new Date(_eventInstance.getEnd() * unit);
            boolean sameDay;
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            startCal.setTime(startDate);
            endCal.setTime(endDate);
            sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) && startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);
            String dateString = "";
            if (eventParams.isIndefinite()) {
                dateString = sdf.format(startDate) + " - " + getContext().getString(R.string.event_indefinite);
            } else if (!eventParams.isAllDay()) {

                // A timed event shows start date and time, then the end time alone on the same
                // day, or the full end date and time otherwise.
                dateString = sdfWithHour.format(startDate) + " - " + (sameDay?sdfHour.format(endDate):sdfWithHour.format(endDate));
            }else{
                //Egész napos
                dateString = sdf.format(startDate) + (sameDay?"":(" - "+sdf.format(endDate)));
            }
            // Event id "0" leaves the date placeholder unfilled.
            if(!_eventInstance.getEventId().equals("0")) {
                result = result.replace("<!-- PH_DATE_PH -->", dateString);
            }
            // távolság
            if (location != null) {
                Location eventPosition = new Location("");
                eventPosition.setLatitude(event.getLatitude());
                eventPosition.setLongitude(event.getLongitude());
                float distance = location.distanceTo(eventPosition);
                // Distance is in metres: 2345.6 gives "2.3 km" with the default locale's decimal
                // mark, and 999.7 truncates to "999 m". Swapping the class from distance_hide to
                // distance makes the block visible.
                result = result.replace("@DISTANCE@", (distance >= 1000 ? String.format("%.1f km", distance/1000) : ((int) distance) + " m")
                ).replace("distance_hide", "distance");
            }
            // Kedvenc
            Pair<Integer, Integer> currentItem = new Pair<>(2, _eventInstance.getEventInstanceId());
            // Every saved list is searched for the pair (2, instance id); break ends only the scan
            // of the current list.
            for(ItemList list : lists){
                List<Pair<Integer, Integer>> items = list.getItems();
                for(Pair<Integer, Integer> chekItem : items){
                    if(currentItem.first.equals(chekItem.first) && currentItem.second.equals(chekItem.second)){
                        result = result.replace(KEDVENC_OFF, KEDVENC_ON );
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void renderBody() {
        String result = "";
        String body = getContent().getContent_start();
        if (body!= null) {
            int esemenyekAlapRendezes = ApplicationContext.getEsemenyekAlapRendezes(lang);
            ArrayList<Integer> sortOrder = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(ApplicationContext.getEsemenyekDinamikusListalap(lang), lang);
            // Set to the first ordering id that differs from the default ordering, or to -3 when
            // there is none.
            int maisRendezes = -3;
            for(int i = 0; i < sortOrder.size();i++){
                if (sortOrder.get(i) != esemenyekAlapRendezes){
                    maisRendezes = sortOrder.get(i);
                    break;
                }
            }
            // One header button gets its _aktiv class: the first non-default ordering, the default
            // ordering or -4, or one of three fixed codes.
            if(ordering == maisRendezes){
                body = body.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            } else if ( (ordering == esemenyekAlapRendezes) || (ordering ==-4) ){
                body = body.replace("varosok-gomb", "varosok-gomb_aktiv");
            } else if ( (ordering == 9999) || (ordering == 91011121) || (ordering == 12345678) ){
                body = body.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }
            result+= body;
        }
        // Items are appended even when the start part is null, in the order the ids were passed
        // in.
        for (EventInstance eventInstance : events ) {
            result = result.concat(buildListItem(eventInstance));
        }

        
        result = result.concat(getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, result);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        // %d takes the page id and the list type, while the instance id is read at click time from
        // the event_id attribute that buildListItem put on the enclosing li.
        String onCheckedScript = String.format("MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", id, mListType);
        // The handler calls the plugin, then flips the element between off and on. Returning false
        // makes jQuery cancel the default action and stop the click from reaching the li's
        // navigation handler.
        String onDeviceReadyScript = "" +
                "$('.off,.on').click(function() {" +
                onCheckedScript +
                "   if ($(this).hasClass('off')) {" +
                "     $(this).removeClass('off').addClass('on');" +
                "   }" +
                "   else if ($(this).hasClass('on')) {" +
                "     $(this).removeClass('on').addClass('off');" +
                "   }" +
                "   return false;" +
                "});";
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, onDeviceReadyScript);
    }
}
