package hu.jalmetra.plebaniatemplom.Activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;

public class SplashActivity extends hu.jalmetra.EContentViewer.Activity.SplashActivity {
    public static final String TAG = "MySplashActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // From Android 13 a runtime receiver must declare whether it is exported; not exported, or
        // the app's own signature permission before it, keeps other apps out. It is registered
        // on the application context on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("receiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("receiver"), getPackageName() + EventsDownloadDialog.RECEIVER_PERMISSION, null);
        }

    }
}
