/*
 * Warns before a download over mobile data and offers three buttons. Exit dismisses and then calls
 * onExit. Download dismisses and then calls onDownload. Settings only calls onSettings and leaves
 * the dialog open. setSize fills the size into the message text, which acts as a format string.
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

public abstract class MobileDataWarningDialog extends Dialog {

    private TextView tvMessage;
    private TextView tvTitle;

    public MobileDataWarningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Not cancelable, so back or outside taps cannot skip the choice.
        setContentView(R.layout.dialog_netcheck2);
        setCancelable(false);

        initUI();
    }

    private void initUI() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        Button button1 = (Button) findViewById(R.id.bt_exit);
        Button button2 = (Button) findViewById(R.id.bt_settings);
        Button button3 = (Button) findViewById(R.id.bt_download);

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
                // No dismiss here: the dialog stays open while the settings are handled.
                onSettings();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDownload();
            }
        });
    }

    /**
     * Uses the current message text as a format pattern with the default locale; for example a
     * pattern of "%.1f MB" and 12.34 gives "12.3 MB". A second call finds no placeholder and
     * leaves the text as it is, so any setDialogMessage call must come first. Returns this so
     * calls can be chained.
     */
    public MobileDataWarningDialog setSize(float sizeMb) {
        String text = String.format(tvMessage.getText().toString(), sizeMb);
        tvMessage.setText(text);
        return this;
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
    public abstract void onDownload();
}
