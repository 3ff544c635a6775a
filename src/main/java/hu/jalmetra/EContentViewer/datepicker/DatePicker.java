/*
 * Shows a three-column scrolling date picker (year, month, day) inflated from a layout whose three
 * ListViews are fed by YearAdapter, MonthAdapter and DayAdapter. Each adapter pads its list with
 * one blank row at each end, so the row at first visible position + 1 is read as the chosen value.
 * When a list stops scrolling, its listener snaps it to a whole row and writes the new value into
 * a cloned Calendar. It then clamps the day to the month's length and resizes the day list.
 * Callers read the result with getDate and place getLayout into their own view.
 */
package hu.jalmetra.EContentViewer.datepicker;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.R;

import java.util.Calendar;

public class DatePicker {
	
	private Calendar initialCalendar;
	/**
	 * Working copy changed by the scroll listeners; getDate hands out this object itself.
	 */
	private Calendar editedCalendar;
	private RelativeLayout layout;
	private LayoutInflater inflater;
	private ListView lvYear;
	private ListView lvMonth;
	private ListView lvDay;
	private YearAdapter yearAdapter;
	private MonthAdapter monthAdapter;
	private DayAdapter dayAdapter;

	public DatePicker(Context context, Calendar date) {
		this.initialCalendar = date;
		// Cloned so scrolling changes fields of the copy, not of the Calendar the caller passed
		// in.
		this.editedCalendar = (Calendar) date.clone();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the adapters are attached, since it finds the three ListViews.
		init();
		
		yearAdapter = new YearAdapter(context, date.get(Calendar.YEAR));
		monthAdapter = new MonthAdapter(context);
		// The day list starts with as many days as the starting month has, e.g. 30 for April.
		dayAdapter = new DayAdapter(context, date.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		lvYear.setAdapter(yearAdapter);
		lvMonth.setAdapter(monthAdapter);
		lvDay.setAdapter(dayAdapter);
		
		// Positions the lists only after all three adapters are set, since setSelection works on
		// adapter positions.
		setDate(editedCalendar);
		
		lvYear.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Work is done only once the fling or drag has stopped, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Snap step: the visible part of the top row is measured against half the row
					// height. If less than half shows, the list scrolls toward the last visible
					// position, otherwise to the first, so a row lines up at the top. The variable
					// named width holds the row height.
					View tempView = lvYear.getChildAt(0);
			        Rect rect = new Rect(0, 0, tempView.getWidth(), tempView.getHeight());
			        double width = tempView.getHeight() *1.0;
			        lvYear.getChildVisibleRect(tempView, rect, null);
			        if (Math.abs(rect.height()) < (width / 2)) {
			            lvYear.smoothScrollToPosition(lvYear.getLastVisiblePosition());
			        } else if (Math.abs(rect.height()) > (width / 2)) {
			            lvYear.smoothScrollToPosition(lvYear.getFirstVisiblePosition());
			        } else {
			            lvYear.smoothScrollToPosition(lvYear.getFirstVisiblePosition());
			        }
			        
					// A throwaway Calendar from today with its day set to 1 gives the length of
					// the chosen month. Without that reset, today being the 31st and a 30-day
					// month would roll into the next month before the maximum is read.
					int d = editedCalendar.get(Calendar.DAY_OF_MONTH);
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, 1);
					
					// Year and month are both taken from the row below the top one, as the top row
					// is padding or the previous value.
					cal.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(lvYear.getFirstVisiblePosition() + 1)));
                    cal.set(Calendar.MONTH, monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));
					
					int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH); 
					editedCalendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItem(lvYear.getFirstVisiblePosition() + 1)));

					// Clamp: a day of 31 moved into a 30-day month becomes 30.
					if (d > max) {
						editedCalendar.set(Calendar.DAY_OF_MONTH, max);
					}
					// Rebuilds the day list so it only offers days that exist, e.g. 29 rows for
					// February of a leap year.
					dayAdapter.setMax(editedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		lvMonth.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
										
					View tempView = lvMonth.getChildAt(0);
			        Rect rect = new Rect(0, 0, tempView.getWidth(), tempView.getHeight());
			        double width = tempView.getHeight() *1.0;
			        lvMonth.getChildVisibleRect(tempView, rect, null);
			        if (Math.abs(rect.height()) < (width / 2)) {
			            int pos = lvMonth.getLastVisiblePosition();
			            lvMonth.smoothScrollToPosition(pos);
			        } else if (Math.abs(rect.height()) > (width / 2)) {
			            int pos = lvMonth.getFirstVisiblePosition();
			            lvMonth.smoothScrollToPosition(pos);
			        } else {
			            int pos = lvMonth.getFirstVisiblePosition();
			            lvMonth.smoothScrollToPosition(pos);
			        }
					
					// Same steps as the year listener, except the year comes from the working copy
					// and only the month is written back. Example: from March 31, picking February
					// of a non-leap year gives max 28, so the day becomes 28 and the day list
					// shrinks to 28 entries plus two blanks.
					int d = editedCalendar.get(Calendar.DAY_OF_MONTH);
					
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, 1);
					
					cal.set(Calendar.YEAR, editedCalendar.get(Calendar.YEAR));
                    cal.set(Calendar.MONTH, monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));
					
					int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH); 
					editedCalendar.set(Calendar.MONTH, monthAdapter.getItem(lvMonth.getFirstVisiblePosition() + 1));

					if (d > max) {
						editedCalendar.set(Calendar.DAY_OF_MONTH, max);
					}
					dayAdapter.setMax(editedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		lvDay.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
										
					
					View tempView = lvDay.getChildAt(0);
			        Rect rect = new Rect(0, 0, tempView.getWidth(), tempView.getHeight());
			        double width = tempView.getHeight() *1.0;
			        lvDay.getChildVisibleRect(tempView, rect, null);
			        if (Math.abs(rect.height()) < (width / 2)) {
			            lvDay.smoothScrollToPosition(lvDay.getLastVisiblePosition());
			        } else if (Math.abs(rect.height()) > (width / 2)) {
			            lvDay.smoothScrollToPosition(lvDay.getFirstVisiblePosition());
			        } else {
			            lvDay.smoothScrollToPosition(lvDay.getFirstVisiblePosition());
			        }
					
			        // The day string in the row under the top one is parsed and stored; the day
			        // count was already bounded by the year and month listeners through setMax.
			        editedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayAdapter.getItem(lvDay.getFirstVisiblePosition() + 1)));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Inflated with no parent; the host view attaches it, as DatePickerDialog does.
	 */
	private void init() {
		layout = (RelativeLayout)inflater.inflate(R.layout.layout_datepicker, null);
		lvYear = (ListView)layout.findViewById(R.id.lv_year);
		lvMonth = (ListView)layout.findViewById(R.id.lv_month);
		lvDay = (ListView)layout.findViewById(R.id.lv_day);	
		
		lvYear.setVerticalScrollBarEnabled(false);
		lvMonth.setVerticalScrollBarEnabled(false);
		lvDay.setVerticalScrollBarEnabled(false);
	}		
	
	public View getLayout() {
		return layout;
	}
	
	/**
	 * Places each column so the chosen value sits in the second visible row. For month m
	 * (0-based), selecting position m puts row m+1, which holds month m, second; day d selects
	 * position d-1 the same way. The year list is positioned from the year adapter's start index,
	 * fixed when that adapter was built.
	 */
	public void setDate(Calendar cal) {
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH) - 1;
		lvYear.setSelection(yearAdapter.getStartIndex());
		lvMonth.setSelection(m);
		lvDay.setSelection(d);
	}
	
	public Calendar getDate() {
		return editedCalendar;
	}

	/**
	 * Points the working copy back at the Calendar given to the constructor, so a later getDate
	 * returns that object.
	 */
	public void reset() {
		editedCalendar = initialCalendar;
	}
}
