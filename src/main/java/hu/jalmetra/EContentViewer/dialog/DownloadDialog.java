/*
 * Non-cancelable progress dialog that wraps a ProgressBar with a title, a message, a percentage
 * label and a second numeric counter. Callers set the maximum and then push progress through
 * setProgress or incrementProgressBy. Only setProgress refreshes the percentage label.
 * setProgress2 drives the counter on its own.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class DownloadDialog extends Dialog {

    private ProgressBar pb;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvProgress;
    private TextView tvProgress2;
    private Context context;

    /**
     * Last value passed to setProgress2, kept even when negative, so getProgress2 returns it.
     */
    private int progress2;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        }
        // The back key and outside touches cannot close it; the caller must dismiss it.
        setCancelable(false);
        initUI();
    }

    private void initUI() {
        pb = (ProgressBar) findViewById(R.id.pb);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvProgress2 = (TextView) findViewById(R.id.tv_progress2);
    }

    /**
     * Call this before setProgress, because the percentage is computed against this maximum.
     */
    public void setMax(int max) {
        pb.setMax(max);
    }

    public int getMax() {
        if (pb != null) {
            return pb.getMax();
        } else {
            return 0;
        }
    }

    public void setProgress(int progress) {
        if (pb != null) {
            pb.setProgress(progress);
            // Reads the progress back from the bar, which clamps it to 0..max. For max 200 and
            // progress 50: 50/200 = 0.25, times 100 = 25.0, shown as "25%". The int cast
            // truncates, so 99.9 shows as 99%.
            float percentage = ((float) pb.getProgress() / pb.getMax()) * 100;
            int percentageInt = (int) percentage;
            tvProgress.setText(percentageInt + "%");
        }
    }

    public int getProgress() {
        if (pb != null) {
            return pb.getProgress();
        } else {
            return 0;
        }
    }

    public void setProgress2(int progress2) {
        this.progress2 = progress2;
        // Negative values clear the counter text: -1 blanks it, while 7 shows "7".
        if (progress2 >= 0) {
            tvProgress2.setText(Integer.toString(progress2));
        } else {
            tvProgress2.setText("");
        }
    }

    public int getProgress2() {
        return progress2;
    }

    public void setIndeterminate(boolean indeterminate) {
        if (pb != null) {
            pb.setIndeterminate(indeterminate);
            // Only hides the percentage label; passing false later does not show it again.
            if (indeterminate) {
                if (tvProgress != null) {
                    tvProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setDialogTitle(String title) {
        // A null or empty title hides the header view.
        if (Toolkit.isNullOrEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public void setMessage(String string) {
        tvMessage.setText(string);
    }

    public void incrementProgressBy(int value) {
        if (pb != null) {
            // Does not refresh the percentage label; call setProgress for that.
            pb.incrementProgressBy(value);
        }
    }

    /**
     * Sets the fill of the percentage label's background, which must be a GradientDrawable or the
     * cast throws ClassCastException.
     */
    public void setProgressTextColor(int color) {
        ((GradientDrawable) tvProgress.getBackground()).setColor(color);
    }

    public void setHeaderBackground(int color) {
        tvTitle.setBackgroundColor(color);
    }

    public void setProgressCounterBackground(Drawable drawable) {
        tvProgress.setBackgroundDrawable(drawable);
    }

    public DownloadDialog setSize(int size) {
        // Uses the current message text as the format pattern, so setMessage must first supply a
        // pattern with one integer placeholder. A second call formats text that is already
        // formatted.
        String s = String.format(tvMessage.getText().toString(), size);
        tvMessage.setText(s);
        return this;
    }
}
