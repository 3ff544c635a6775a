package hu.jalmetra.EContentViewer.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Receiver.Notifications;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightGadgetDAO;

import java.util.ArrayList;
import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "GeofenceBrdcastReceiver";

    /**
     * Asks the host for a geofence around each stored sight of the app's language that has
     * coordinates and a radius (its "geofence" gadget): request id the sight's id, entering and
     * leaving reported to this receiver. A request the host refuses is logged with its geofences.
     */
    public static void register(Context context) {
        try {
            List<Geofence> geofences = new ArrayList<>();
            for (Sight sight : SightDAO.getInstance(context).selectAll()) {
                String radius = SightGadgetDAO.getInstance(context).selectBySightAndKey(sight.getId(), Enums.Gadgets.KEY_GEOFENCE);
                if (ApplicationContext.getAppLang().equals(sight.getLang()) && sight.getLatitude() != null
                        && sight.getLongitude() != null && radius != null) {
                    geofences.add(new Geofence.Builder().setRequestId("" + sight.getId())
                            .setCircularRegion(sight.getLatitude(), sight.getLongitude(), Float.parseFloat(radius))
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());
                }
            }
            // A request without geofences is refused by its builder.
            if (geofences.isEmpty()) {
                return;
            }
            final GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences).build();
            // The host fills the transition into the intent, so from API 31 on it must be mutable.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent)
                    .addOnFailureListener(e -> Log.e(TAG, request.toString(), e));
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// The event is rejected before it is read, so a failed geofence request only logs its
    	// status text.
    	GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes
                    .getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }
        
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            
        		if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
        			for(Geofence geofence : triggeringGeofences){
        				// A request id must be a decimal integer. Otherwise parseInt throws and
        				// the receiver aborts. The text is the sight's name.
        				Sight sight = SightDAO.getInstance(context).selectById(Integer.parseInt(geofence.getRequestId()));
        				Notifications.getNotification(context, sight == null ? "" : sight.getName(), Integer.parseInt(geofence.getRequestId()), 13);
        			}
        		}
        		// Both enter and exit are logged, one thread per geofence, so the network or
        		// database call stays off the receiver's main thread. geofenceTransition is
        		// effectively final, which lets the inner class capture it.
        		for(final Geofence geo : triggeringGeofences){
    				new Thread(new Runnable() {
    				    public void run() {
    				        Conn.geofenceLog(geofenceTransition, Integer.parseInt(geo.getRequestId()), "sight");
    				    }
    				}).start();
        		}
            
        }
    }
}
