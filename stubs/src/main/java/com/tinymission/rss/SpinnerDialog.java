// A small replacement of the outside library com.tinymission.rss (not served by any registry),
// written for this project: a modal, indeterminate busy spinner.
package com.tinymission.rss;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class SpinnerDialog extends Dialog {

	public SpinnerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		setContentView(bar);
	}
}
