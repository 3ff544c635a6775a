/*
 * Copies progress broadcasts onto a DownloadDialog: each intent extra that differs from its
 * default is applied in a fixed order (max, progress, title, message, increment, close), and every
 * step is skipped while no dialog has been set.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

public class DownloadReceiver extends BroadcastReceiver {

    ProgressDialog loadingDialog;
    DownloadDialog pd;

    public DownloadReceiver() {
        super();
    }

    /**
     * Until this is called, pd is null and onReceive ignores every broadcast.
     */
    public void setProgressDialog(DownloadDialog pd) {
        this.pd = pd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int max = intent.getIntExtra("max", 0);
        int progress = intent.getIntExtra("progress", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        boolean close = intent.getBooleanExtra("close", false);
        boolean increment = intent.getBooleanExtra("increment", false);
        boolean spin = intent.getBooleanExtra("spin", false);

        if (max != 0 && pd != null) {
            pd.setMax(max);
        }

        // A progress of 0 reads the same as a missing extra, so a broadcast cannot set the bar
        // back to zero this way.
        if (progress != 0 && pd != null) {
            pd.setProgress(progress);
        }

        if (title != null && pd != null) {
            pd.setDialogTitle(title);
            pd.setTitle(title);
        }

        if (message != null && pd != null) {
            pd.setMessage(message);
        }

        // Runs after the absolute progress, so an intent carrying progress 5 together with
        // increment leaves the bar at 6.
        if (increment && pd != null) {
            pd.setProgress(pd.getProgress() + 1);
        }

        if (close && pd != null) {
            pd.dismiss();
        }

    }

}
