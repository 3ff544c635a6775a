/*
 * Non-cancelable dialog that lists the saved lists from Prefs in a RecyclerView through a check
 * adapter, which also receives the caller's pair. OK dismisses and then calls onReady. The
 * callback carries no data.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Adapters.ItemListCheckAdapter;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;

public abstract class ListsDialog extends Dialog {

    /**
     * Passed unchanged to the adapter, which defines what the two integers mean.
     */
    private Pair<Integer, Integer> pair;

    public ListsDialog(Context context, Pair<Integer, Integer> pair) {
        super(context);

        this.pair = pair;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Fixed 400 pixel width; the height follows the content.
            window.setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            window.getAttributes().windowAnimations = R.style.dialog_animation;
        }
        setContentView(R.layout.dialog_itemlists);
        setCancelable(false);

        init();
    }

    private void init() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_lists);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // The lists are read from Prefs once, when the dialog is built; later changes are not
        // shown.
        ItemListCheckAdapter adapter = new ItemListCheckAdapter(getContext(), Prefs.getLists(getContext()), pair);
        rv.setAdapter(adapter);

        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the subclass.
                dismiss();
                onReady();
            }
        });
    }

    public abstract void onReady();
}
