/*
 * Shows a list of Region objects through the stock ArrayAdapter, building one row per item from
 * the given layout resource.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import hu.jalmetra.EContentViewer.Bean.Region;

import java.util.List;

public class RegionAdapter extends ArrayAdapter<Region> {

	public static final String TAg = RegionAdapter.class.getSimpleName();

	public RegionAdapter(Context context, int textViewResourceId, List<Region> objects) {
		super(context, textViewResourceId, objects);
	}

	static class ViewHolder {
	}
}
