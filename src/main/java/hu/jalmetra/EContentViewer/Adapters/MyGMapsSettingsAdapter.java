/*
 * Lists GPS categories as rows with an icon, a name and a check box, and keeps its own list of
 * checked category ids, copied from the selection given to the constructor. Each check change
 * updates that list first and then calls an optional outer listener. getCheckedCategories returns
 * a copy, so callers cannot change the adapter's state through it. The icon path is looked up in
 * iconPaths by category id, with the category's own icon path as a fallback.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Map layer check list: one row per GPS category with its icon and name. The checked ids start
 * from the given selection and are read back with getCheckedCategories.
 */
public class MyGMapsSettingsAdapter extends BaseAdapter {

	private Context context;
	private Hashtable<Integer, String> iconPaths;
	private ArrayList<GpsCategories> categories;
	private CompoundButton.OnCheckedChangeListener listener;
	/**
	 * Holds category ids; the check listener never adds an id that is already present.
	 */
	private ArrayList<Integer> checked;

	public MyGMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
								  CompoundButton.OnCheckedChangeListener listener, ArrayList<Integer> selected) {
		this.context = context;
		this.iconPaths = iconPaths;
		this.categories = categories;
		this.listener = listener;
		// A null selection starts with nothing checked, and copying keeps the caller's list
		// untouched by later ticks.
		this.checked = selected == null ? new ArrayList<Integer>() : new ArrayList<Integer>(selected);
	}

	public ArrayList<Integer> getCheckedCategories() {
		return new ArrayList<Integer>(checked);
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The category id, not the position, is used as the row id.
		return categories.get(position).getGpsCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.row_map_category, parent, false);
		}
		GpsCategories category = categories.get(position);
		final Integer id = category.getGpsCategoryId();

		ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_category_icon);
		String path = iconPaths == null ? null : iconPaths.get(id);
		// Falls back to the category's own path when the table is null or has no entry for this
		// id.
		if (path == null) {
			path = category.getIconPath();
		}
		// The icon is decoded from its file on every bind; a null path shows no icon.
		ivIcon.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
		((TextView) v.findViewById(R.id.tv_category_name)).setText(category.getName());

		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_category);
		// Removes the old listener before setChecked, so restoring state on a reused row does not
		// fire the listener of the row it last showed and change a different id.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(checked.contains(id));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!checked.contains(id)) {
						checked.add(id);
					}
				} else {
					// id is an Integer, so remove(Object) is called and the id is removed by
					// value; an int here would remove by index instead.
					checked.remove(id);
				}
				// The outer listener receives the button and its new state but not the category
				// id.
				if (listener != null) {
					listener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
		return v;
	}
}
