/*
 * Supplies the year column: 100 years as strings from the current year upward, with an empty
 * string at each end, 102 rows in all. It also keeps the distance from the current year to the
 * year it was built with. DatePicker uses that distance as the list selection so the year lands in
 * the second visible row.
 */
package hu.jalmetra.EContentViewer.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;

import java.util.ArrayList;
import java.util.Calendar;

public class YearAdapter extends BaseAdapter {

	private ArrayList<String> years;
	private LayoutInflater inflater;
	private int offset;

	public YearAdapter(Context context, int year) {
		years = new ArrayList<String>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int actualYear = Calendar.getInstance().get(Calendar.YEAR);
		// Example: built with a year three after the current one, offset is 3; selecting position
		// 3 puts index 4, the current year + 3, in the second row.
		offset = year - actualYear;
		// Only the current year and the 99 after it are offered.
		for (int i = 0; i < 100; i++) {
			years.add((actualYear + i) + "");
		}
		years.add(0, "");
		years.add("");
	}
	
	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public String getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_date, null);
		}
		((TextView)convertView.findViewById(R.id.tv_value)).setText(getItem(position));
		return convertView;
	}
	
	/**
	 * Fixed at construction; it does not follow scrolling.
	 */
	public int getStartIndex() {
		return offset;
	}

}
