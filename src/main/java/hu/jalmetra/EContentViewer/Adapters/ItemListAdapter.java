/*
 * Binds the user's item lists to rows showing each list's name and its number of entries, and
 * reports a row tap to an optional listener with both the list and its position. The lists are
 * held by reference, so additions made through getLists appear once the caller notifies the
 * adapter.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.R;

import java.util.List;

/**
 * The user's item lists, each with its name and number of entries. getLists returns the adapter's
 * own list, so the caller may add to it and save it back.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

	/**
	 * Generic callback that receives the selected object and the position it had when its row was
	 * bound.
	 */
	public interface OnItemSelectListener<T> {
		void onItemSelected(T item, int position);
	}

	private Context context;
	private List<ItemList> lists;
	private OnItemSelectListener<ItemList> listener;

	public ItemListAdapter(Context context, List<ItemList> lists) {
		this.context = context;
		this.lists = lists;
	}

	public List<ItemList> getLists() {
		return lists;
	}

	public void setOnItemSelectListener(OnItemSelectListener<ItemList> listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_item_list, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ItemList list = lists.get(position);
		// Copied into a final variable so the click listener can hold it; it is the position at
		// bind time and can be stale if the list changes without a rebind.
		final int pos = position;
		holder.tvName.setText(list.getName());
		// A list whose items field is null shows 0 rather than throwing.
		holder.tvCount.setText(String.valueOf(list.getItems() == null ? 0 : list.getItems().size()));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemSelected(list, pos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return lists == null ? 0 : lists.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvName;
		TextView tvCount;

		ViewHolder(View v) {
			super(v);
			tvName = (TextView) v.findViewById(R.id.tv_name);
			tvCount = (TextView) v.findViewById(R.id.tv_count);
		}
	}
}
