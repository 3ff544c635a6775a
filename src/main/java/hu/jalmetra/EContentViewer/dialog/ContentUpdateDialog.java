/*
 * Abstract, non-cancelable dialog that offers to update content now or later. Its header and
 * button labels come from ApplicationContext language resources. setSize fills the main message
 * from a format string, and setUpdateMessage shows or hides an extra note. Each button dismisses
 * the dialog and then calls its subclass hook.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public abstract class ContentUpdateDialog extends Dialog {

	private Button btUpdate;
	private Button btLater;
	private TextView tvMessage;
	private TextView tvUpdateMessage;
	private TextView tvHeader;

	public ContentUpdateDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if (window!=null) {
			// A transparent window background lets only the layout's own shape show.
			window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setContentView(R.layout.dialog_content_update);
		// The back key and outside touches do not close it; only the two buttons do.
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btUpdate = (Button) findViewById(R.id.bt_update);
		btLater = (Button) findViewById(R.id.bt_later);
		tvUpdateMessage = (TextView) findViewById(R.id.tv_update_message);
		tvHeader = findViewById(R.id.tv_header);
		if (tvHeader != null) {
			tvHeader.setText(ApplicationContext.getLangResource("title_dialog_content_update"));
		}

		if (btLater != null) {
			btLater.setText(ApplicationContext.getLangResource("update_later"));
		}

		if (btUpdate != null) {
			btUpdate.setText(ApplicationContext.getLangResource("update_now"));
		}

		btUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first and then runs the hook, so the dialog is already closing when
				// onUpdate runs.
				dismiss();
				onUpdate();
			}
		});
		btLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onLater();
			}
		});
	}

	public ContentUpdateDialog setSize(float size) {
		// The language resource is a format pattern that takes the float size. For example, a
		// pattern with one %.1f and size 2.5f gives text containing 2.5. Returns this so calls can
		// be chained.
		String text = String.format(ApplicationContext.getLangResource("update_found"), size);
		tvMessage.setText(text);
		return this;
	}

	public void setUpdateMessage(String message) {
		// A null or empty message hides the note.
		if (!Toolkit.isNullOrEmpty(message)) {
			tvUpdateMessage.setVisibility(View.VISIBLE);
			tvUpdateMessage.setText(message);
		} else {
			tvUpdateMessage.setVisibility(View.GONE);
		}
	}

	public void setButtonsColor(int color) {
		if (btLater != null) {
			btLater.setBackgroundColor(color);
		}

		if (btUpdate != null) {
			btUpdate.setBackgroundColor(color);
		}
	}

	public abstract void onUpdate();

	public abstract void onLater();

	public void setHeaderColor(int color) {
		if (tvHeader != null) {
			// Sets the localized header text again before applying the color.
			tvHeader.setText(ApplicationContext.getLangResource("title_dialog_content_update"));
			tvHeader.setBackgroundColor(color);
		}
	}
}
