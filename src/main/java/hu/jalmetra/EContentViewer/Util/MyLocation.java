/*
 * Runs one location-fix attempt and then hands control to a callback. The constructor starts the
 * attempt at once. If GPS is off, it asks the user to open location settings; otherwise it shows a
 * non-cancelable spinner, listens on each enabled provider the cost criterion allows, and ticks a
 * one-second timer. Tracking stops on the first fix LocationHelper judges better than the stored
 * one, or after five timer ticks. Stopping clears the spinner, listener and timer, then either
 * runs the callback or offers a retry. The best fix is kept in a static field shared by all
 * instances.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation implements LocationListener {

    static String TAG = MyLocation.class.getSimpleName();
    private LocationManager mLocationManager;
    protected Context context;
    /**
     * Static, so a fix from an earlier instance survives into later attempts: a new fix must beat
     * it to end tracking early, and an attempt that times out without a new fix still runs the
     * callback with the old value.
     */
    public static Location myLocation;
    public static final String CONTENT_ORDERING_ID = "content_ordering_id";
    public Runnable runnable;
    public static final String CONTENTID = "ContentID";
    public static final String PAGETYPE = "PageType";
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 1000;
    /**
     * Number of fixes received during the current attempt; reset to 0 each time tracking starts.
     */
    int mLocationUpdates = 0;
    /**
     * Seconds elapsed in the current attempt, one per timer tick; compared with LOCATION_TIMEOUT
     * and logged when tracking stops.
     */
    int mLocationTime = 0;
    Timer mLocationTimer = null;
    /**
     * Bound to the main looper so the stop requested from the Timer thread runs on the main
     * thread, where the spinner and dialogs are handled.
     */
    final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    public static final String QRCODE_NAVIGATED = "qrcode_navigated";
    int contentId;
    boolean onMap = false;
    SpinnerDialog spinnerDialog;
    ArrayList<Integer> resultIds;
    ArrayList<Integer> selectedCategories;

    public MyLocation(Context context, Runnable runnable){
        this.context = context;
        this.runnable = runnable;
        myInit();
    }

    /**
     * Starts one attempt using the location manager from the application context, not the passed
     * context. With GPS disabled it only shows the settings dialog: no provider is registered and
     * no timer starts, even if other providers are enabled.
     */
    void myInit(){
        if (mLocationManager == null)
            mLocationManager = (LocationManager) ApplicationContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        if (! mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            createGpsDisabledAlert();
        } else {
            try {
                // Reset per attempt so the timeout counts from this start.
                mLocationUpdates = 0;
                mLocationTime = 0;

                spinnerDialog = new SpinnerDialog(context);
                spinnerDialog.setCancelable(false);
                spinnerDialog.show();

                Criteria criteria = new Criteria();
                // Providers that may incur monetary cost are included only when the app's
                // mobile-data setting allows it; passing true returns enabled providers only.
                criteria.setCostAllowed(ApplicationContext.isUseMobileData());
                List<String> enabledProviders = mLocationManager.getProviders(criteria, true);
                for (String provider : enabledProviders) {
                    // Zero minimum interval and a 10 meter minimum distance, with every update
                    // going to this listener; an empty provider list registers nothing and leaves
                    // only the timer to end the attempt.
                    mLocationManager.requestLocationUpdates(provider, 0, 10, this);
                }

                // Cancels any timer left from an earlier start so two timers never advance the
                // same counter.
                if (mLocationTimer != null) mLocationTimer.cancel();
                mLocationTimer = new Timer();
                // First tick runs immediately, then one every second on the Timer's own thread.
                mLocationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkLocationTimeout();
                    }
                }, 0L, 1000L);
            } catch (Exception e){
                // On failure the attempt ends at once through the normal stop path, so the user
                // still gets the callback or the retry dialog.
                if (spinnerDialog.isShowing())
                    spinnerDialog.dismiss();
                e.printStackTrace();
                stopLocationTracking();
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;

        LocationHelper locationHelper = new LocationHelper(mLocationManager);
        Log.d(TAG, String.format("LOCATION CHANGED. lat: %s, lng: %s", location.getLatitude(), location.getLongitude()));

        mLocationUpdates++;

        // Ends tracking on the first accepted fix instead of waiting for the timeout, so the
        // callback runs as soon as a usable fix arrives.
        if (locationHelper.isBetterLocation(location, myLocation)) {
            Log.d(TAG, String.format("BETTER LOCATION FOUND. lat: %s, lng: %s", location.getLatitude(), location.getLongitude()));
            myLocation = location;
            stopLocationTracking();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Shown instead of tracking when GPS is off. Yes opens the location settings screen; No only
     * closes the dialog, so the callback never runs for this instance.
     */
    public void createGpsDisabledAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yesnoquestion);
        TextView questionText = (TextView) dialog.findViewById(R.id.question_text);
        questionText.setText(R.string.msg_location_settings_question);
        Button button = (Button) dialog.findViewById(R.id.positive_btn);
        button.setText(R.string.btn_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGpsOptions();
                dialog.dismiss();
            }
        });
        Button negativeButton = (Button) dialog.findViewById(R.id.negative_btn);
        negativeButton.setText(R.string.btn_no);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The context must be an Activity, or the cast throws. The result comes back to that Activity
     * under request code 1000; nothing here restarts tracking afterwards.
     */
    public void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(gpsOptionsIntent,
                LOCATION_SETTINGS_REQUEST_CODE);
    }

    /**
     * Offered when an attempt ends with no fix at all. Yes starts a fresh attempt in a new
     * instance with the same context and callback; No leaves the callback unrun.
     */
    public void unavailableLocationAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yesnoquestion);
        TextView questionText = (TextView) dialog.findViewById(R.id.question_text);
        questionText.setText(R.string.msg_location_notfound);
        Button button = (Button) dialog.findViewById(R.id.positive_btn);
        button.setText(R.string.btn_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyLocation(context, runnable);
                dialog.dismiss();
            }
        });
        Button negativeButton = (Button) dialog.findViewById(R.id.negative_btn);
        negativeButton.setText(R.string.btn_no);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * In milliseconds; with one tick per second the timeout is reached on the fifth tick.
     */
    static final long LOCATION_TIMEOUT = 5000;

    private void checkLocationTimeout() {
        // Ticks run at 0, 1, 2, 3 and 4 seconds, so mLocationTime reaches 5 on the last of them
        // and 5 * 1000 >= 5000 holds at about the four-second mark.
        mLocationTime++;
        if (mLocationTime * 1000 >= LOCATION_TIMEOUT) {
            Log.d(TAG, ">>>>> Location Tracking TIMEOUT.");
            // Posted to the main thread because the stop dismisses a dialog and may show another.
            mTimeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopLocationTracking();
                }
            });
        }
    }

    /**
     * Shared end of every attempt, reached after a better fix, the timeout or a start-up
     * exception.
     */
    private void stopLocationTracking() {
        Log.d(TAG, ">>>>> stopLocationTracking called.");

        if (spinnerDialog.isShowing())
            spinnerDialog.dismiss();
        mLocationManager.removeUpdates(this);
        if (mLocationTimer != null) {
            mLocationTimer.cancel();
            mLocationTimer = null;
        }

        if (myLocation != null) {
            // Absolute difference, so a fix stamped slightly in the future still gives a positive
            // age; the age is only logged.
            long locationAge = Math.abs(myLocation.getTime() - System.currentTimeMillis());

            Log.d(TAG, String.format(">>>>> Location time: %s", new Date(myLocation.getTime())));
            Log.d(TAG, String.format(">>>>> Location Tracking time: %ss, Location age: %ss", mLocationTime, (int) locationAge/1000));
        }

        // The choice depends on the static field, not on whether this attempt received any fix
        // itself.
        if (myLocation == null) {
            unavailableLocationAlert();
        } else {
            // Runs the callback on the UI thread when the context is an Activity; otherwise it
            // runs on whichever thread called the stop.
            if (context instanceof Activity)
                ((Activity)context).runOnUiThread(runnable);
            else
                runnable.run();
        }
    }
}
