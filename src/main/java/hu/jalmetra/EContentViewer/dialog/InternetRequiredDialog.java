/*
 * Non-cancelable notice with an exit button and a settings button, sized to its content on a
 * transparent window. Exit dismisses and then calls onExit. Settings only calls onSettings and
 * leaves the dialog open, so the subclass decides whether to close it. The title and message can
 * be replaced with string resources after construction.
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

import hu.jalmetra.EContentViewer.R;

public abstract class InternetRequiredDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvMessage;

    public InternetRequiredDialog(Context context) {
        super(context);
        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setContentView(R.layout.dialog_netcheck1);
        // Back and outside taps do not close it; only the exit button or the subclass can.
        setCancelable(false);

        initUI();
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        Button button1 = (Button) findViewById(R.id.bt_exit);
        Button button2 = (Button) findViewById(R.id.bt_settings);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onExit();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: the dialog stays up while the settings are handled.
                onSettings();
            }
        });
    }

    /**
     * Returns without doing anything if the layout has no title view.
     */
    public void setDialogTitle(int resId) {
        if (tvTitle == null) return;
        tvTitle.setText(resId);
    }

    public void setDialogMessage(int resId) {
        if (tvMessage == null) return;
        tvMessage.setText(resId);
    }

    public abstract void onExit();
    public abstract void onSettings();
}
