/*
 * Keeps the location attempt but shows both user dialogs as BaseDialog and reports a No answer
 * through callbacks. Declining to open settings runs gpsDisabledRunnable, and declining a retry
 * runs cancelRunnable; either may be null and is then skipped. A retry builds a new instance with
 * the same three callbacks, so they stay attached across attempts.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.Context;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

public class MyMyLocation extends MyLocation {

    private Runnable cancelRunnable;
    private Runnable gpsDisabledRunnable;

    /**
     * The superclass constructor starts tracking and may show a dialog before the two fields are
     * set. The dialog buttons read the fields only when clicked, which is after this constructor
     * has returned.
     */
    public MyMyLocation(Context context, Runnable runnable, Runnable cancelRunnable, Runnable gpsDisabledRunnable) {
        super(context, runnable);
        this.cancelRunnable = cancelRunnable;
        this.gpsDisabledRunnable = gpsDisabledRunnable;
    }

    @Override
    public void createGpsDisabledAlert() {
        final String yes = context.getResources().getString(R.string.btn_yes);
        final String no = context.getResources().getString(R.string.btn_no);
        BaseDialog dialog = new BaseDialog(context, "", yes, no) {
            @Override
            public void onSend() {
                MyMyLocation.this.showGpsOptions();
                dismiss();
            }
            @Override
            public void onNegativeButtonClicked() {
                if (gpsDisabledRunnable != null) {
                    gpsDisabledRunnable.run();
                }
                dismiss();
            }
        };
        dialog.setQuestion(context.getResources().getString(R.string.msg_location_settings_question));
        dialog.show();
    }

    @Override
    public void unavailableLocationAlert() {
        final String yes = context.getResources().getString(R.string.btn_yes);
        final String no = context.getResources().getString(R.string.btn_no);
        BaseDialog dialog = new BaseDialog(context, "", yes, no) {
            @Override
            public void onSend() {
                // The retry relies on the constructor to start the new attempt; the new object is
                // not stored anywhere.
                new MyMyLocation(MyMyLocation.this.context, MyMyLocation.this.runnable, cancelRunnable, gpsDisabledRunnable);
                dismiss();
            }
            @Override
            public void onNegativeButtonClicked() {
                if (cancelRunnable != null) {
                    cancelRunnable.run();
                }
                dismiss();
            }
        };
        dialog.setQuestion(context.getResources().getString(R.string.msg_location_notfound));
        dialog.show();
    }
}
