package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class MyCalendarHelper {
    Context context;
    /**
     * Kept between calls, so the calendar chosen last time is preselected the next time the dialog
     * opens; it starts at 0.
     */
    int selectedCalendarId;

    public MyCalendarHelper(Context context) {
        this.context = context;
    }

    public void insertIntoCalendar(final EventInstance eventInstance, final Event event) {
        
        final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();
        if (calendars.isEmpty()) {
            Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
        } else {
            // Stays 0 when the remembered id matches no listed calendar, for example on the first
            // call with id 0 when no calendar has _id 0.
            int checkedIndex = 0;
            for (int i = 0; i < calendars.size(); i++) {
                if(selectedCalendarId == calendars.get(i).getId()) {
                    checkedIndex = i;
                }
            }
            // the preselected radio button must match the calendar that will be used
            selectedCalendarId = calendars.get(checkedIndex).getId();
            
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_singlechoice);

            TextView header = (TextView) dialog.findViewById(R.id.title_lbl);
            header.setText(R.string.msg_selectacalendar);

            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
            Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
            okButton.setText(R.string.btn_ok);

            RadioButton rb;

            for (int i = 0; i < calendars.size(); i++) {
                rb = new RadioButton(context);
                rb.setText(calendars.get(i).getName());
                rb.setTextColor(Color.BLACK);
                // Copied into a final local so each listener keeps its own index rather than the
                // loop's last value.
                final int rb_index = i;
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCalendarId = calendars.get(rb_index).getId();
                    }
                });

                // Buttons are added in list order, so child i of the group matches
                // calendars.get(i), which the preselection just below relies on.
                radioGroup.addView(rb); //this will give you runtime generated radiobuttons.
            }
            
            ((RadioButton) radioGroup.getChildAt(checkedIndex)).setChecked(true);

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the id current at click time: the preselected one, or that of the last
                    // radio button clicked.
                    MakeNewCalendarEntry(selectedCalendarId, eventInstance, event);
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    private Cursor getCalendarManagedCursor(String [] projection, String where, String tableName) {

        // Run query
        Cursor cur = null;

        String calendarTable = tableName;

        Uri uri = Uri.parse("content://calendar/" + calendarTable);
        // Both an IllegalArgumentException and a null cursor lead to the second authority; null is
        // returned when that one fails as well.
        try {
            cur = ((Activity) context).managedQuery(uri, projection, where, null, null);
        } catch (IllegalArgumentException e) {
            Log.d("DEBUG_TAG", "Failed to get provider at ["
                  + uri.toString() + "]");
        }

        if (cur == null) {
            uri = Uri.parse("content://com.android.calendar/" + calendarTable);
            try {
                cur = ((Activity) context).managedQuery(uri, projection, where, null, null);
            } catch (IllegalArgumentException e) {
                Log.d("DEBUG_TAG", "Failed to get provider at ["
                      + uri.toString() + "]");
            }
        }
        return cur;
    }

    /**
     * Probes the same two authorities by querying their calendars table and returns the base URI
     * of the first that yields a cursor, or null when neither does; any exception counts as a
     * failed probe.
     */
    private String getCalendarUriBase() {

        String calendarURL = null;

        Uri calendars = Uri.parse("content://calendar/calendars");

        Cursor managedCursor = null;
        try {
            managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (managedCursor != null) {
            calendarURL = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (managedCursor != null) {
                calendarURL = "content://com.android.calendar/";
            }
        }

        return calendarURL;
    }

    public class MyCalendar {

        int id;
        String name;

        public MyCalendar(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    private ArrayList<MyCalendar> ListAllCalendarDetails() {

        ArrayList<MyCalendar> calendars = new ArrayList<>();

        // Fetch a list of all calendars synced with the device.
        final Cursor managedCursor = getCalendarManagedCursor(null, null, "calendars");

        if (managedCursor != null && managedCursor.moveToFirst()) {

            do {
                // _id is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException here.
                int id = Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex("_id")));
                String name = managedCursor.getString(managedCursor.getColumnIndex("name"));

                // Calendars without a name are skipped, so the list can be shorter than the
                // cursor.
                if (name != null) {
                    calendars.add(new MyCalendar(id, name));
                }

            } while (managedCursor.moveToNext());
        } else {
            // Also reached when the cursor has no rows; the caller then shows the "no calendars"
            // toast.
            Log.d("DEBUG_TAG", "No Calendars");
        }
        return calendars;
    }

    private Uri MakeNewCalendarEntry(int selectedCalendarId, EventInstance eventInstance, Event event) {
        ContentValues event_values = new ContentValues();
        event_values.put("calendar_id", selectedCalendarId);
        event_values.put("title", event.getTitle());

        event_values.put("description", html2text(event.getDescription())); // html tags removed

        event_values.put("eventLocation", event.getLocation());

        long firstDate;
        long lastDate;

        // When the framework version string equals "2", ignoring case, times are taken as
        // milliseconds; otherwise they are seconds and multiplied by 1000, e.g. a start of 3600
        // becomes 3600000 ms, with the L suffix keeping the product in long.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
            firstDate = eventInstance.getStart();
            lastDate = eventInstance.getEnd();
        } else {
            firstDate = eventInstance.getStart() * 1000L;
            lastDate = eventInstance.getEnd() * 1000L;
        }

        if (eventInstance.getAllDay() == 1) {
            // All-day events ignore the end time: they start one day (86400000 ms) after firstDate
            // and end a day later, e.g. firstDate 0 gives dtstart 86400000 and dtend 172800000.
            event_values.put("dtstart", firstDate + 86400000);
            event_values.put("dtend", firstDate + (86400000 * 2));
        } else {
            event_values.put("dtstart", firstDate);
            event_values.put("dtend", lastDate);
        }


        event_values.put("allDay", eventInstance.getAllDay()); // 0 for false, 1
                                                               // for true
        event_values.put("eventStatus", 1); // This information is sufficient
                                            // for most entries tentative (0),
                                            // confirmed (1) or canceled (2):
        event_values.put("hasAlarm", 0); // 0 for false, 1 for true

        // The time zone is fixed, whatever the device setting.
        event_values.put("eventTimezone", "Europe/Budapest");

        Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
        Uri url = context.getContentResolver().insert(eventsUri, event_values);
        Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added), Toast.LENGTH_SHORT).show();
        return url;
    }
    
    /**
     * Jsoup parses the HTML and text() returns its visible text with the tags removed and
     * whitespace collapsed.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

}
