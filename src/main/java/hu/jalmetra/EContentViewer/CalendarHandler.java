package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.db.Bean.MyEvent;

import java.util.ArrayList;
import java.util.TimeZone;

import org.jsoup.Jsoup;

public class CalendarHandler {

	Context context;
	/**
	 * Id of the calendar last picked in the dialog; it starts at 0 and is kept on this instance so
	 * the next dialog preselects it.
	 */
	int selectedCalendarId;

	/**
	 * One calendar row: its provider _id and its display name, used to label and identify the
	 * radio buttons.
	 */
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
	
	public CalendarHandler(Context ctx) {
		context = ctx;
	}
	
	@SuppressWarnings("deprecation")
	public void insertIntoCalendar(final MyEvent event) {

		// An empty list means the provider returned no cursor, no rows, or only rows with a null
		// name.
		final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();

		if (calendars.isEmpty())
			Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
		else {
			
			// Preselects the previously chosen calendar; if its id is absent, the first entry
			// stays selected. For ids [3, 5] and selectedCalendarId 5, the index becomes 1.
			int currentSelectedIndex = 0;
			for (int i = 0; i < calendars.size(); i++) {
				if (selectedCalendarId == calendars.get(i).getId())
					currentSelectedIndex = i;
			}

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);

			TextView lblTitle = (TextView) dialog
					.findViewById(R.id.title_lbl);
			lblTitle.setText(context.getResources().getString(
					R.string.msg_selectacalendar));

			RadioGroup rg = (RadioGroup) dialog
					.findViewById(R.id.radio_group);

			final Button btnOk = (Button) dialog
					.findViewById(R.id.ok_btn);
			btnOk.setText(context.getResources().getString(
					R.string.btn_ok));

			// Adds one radio button per calendar in list order, so child index i matches
			// calendars.get(i); each click stores that calendar's id.
			for (int i = 0; i < calendars.size(); i++) {
				final int rb_index = i;
				RadioButton radButton = new RadioButton(context);
				radButton.setText(calendars.get(i).getName());
				radButton.setTextColor(Color.BLACK);
				radButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedCalendarId = calendars.get(rb_index).getId();
					}
				});

				rg.addView(radButton);
			}

			((RadioButton) rg.getChildAt(currentSelectedIndex)).setChecked(true);
			// Syncs the field with the preselected button, so pressing OK without touching the
			// radios uses that calendar.
			selectedCalendarId = calendars.get(currentSelectedIndex).getId();

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Writes the event, then closes the dialog; the chosen id stays in the field
					// for the next call.
					MakeNewCalendarEntry(context, selectedCalendarId, event);
					dialog.dismiss();
				}
			});

			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}
	
	/**
	 * Delegates to the calendar app. Begin and end times, the all-day flag, the title and the
	 * location go in as extras, and a toast is shown if no activity can take the intent.
	 */
	public static void insertWithIntent (Context ctx, MyEvent event) {
		Uri.parse(getCalendarUriBase(ctx) + "events");
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getFrom());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getTo());
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.getAllDay() == 1);
		intent.putExtra(Events.TITLE, event.getName());
		intent.putExtra(Events.EVENT_LOCATION, event.getAddress());
		
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads _id and name from each calendar row. _id is read as a string and parsed to int, and
	 * rows whose name is null are skipped.
	 */
	private ArrayList<MyCalendar> ListAllCalendarDetails() {
		ArrayList<MyCalendar> result = new ArrayList<MyCalendar>();

		Cursor curCalendarKey = getCalendarManagedCursor(null, null, "calendars");
		if (curCalendarKey != null && curCalendarKey.moveToFirst()) {

			do {
				int calendarID = Integer.parseInt(curCalendarKey
						.getString(curCalendarKey.getColumnIndex("_id")));

				String calendarName = curCalendarKey.getString(curCalendarKey
						.getColumnIndex("name"));
				if (calendarName != null)
					result.add(new MyCalendar(calendarID, calendarName));
			} while (curCalendarKey.moveToNext());
		} else {
			Log.d("DEBUG_TAG", "No Calendars");
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private Cursor getCalendarManagedCursor(String[] projection, String selection,
			String uri) {
		// Tries the legacy authority first. A null cursor or an IllegalArgumentException falls
		// through to the com.android.calendar authority, and null is returned if both fail.
		Uri calendars = Uri.parse("content://calendar/" + uri);

		Cursor managedCursor = null;
		try {
			managedCursor = ((Activity) context).managedQuery(calendars,
					projection, selection, null, null);

		} catch (IllegalArgumentException e) {
			Log.d("DEBUG_TAG", "Failed to get provider at ["
					+ calendars.toString() + "]");
		}
		if (managedCursor == null) {
			calendars = Uri.parse("content://com.android.calendar/" + uri);
			try {
				managedCursor = ((Activity) context).managedQuery(calendars,
						projection, selection, null, null);

			} catch (IllegalArgumentException e) {
				Log.d("DEBUG_TAG", "Failed to get provider at ["
						+ calendars.toString() + "]");
			}
		}
		return managedCursor;
	}

	/**
	 * Inserts the event straight into calendarID through the content resolver, using the device's
	 * default time zone and HAS_ALARM set to 1. It then shows a success toast and returns the URI
	 * the resolver reports.
	 */
	private Uri MakeNewCalendarEntry(Context context, int calendarID,
			MyEvent event) {
		ContentValues values = new ContentValues();

		values.put(Events.CALENDAR_ID, calendarID);

		values.put(Events.TITLE, event.getName());
		values.put(Events.EVENT_LOCATION, event.getAddress());
		values.put(Events.DTSTART, event.getFrom());
		values.put(Events.DTEND, event.getTo());
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(Events.HAS_ALARM, 1);

		// getAllDay() is an int flag; only the value 1 counts as all-day.
		values.put(Events.ALL_DAY, event.getAllDay() == 1);

		Uri uri = Uri.parse(getCalendarUriBase(context) + "events");

		Uri result = context.getContentResolver().insert(uri, values);
		Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added),
				Toast.LENGTH_SHORT).show();
		
		return result;

	}

	/**
	 * Return the current calendar URI string for the platform (the "base" URI
	 * for all operations). This is also used to determine if there is
	 * a supported calendar app.
	 * 
	 * @return The URI string, or null if there is no supported calendar app.
	 */
	@SuppressWarnings("deprecation")
	public static String getCalendarUriBase(Context ctx) {

		Uri calendarURI = null;

		String calendarUriBase = null;

		Cursor managedCursor = null;
		try {
			calendarURI = Uri.parse("content://calendar/calendars");
			managedCursor = ((Activity) ctx).managedQuery(calendarURI,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			try {
				calendarURI = Uri.parse("content://com.android.calendar/calendars");
				managedCursor = ((Activity) ctx).managedQuery(
						calendarURI, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}

		return calendarUriBase;
	}
	
	/**
	 * Strips markup with Jsoup and returns only the text content.
	 */
	public static String html2text(String html) {
	    return Jsoup.parse(html).text();
	}
}
