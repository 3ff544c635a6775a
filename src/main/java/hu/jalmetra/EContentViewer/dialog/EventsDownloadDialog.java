/*
 * Drives a DownloadDialog from in-app broadcasts instead of direct calls. Each constructor
 * registers an inner receiver for the action "receiver". Every matching broadcast is turned into
 * calls on the shared dialog: show, limits, progress, title, message and an optional one-step
 * increment. A broadcast with "close" set dismisses the dialog and unregisters the receiver, so
 * one instance serves one download run.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class EventsDownloadDialog {

    private static final String TAG = "EventsDownloadDialog";
    /** Before Android 13, the signature permission (after the package name) that keeps other apps out. */
    public static final String RECEIVER_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * Kept so the inner receiver can unregister from the same context it was registered with.
     */
    private Context context;
    private DownloadDialog downloadDialog;
    private DownloadReceiver receiver;

    public EventsDownloadDialog(Context context) {
        this.context = context;
        receiver = new DownloadReceiver();
        downloadDialog = new DownloadDialog(context);

        // From Android 13 a runtime-registered receiver must declare whether it is exported; not
        // exported, or the app's own signature permission before it, keeps other apps from
        // driving this dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter("receiver"), context.getPackageName() + RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Same registration as the first constructor, but drives a dialog supplied by the caller
     * instead of creating one.
     */
    public EventsDownloadDialog(Context context, DownloadDialog downloadDialog) {
        this.context = context;
        receiver = new DownloadReceiver();
        this.downloadDialog = downloadDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter("receiver"), context.getPackageName() + RECEIVER_PERMISSION, null);
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "max" or "progress" reads as 0 and is treated as "leave unchanged", so
            // neither can be set to zero through a broadcast; "progress2" defaults to -1 instead.
            int max = intent.getIntExtra("max", 0);
            int progress = intent.getIntExtra("progress", 0);
            int secondaryProgress = intent.getIntExtra("progress2", -1);

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");

            boolean close = intent.getBooleanExtra("close", false);
            boolean incrementProgress = intent.getBooleanExtra("increment", false);

            boolean spin = intent.getBooleanExtra("spin", false);
            boolean show = intent.getBooleanExtra("show", false);
            boolean startIndeterminate = intent.getBooleanExtra("startIndeterminate", false);
            boolean stopIndeterminate = intent.getBooleanExtra("stopIndeterminate", false);

            // Show runs first so the updates below apply to the visible dialog; a failing show is
            // only logged and the other updates still run.
            if (show) {
                try {
                    downloadDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
            if (max != 0) downloadDialog.setMax(max);
            if (progress != 0) downloadDialog.setProgress(progress);
            // Applied on every broadcast, so a broadcast without "progress2" passes -1 to the
            // dialog.
            downloadDialog.setProgress2(secondaryProgress);
            if (title != null) downloadDialog.setDialogTitle(title);
            if (message != null) downloadDialog.setMessage(message);
            // Runs after the explicit progress, so progress 5 with increment set ends at 6.
            if (incrementProgress) {
                downloadDialog.setProgress(downloadDialog.getProgress() + 1);
            }
            // Handled last so the other extras in the same broadcast still reach the dialog;
            // unregistering a receiver that is no longer registered throws, which is only logged
            // here.
            if (close) {
                downloadDialog.dismiss();
                try {
                    EventsDownloadDialog.this.context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }
}
