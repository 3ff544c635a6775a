/*
 * Binds a list of game items to RecyclerView rows showing a one-based order number, the item's
 * name and a completion check box, and passes row taps to one optional listener. The adapter keeps
 * the caller's list by reference, so changes made through getItems appear after the caller
 * notifies the adapter.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.R;

import java.util.List;

/**
 * Rows of a game level's items: order, name and whether the item is completed. A tap reports the
 * item to the listener.
 */
public class GameStateAdapter extends RecyclerView.Adapter<GameStateAdapter.ViewHolder> {

	/**
	 * Receives the bound item itself rather than its position, so the receiver does not need to
	 * look it up in the list.
	 */
	public interface OnGameStateListener {
		void onGameStateSelected(GameItem item);
	}

	private Context context;
	private List<GameItem> items;
	private OnGameStateListener listener;

	public GameStateAdapter(Context context, List<GameItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<GameItem> getItems() {
		return items;
	}

	public void setOnGameStateListener(OnGameStateListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_game_state, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final GameItem item = items.get(position);
		// The number comes from the row position plus one, so the first row shows 1; it follows
		// list order, not any field of the item.
		holder.tvOrder.setText(String.valueOf(position + 1));
		holder.tvName.setText(item.getName());
		// The box only mirrors isCompleted; no change listener is set on it here, so ticking it
		// does not update the item.
		holder.cbCompleted.setChecked(item.isCompleted());
		// Each bind sets a new listener that holds this row's item; the null check lets the
		// adapter run with no listener set.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGameStateSelected(item);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty instead of throwing.
		return items == null ? 0 : items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvOrder;
		TextView tvName;
		CheckBox cbCompleted;

		ViewHolder(View v) {
			super(v);
			tvOrder = (TextView) v.findViewById(R.id.tv_order);
			tvName = (TextView) v.findViewById(R.id.tv_name);
			cbCompleted = (CheckBox) v.findViewById(R.id.cb_completed);
		}
	}
}
