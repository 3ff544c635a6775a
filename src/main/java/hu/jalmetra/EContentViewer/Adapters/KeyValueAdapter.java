/*
 * Backs a spinner with a Hashtable that maps keys to labels: the constructor copies the keys into
 * a list and sorts it once, and every position indexes that list. getItem returns the label for
 * display and getValue the key for the caller; keys added to the table later are not picked up.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Spinner adapter over key/label pairs: the label is shown, getValue returns the key. Keys are
 * sorted so the order does not depend on the Hashtable.
 */
public class KeyValueAdapter extends BaseAdapter {

	private Context context;
	private Hashtable<String, String> data;
	private List<String> keys;

	public KeyValueAdapter(Context context, Hashtable<String, String> data) {
		this.context = context;
		this.data = data;
		this.keys = new ArrayList<String>(data.keySet());
		// Sorting uses natural String order, so the keys "10" and "2" are ordered "10" before "2".
		Collections.sort(keys);
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(keys.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id because the keys are strings.
		return position;
	}

	public String getValue(int position) {
		return keys.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Reuses convertView when one is given; both the closed and the drop-down view write the label
	 * into the platform layout's text1.
	 */
	private View bind(int position, View convertView, ViewGroup parent, int resource) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		((TextView) v.findViewById(android.R.id.text1)).setText((String) getItem(position));
		return v;
	}
}
