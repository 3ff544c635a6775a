/*
 * Dialog shown when the connection check fails, offering retry, settings and exit. Again dismisses
 * and then calls onAgain. Settings calls onSettings and leaves the dialog open. Exit only
 * dismisses, with no callback. The title and message can be replaced with string resources after
 * construction.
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

public abstract class NetCheckDialog3 extends Dialog {

    private TextView tvMessage;
    private TextView tvTitle;

    private Button btAgain;
    private Button btConnectionSettings;
    private Button btExit;

    public NetCheckDialog3(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setContentView(R.layout.dialog_netcheck3);
        // Not cancelable, so one of the three buttons has to be used.
        setCancelable(false);

        initUI();
    }

    private void initUI() {
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        btAgain = (Button) findViewById(R.id.bt_again);
        btConnectionSettings = (Button) findViewById(R.id.bt_settings);
        btExit = (Button) findViewById(R.id.bt_exit);

        btAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAgain();
            }
        });

        btConnectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: the dialog stays up for a later retry.
                onSettings();
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike exit in the other net-check dialogs, this one closes without notifying
                // the subclass.
                dismiss();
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

    public abstract void onAgain();
    public abstract void onSettings();
}
