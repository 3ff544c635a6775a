/*
 * Supplies the day column as strings "1" up to the month's length, with an empty string at each
 * end, so a 31-day month gives 33 rows. setMax rebuilds the list when year or month change and
 * tells the ListView to redraw. Each row reuses row_date and shows the string.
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

public class DayAdapter extends BaseAdapter {

	private ArrayList<String> days;
	private LayoutInflater inflater;

	public DayAdapter(Context context, int max) {
		days = new ArrayList<String>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 1; i <= max; i++) {
			days.add(i+"");
		}
		// The blank rows at both ends let the first and last day sit in the second visible row,
		// where DatePicker reads the value.
		days.add(0, "");
		days.add("");
	}
	
	public void setMax(int max) {
		days.clear();
		for (int i = 1; i <= max; i++) {
			days.add(i+"");
		}
		days.add(0, "");
		days.add("");
		// Without this the ListView would keep showing the old row count.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public String getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row returns 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles a row view when the ListView offers one, inflating row_date only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_date, null);
		}
		((TextView)convertView.findViewById(R.id.tv_value)).setText(getItem(position));
		return convertView;
	}

}
