/*
 * Starts and stops background location updates through the fused location provider and delivers
 * them as broadcasts to LocationUpdatesBroadcastReceiver. Whether tracking is active is recorded
 * with Prefs.setGpsHuntStatus. One shared instance holds the context and the client, and request
 * and removal build an equal PendingIntent so the provider can match them.
 */
package hu.jalmetra.EContentViewer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import hu.jalmetra.EContentViewer.Receiver.LocationUpdatesBroadcastReceiver;

public class GpsHunter {
    public static final String TAG = "GpsHunter";

    private static GpsHunter instance;

    protected Context context;

    private GpsHunter(Context context){
        this.context = context;
    }

    /**
     * Lazy singleton: the context from the first call is kept, and contexts passed later are
     * ignored.
     */
    public static GpsHunter getInstance(Context context) {
        if (GpsHunter.instance == null)
            GpsHunter.instance = new GpsHunter(context);
        return GpsHunter.instance;
    }

    protected FusedLocationProviderClient fusedLocationClient;

    protected LocationRequest locationRequest;

    protected void createLocationRequest() {
        Log.d("Sikala ", "createLocationRequest");
        // High-accuracy updates about once a second; a max wait equal to the 1000 ms interval
        // keeps updates from being batched beyond one interval.
        locationRequest = LocationRequest.create();

        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setMaxWaitTime(1000);
    }

    /**
     * Uses request code 0 with the same intent and action each time, so every call yields a
     * PendingIntent equal to the registered one. API 31 and above require an explicit mutability
     * flag; FLAG_MUTABLE lets the provider add the location extras.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("hu.jalmetra.EContentViewer.Receiver.action.PROCESS_UPDATES");
        if (Build.VERSION.SDK_INT >= 31){
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public void requestLocationUpdates() {
        if (fusedLocationClient == null)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        try {
            createLocationRequest();
            getPendingIntent();
            fusedLocationClient.requestLocationUpdates(locationRequest,getPendingIntent());
            // The status becomes true only after the request call returns; a missing permission
            // (SecurityException) or any other failure stores false.
            Prefs.setGpsHuntStatus(context, true);
        } catch (SecurityException e) {
            Prefs.setGpsHuntStatus(context, false);
            Log.e(TAG, "",e);
        } catch (Exception e) {
            Prefs.setGpsHuntStatus(context, false);
            Log.e(TAG, "",e);
        }
    }

    public void removeLocationUpdates() {
        removeLocationUpdates(true);
    }

    /**
     * The flag decides whether the stored status is cleared. Clearing happens in finally, so it
     * also runs when removal throws.
     */
    public void removeLocationUpdates(boolean setGymHuntStatus) {
        Log.d("Sikala ", "removeLocationUpdates");
        if (fusedLocationClient == null)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        try {
            fusedLocationClient.removeLocationUpdates(getPendingIntent());
        } catch (Exception e) {
            Log.e(TAG, "",e);
        } finally {
            if (setGymHuntStatus) {
                Prefs.setGpsHuntStatus(context, false);
            }
        }
    }
}
