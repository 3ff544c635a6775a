/*
 * Receives batched location results and posts a notification for each watched sight that a fix
 * falls within. The watched sights are the entries in list 0 of the saved item lists whose first
 * value is 0. When the adventure hunt is on, the tour's sights from TourItemDAO are added to them.
 * Each notification opens the sight page and carries a mark button. That button sends the sight
 * and race ids to GpsHuntBroadcastReceiver, which stamps the sight and removes it from the lists.
 */
package hu.jalmetra.EContentViewer.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.LocationResult;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.GpsHunter;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightGadgetDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.util.ArrayList;
import java.util.List;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    protected GpsHunter gpsHunter;

    private static final String TAG = "LocUpdatesBrdcastRcver";
    /**
     * Only broadcasts with this action are processed; any other action is logged and ignored.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "hu.jalmetra.EContentViewer.Receiver.action" +
                    ".PROCESS_UPDATES";

    /**
     * Channel id and name are shared with GpsHuntBroadcastReceiver.updateNotification, so both
     * post to the same channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "LOCATION_UPDATES";
    public static final String NOTIFICATIOM_CHANNEL_NAME = "Kincskereső értesítések";


    @Override
    public void onReceive(Context context, android.content.Intent intent) {

        if (intent != null) {
            Log.d(TAG, "received something:"+ Long.toString(System.currentTimeMillis()));

            final String action = intent.getAction();
            Log.d(TAG, action);

            if (ACTION_PROCESS_UPDATES.equals(action)) {
                Log.d(TAG, "received something ACTION_PROCESS_UPDATES");
                // extractResult returns null when the intent holds no location result, and such a
                // broadcast does nothing.
                LocationResult locationResult = LocationResult.extractResult(intent);

                if (locationResult != null) {
                    handleLocations(context, locationResult.getLocations());
                }
            }
        }
    }

    protected void handleLocations(Context context, List<Location> locations) {

        Log.d(TAG, "received locations");
        List<ItemList> itemLists = Prefs.getLists(context);
        // List 0 must exist; if Prefs returns an empty list, get(0) throws
        // IndexOutOfBoundsException.
        ItemList allRouteItems = itemLists.get(0);

        List<Integer> sightIds = new ArrayList<>();
        for(Pair<Integer, Integer> itemlistItem : allRouteItems.getItems()) {

            // The Integer is unboxed against the int literal, so this compares the value rather
            // than the reference.
            if (itemlistItem.first == 0) {
                sightIds.add(itemlistItem.second);
            }
        }

        List<Sight> sights =
                SightDAO.getInstance(context).selectByIds(sightIds, ApplicationContext.getAppLang());
        // The adventure hunt also watches the not yet stamped sights of its tour.
        if (Prefs.getAdventureGpsHuntStatus(context)) {
            // A sight found in both sources is checked twice. Its repeated notifications share the
            // sight id, so the later one replaces the earlier one.
            sights.addAll(TourItemDAO.getInstance(context).selectSightById(
                    Prefs.getAdventureGpsHuntTourId(context), ApplicationContext.getAppLang()));
        }

        for (Sight sight : sights) {

            // The radius is the sight's "stamp" gadget value, taken as metres and compared with
            // the distance. For example, "50" gives 50 m.
            float stampRadius = 0f;

            try {
                stampRadius = Float.parseFloat(
                        SightGadgetDAO.getInstance(context).selectBySightAndKey(sight.getId(), "stamp"));

            } catch (Exception ex) {
                // If the gadget value is missing or not a number, parsing throws, and the sight is
                // skipped without being checked.
                continue;
            }


            for(Location location : locations) {

                Log.d(TAG, Double.toString(location.getLatitude()));
                Log.d(TAG, Double.toString(location.getLongitude()));

                Location targetLocation = new Location("");
                targetLocation.setLatitude(sight.getLatitude());
                targetLocation.setLongitude(sight.getLongitude());

                // distanceTo returns metres, matching the unit of the radius.
                float distanceInMeters = location.distanceTo(targetLocation);

                // The test is inclusive: with a 50 m radius, fixes at 42.7 m and at 50.0 m both
                // notify. Each matching fix in the batch posts again under the same id.
                if (distanceInMeters <= stampRadius) {

                    Log.d(TAG, "showing the notification");
                    showNotification(context, sight);
                }
            }
        }
    }

    /**
     * Creates the channel on Android O and later. It then posts a notification whose tap opens the
     * sight page and whose button marks the sight. Both use the sight id as the notification id
     * and request code.
     */
    protected void showNotification(Context context, Sight sight) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Log.d("Sikala ","LocationUpdates");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATIOM_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // navigate to sight
        int content_id = ApplicationContext.getSightPage();
        Intent intent = new Intent(context, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", true);
        intent.putExtra("Lang", ApplicationContext.getContentLang());
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("ContentID", content_id);
        intent.putExtra("SightID", sight.getId());
        // Conn.RACE_ID is read when the notification is built, so the open intent and the mark
        // intent both carry the race that was current at that moment.
        intent.putExtra("hu.jalmetra.EContentViewer.RACE_ID", Conn.RACE_ID);
        intent.setAction("hu.jalmetra.EContentViewer.action.STAMP_SIGHT");

        // The sight id as request code gives every sight notification its own PendingIntent.
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Android M. FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing PendingIntent with the same request code.
            pendingIntent = PendingIntent.getActivity(context, sight.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, sight.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The notification's action marks the sight through GpsHuntBroadcastReceiver.
        Intent markIntent = new Intent(context, GpsHuntBroadcastReceiver.class);
        markIntent.setAction(GpsHuntBroadcastReceiver.ACTION_MARK_SIGHT);
        markIntent.putExtra(GpsHuntBroadcastReceiver.EXTRA_SIGHT_ID, sight.getId());
        markIntent.putExtra(GpsHuntBroadcastReceiver.EXTRA_RACE_ID, Conn.RACE_ID);
        // This is a broadcast PendingIntent, so its request code does not clash with the activity
        // PendingIntent that uses the same sight id.
        PendingIntent markPendingIntent = PendingIntent.getBroadcast(context, sight.getId(), markIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Sets the same static flag that Notifications.getNotification sets for RSS pushes.
        Conn.mPush_message = true;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, LocationUpdatesBroadcastReceiver.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(sight.getName())
                .setContentText(context.getString(R.string.msg_stamp_location))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_notification, context.getString(R.string.btn_stamp), markPendingIntent)
                .setAutoCancel(false);

        // GpsHuntBroadcastReceiver cancels the notification by this sight id once the sight is
        // marked.
        notificationManager.notify(sight.getId(), notification.build());
    }
}
