/*
 * Turns one stored event instance into the detail page body by filling HTML comment placeholders
 * in the page template with event data. The constructor loads the instance by its persistence id.
 * renderBody then marks the page's two action buttons and hands the template's start part to
 * buildEventHtml. buildEventHtml fetches the event, its parameters, categories, sibling instances
 * and images through the DAOs, and writes them into the template. The description step goes
 * through renderDescription so a subclass can change how the description is encoded. Any
 * placeholder left unfilled stays an HTML comment and renders as nothing.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CPNativeEvent extends CPEvent {
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    /**
     * Null when the constructor's lookup finds nothing; buildEventHtml then returns an empty
     * string.
     */
    private EventInstance eventInstance;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;
    private SimpleDateFormat sdfTime;

    /**
     * True inserts the long description as raw HTML, false inserts HTML-encoded plain text; see
     * renderDescription.
     */
    protected boolean useLongDescriptionHtml = false;

    public CPNativeEvent(int persistenceId, int id, String _lang) {
        super(id, _lang);

        // Esemény adat
        EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(context);
        // Loaded once here, so every later render shows this same instance.
        eventInstance = eventInstanceDAO.getEventInstanceById(persistenceId);

        // The three formats use the device's default locale and time zone, the same zone the
        // Calendar comparison in buildEventHtml uses.
        sdf = new SimpleDateFormat("yyyy. MM. dd.");
        sdfWithHour = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
        sdfTime = new SimpleDateFormat("HH:mm");
    }

    @Override
    protected String buildEventHtml(String htmlStr) {
        String result = "";
        if (eventInstance != null) {
            // The instance keeps its event id as a string, so it is parsed to an int; a
            // non-numeric id throws NumberFormatException. The selected event is also published to
            // ApplicationContext for code outside this page.
            Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());
            ApplicationContext.setSelectedEvent(event);
            EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());
            // Framework version "2" stores milliseconds, the others seconds
            long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1L : 1000L;
            // Example: a stored start of 1,700,000,000 becomes 1,700,000,000,000 ms under the
            // seconds unit, and stays as is under version "2".
            Date startDate = new Date(eventInstance.getStart() * unit);
            Date endDate = new Date(eventInstance.getEnd() * unit);
            result = htmlStr;
            // Dátumok
            boolean sameDay;
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            startCal.setTime(startDate);
            endCal.setTime(endDate);
            // Compares the calendar year, month and day of the two instants, so 23:00 to 01:00 the
            // next day counts as two days.
            sameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) && startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE);
            // The indefinite branch fills only the start placeholder, with the start date and a
            // localised word. The end placeholder stays as an empty HTML comment, and so it does
            // in the same-day branch.
            if (eventParams.isIndefinite()) {
                result = result.replace("<!-- PH_EVENT_START_PH -->", sdf.format(startDate) + " - " + getContext().getString(R.string.event_indefinite));
            } else if(sameDay){
                // The ternary binds looser than the concatenation. An all-day event gets only its
                // date. Otherwise it gets the start date and time, then the end time only, as in
                // "... 09:00 - 17:30".
                result = result.replace("<!-- PH_EVENT_START_PH -->", eventParams.isAllDay() ? sdf.format(startDate): sdfWithHour.format(startDate) + " - " + sdfTime.format(endDate));
            }else{
                // Events spanning several days get separate begin and end blocks, with time rows
                // only when the event is not all-day.
                String startReplaceText = "";
                String endReplaceText = "";
                if(eventParams.isAllDay()){
                    startReplaceText = "<div class=\"begin\"><div>"+sdf.format(startDate)+"</div></div>";
                    endReplaceText = "<div class=\"end\"><div>"+sdf.format(endDate)+"</div></div>";
                }else{
                    startReplaceText = "<div class=\"begin\"><div>"+sdf.format(startDate)+"</div><div class=\"time\">"+sdfTime.format(startDate)+"</div></div>";
                    endReplaceText = "<div class=\"end\"><div>"+sdf.format(endDate)+"</div><div class=\"time\">"+sdfTime.format(endDate)+"</div></div>";
                }
                result = result.replace("<!-- PH_EVENT_START_PH -->", startReplaceText);
                result = result.replace("<!-- PH_EVENT_END_PH -->", endReplaceText);
            }
            result = result.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()));
            // The city is prefixed with a space before encoding, so the placeholder text starts
            // with a blank.
            result = result.replace("<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode(String.format(" %s",eventParams.getCity())));

            //Kategória legelső
            List<EventCategory> eventCategory = EventCategoryDAO.getInstance(getContext()).selectCategoriesToEvent(event.getEventId());
            if (eventCategory != null && !eventCategory.isEmpty()) {
                // Only the first category returned is shown; with no categories the placeholder
                // stays empty.
                result = result.replace("<!-- PH_CATEGORY_PH -->", TextUtils.htmlEncode(eventCategory.get(0).getName()));
            }
            // Ismétlődő időpontok
            List<EventInstance> eventInstances = EventInstanceDAO.getInstance(getContext()).selectByEventID(event.getEventId(), lang);
            // The list appears only when the event has more than one instance in this language. A
            // single instance is already shown by the date header.
            if(eventInstances!=null && eventInstances.size()>1) {
                String ismetlodo = "";
                for (int i = 0; i < eventInstances.size(); i++) {
                    EventInstance curent = eventInstances.get(i);
                    String startUIDateString = sdf.format(new Date(curent.getStart() * unit));
                    String startUITimeString = sdfTime.format(new Date(curent.getStart() * unit));
                    ismetlodo+= (startUIDateString+" " + startUITimeString + " - ");
                    String endUIDateString = sdf.format(new Date(curent.getEnd() * unit));
                    String endUITimeString = sdfTime.format(new Date(curent.getEnd() * unit));
                    // The end date is omitted when it matches the start date, which leaves the end
                    // time after " - ": "D 10:00 -  12:00<br>" for a same-day instance.
                    ismetlodo+=( startUIDateString.equals(endUIDateString)?"":endUIDateString)+" " + endUITimeString+"<br>";
                }
                result = result.replace("<!-- PH_LIST_RECURRANCES_PH -->","<div class=\"breakable content\">"+ismetlodo+"</div>");
            }
            // Leírás
            result = this.renderDescription(eventParams, result);

            // Galéria gombok
            List<?> eventImages = EventImageDAO.getInstance(getContext()).selectImagesOfEvent(event.getEventId());
            // Without images the gallery button renders as a disabled link; otherwise its click
            // calls the page's linkNative script with 'show_gallery'.
            if (eventImages == null || eventImages.isEmpty()) {
                result=result.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a  class=\"disabled \"href=\"\"><div class=\"icon\"></div><div class=\"label\"></div></a>");

            } else {
                result=result.replace("<!-- PH_BUTTONS_IMAGES_PH -->", "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");

            }

            result=result.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->","<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
            result=result.replace("<!-- PH_CONTACT_ADDRESS_PH -->", TextUtils.htmlEncode(eventParams.getCity() + ", " + eventParams.getAddress()));

            // getPhones and getEmails must not return null, since isEmpty is called on them
            // directly. Each entry is encoded once and used both as the tel: or mailto: target and
            // as the visible text.
            List<String> phones = eventParams.getPhones();
            String telString ="";
            if(!phones.isEmpty()){
                for(String tel : phones){
                    String encodedTel = TextUtils.htmlEncode(tel);
                    telString+="<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:"+encodedTel+"\">"+encodedTel+"</a></div></li>";
                }
            }
            result = result.replace("<!-- PH_CONTACT_PHONE_PH -->",telString);
            List<String> emails = eventParams.getEmails();
            String emailsString ="";
            if(!emails.isEmpty()){
                for(String email : emails){
                    String encodedEmail = TextUtils.htmlEncode(email);
                    emailsString+="<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:"+encodedEmail+"\">"+encodedEmail+"</a></div></li>";
                }
            }
            result = result.replace("<!-- PH_CONTACT_EMAIL_PH -->",emailsString);
            if(!Toolkit.isNullOrEmpty(eventParams.getHomepageUrl())){
                String homepageUrl = TextUtils.htmlEncode(eventParams.getHomepageUrl());
                result = result.replace("<!-- PH_CONTACT_WEB_PH -->","<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\""+homepageUrl+"\">"+homepageUrl+"</a></div></li>");
            }
            // Parent id 0 means no parent and clears the placeholder. If a non-zero parent is not
            // found in the page language, the placeholder is left as a comment.
            if (eventParams.getParentId() == 0) {
                result = result.replace("<!-- PH_PARENT_PH -->","");
            }else{
                final Event sz = EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(), lang);
                if (sz != null) {
                    result = result.replace("<!-- PH_PARENT_PH -->",TextUtils.htmlEncode(sz.getTitle()));
                }
            }
            //Lenn gyermek?
            List<Integer> children = EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId());
            // When instances point at this event as their parent, the placeholder receives this
            // event's own title; otherwise it is cleared.
            if(children.isEmpty()){
                result = result.replace("<!-- PH_CHILDREN_PH -->","");
            }else{
                result = result.replace("<!-- PH_CHILDREN_PH -->", TextUtils.htmlEncode(event.getTitle()));
            }

            // Facebook
            if (!Toolkit.isNullOrEmpty(eventParams.getFacebookUrl())) {
                String facebookBlock = "<div class=\"facebook simple white text block\"><a href=\""+TextUtils.htmlEncode(eventParams.getFacebookUrl())+"\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
                result = result.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", facebookBlock);
            }
            if (!Toolkit.isNullOrEmpty(eventParams.getFacebookEventUrl())) {
                String fbEventBlock = "<div class=\"facebook-event simple white text block\"><a href=\""+TextUtils.htmlEncode(eventParams.getFacebookEventUrl())+"\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
                result = result.replace("<!-- PH_BLOCK_FACEBOOK-EVENT_PH -->", fbEventBlock);
            }

            if (!Toolkit.isNullOrEmpty(eventParams.getInstagramUrl())) {
                String instaBlock = "<div class=\"instagram simple white text block\"><a href=\""+TextUtils.htmlEncode(eventParams.getInstagramUrl())+"\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
                result = result.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", instaBlock);
            }
            String youtubeString = "";
            // Only the first video URL is linked; with none, the placeholder is cleared
            // explicitly.
            if(eventParams.getYoutubeUrls()!=null && !eventParams.getYoutubeUrls().isEmpty()){
                youtubeString = "<div class=\"youtube simple white text block\"><a href=\""+TextUtils.htmlEncode(eventParams.getYoutubeUrls().get(0))+"\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
                result = result.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", youtubeString);
            }else {
                result = result.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", youtubeString);
            }
            if (!Toolkit.isNullOrEmpty(eventParams.getTicketUrl())) {
                String ticketBlock = "<div class=\"ticket simple white text block\"><a href=\"" + TextUtils.htmlEncode(eventParams.getTicketUrl()) + "\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>";
                result = result.replace("<!-- PH_BLOCK_TICKET_PH -->", ticketBlock);
            }
        }

        return result;
    }

    /**
     * Returns a copy of eventHtml with the description placeholder filled; a null description
     * yields an empty string in either mode.
     */
    protected String renderDescription(EventParams eventParams, String eventHtml){
        String result = "";
        if(useLongDescriptionHtml){
            result = eventHtml.replace("<!-- PH_DESCRIPTION_PH -->", eventParams.getLongDescriptionHtml()!=null?eventParams.getLongDescriptionHtml():"");
        } else {
            result = eventHtml.replace("<!-- PH_DESCRIPTION_PH -->", eventParams.getLongDescription()!=null?TextUtils.htmlEncode(eventParams.getLongDescription()):"");
        }
        return result;
    }

    @Override
    protected void renderBody() {
        String body = "";
        // With no content or an empty start part, the body becomes an empty string and
        // buildEventHtml is not called.
        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            // Matching on the class attribute's opening text inserts the id attributes before the
            // class, whatever suffix the class value carries.
            body = getContent().getContent_start().replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
            body=body.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");
            // Kedvenc
            if(eventInstance != null && Prefs.listContainsPair(getContext(), new Pair<Integer,Integer>(2,eventInstance.getEventInstanceId()))){
                body = body.replace(KEDVENC_OFF, KEDVENC_ON);
            }
            String content = buildEventHtml(body);
            // Only the start part goes through placeholder filling; the end part is appended as
            // is.
            body = content.concat(getContent().getContent_end());
        }
        setContentPart(Enums.PagePartName.ptnBody, body);
    }
}
