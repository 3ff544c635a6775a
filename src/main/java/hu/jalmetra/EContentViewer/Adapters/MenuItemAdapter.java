/*
 * Inflates the row layout given to the constructor for each menu item, sets its title and resolves
 * the item's icon id string to a drawable by name at bind time. Rows are reused through
 * convertView.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.R;

import java.util.List;

/**
 * Side menu rows: the item's title, and its icon when the icon id names a drawable of the app.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

	private int resource;

	public MenuItemAdapter(Context context, int resource, List<MenuItem> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		MenuItem item = getItem(position);
		((TextView) v.findViewById(R.id.tv_title)).setText(item.getTitle());

		ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
		// A null icon id maps to 0 directly; otherwise getIdentifier looks up a drawable of that
		// name in the app package and returns 0 when none exists.
		int iconRes = item.getIconId() == null ? 0 : getContext().getResources().getIdentifier(item.getIconId(), "drawable", getContext().getPackageName());
		// The icon is hidden when nothing matches, so a reused row never keeps the previous item's
		// icon.
		if (iconRes != 0) {
			ivIcon.setImageResource(iconRes);
			ivIcon.setVisibility(View.VISIBLE);
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		return v;
	}
}
