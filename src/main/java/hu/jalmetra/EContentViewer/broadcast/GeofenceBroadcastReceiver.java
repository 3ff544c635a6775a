package hu.jalmetra.EContentViewer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Receiver.Notifications;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "GeofenceBrdcastReceiver";
    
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
