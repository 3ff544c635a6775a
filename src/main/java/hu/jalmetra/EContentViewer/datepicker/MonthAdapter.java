/*
 * Supplies the month column as Calendar month indices 0 to n-1, n being the length of the months
 * string array, with -1 at each end as padding. DatePicker passes getItem's index straight to
 * Calendar.MONTH, so entry i of the array is the name shown for Calendar month i. getView turns -1
 * into a blank row.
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

public class MonthAdapter extends BaseAdapter {

	private ArrayList<Integer> months;
	private LayoutInflater inflater;
	private String[] monthNames;

	public MonthAdapter(Context context) {
		months = new ArrayList<Integer>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For twelve names the list holds 14 items: -1, 0 to 11, -1.
		monthNames = context.getResources().getStringArray(R.array.months);
		for (int i = 0; i < monthNames.length; i++) {
			months.add(i);
		}
		months.add(0, -1);
		months.add(-1);
	}
	
	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Integer getItem(int position) {
		return months.get(position);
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
		((TextView)convertView.findViewById(R.id.tv_value)).setText(getItem(position) == -1 ? "" : monthNames[getItem(position)]);
		return convertView;
	}

}
