/*
 * Shows every item list as a check box, ticked when that list holds one item given as a pair of
 * integers. Each tap adds the item to that list or removes it, then writes the whole lists
 * collection through Prefs.saveLists. The lists are edited in place, so the caller's list objects
 * change as well.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;

import java.util.List;

/**
 * One check box per item list, checked when the list holds the item; toggling adds or removes the
 * item and saves the lists.
 */
public class ItemListCheckAdapter extends RecyclerView.Adapter<ItemListCheckAdapter.ViewHolder> {

	private Context context;
	private List<ItemList> lists;
	/**
	 * The item whose membership each row shows; lists compare it through containsPair.
	 */
	private Pair<Integer, Integer> item;

	public ItemListCheckAdapter(Context context, List<ItemList> lists, Pair<Integer, Integer> item) {
		this.context = context;
		this.lists = lists;
		this.item = item;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_item_list_check, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ItemList list = lists.get(position);
		holder.cbList.setText(list.getName());
		holder.cbList.setChecked(list.containsPair(item));
		// A click listener rather than a checked-change listener, so the setChecked call during
		// binding never triggers a save; when onClick runs, the box already shows its new state.
		holder.cbList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					// The check keeps a list from holding the same pair twice.
					if (!list.containsPair(item)) {
						list.addItem(item);
					}
				} else {
					list.removeItem(item);
				}
				// Every list is saved after each toggle, not only the one that changed.
				Prefs.saveLists(context, lists);
			}
		});
	}

	@Override
	public int getItemCount() {
		return lists == null ? 0 : lists.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		CheckBox cbList;

		ViewHolder(View v) {
			super(v);
			cbList = (CheckBox) v.findViewById(R.id.cb_list);
		}
	}
}
