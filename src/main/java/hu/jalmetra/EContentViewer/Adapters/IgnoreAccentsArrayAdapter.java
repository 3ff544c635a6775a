/*
 * Keeps two lists: allItems, a fixed copy of the source array, and the ArrayAdapter's shown list,
 * which the filter clears and refills from allItems on each query. Both the query and each item
 * are normalized before comparison, and contains is used, so the query may match anywhere in the
 * item, not only at its start.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * String adapter for an AutoCompleteTextView whose filter ignores case and accents, so "szekesf"
 * finds "Székesfehérvár".
 */
public class IgnoreAccentsArrayAdapter extends ArrayAdapter<String> {

	private final List<String> allItems;
	private Filter filter;

	public IgnoreAccentsArrayAdapter(Context context, int resource, String[] objects) {
		// A modifiable list, because the filter clears and refills it.
		super(context, resource, new ArrayList<String>(Arrays.asList(objects)));
		allItems = new ArrayList<String>(Arrays.asList(objects));
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, \p{M} removes those
	 * marks, then the text is lower-cased, so "É" becomes "e".
	 */
	private static String normalize(CharSequence s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.getDefault());
	}

	@Override
	public Filter getFilter() {
		// The filter is built on first request and reused afterwards.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> found = new ArrayList<String>();
					// A null or empty query shows every item.
					if (constraint == null || constraint.length() == 0) {
						found.addAll(allItems);
					} else {
						String prefix = normalize(constraint);
						for (String item : allItems) {
							if (normalize(item).contains(prefix)) {
								found.add(item);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Stops clear and addAll from each notifying on their own, so the view gets a
					// single notifyDataSetChanged after the list is refilled.
					setNotifyOnChange(false);
					clear();
					addAll((List<String>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
