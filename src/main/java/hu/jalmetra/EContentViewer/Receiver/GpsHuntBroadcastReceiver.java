/*
 * Handles the mark action of a sight notification. It reads the sight and race ids from the intent
 * and cancels the notification that was posted under the sight id. It then stores a GPS stamp
 * entry with the current local time and removes the sight from every saved item list. It also
 * builds a plain confirmation notification on the location-updates channel, using the channel id
 * and name declared by LocationUpdatesBroadcastReceiver.
 */
package hu.jalmetra.EContentViewer.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.StampEntry;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.DAO.StampEntryDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GpsHuntBroadcastReceiver extends BroadcastReceiver {

    /**
     * Key for the sight id. The same value is the id of the sight's notification, which onReceive
     * cancels.
     */
    public static final String EXTRA_SIGHT_ID =
            "hu.jalmetra.EContentViewer.GpsBroadcastReceiver.EXTRA_SIGHT_ID";

    public static final String EXTRA_RACE_ID =
            "hu.jalmetra.EContentViewer.GpsBroadcastReceiver.EXTRA_RACE_ID";

    /**
     * Action set on the mark intents that LocationUpdatesBroadcastReceiver.showNotification builds
     * for the notification button.
     */
    public static final String ACTION_MARK_SIGHT =
            "hu.jalmetra.EContentViewer.GpsBroadcastReceiver.action.MARK_SIGHT";

    @Override
    public void onReceive(Context context, android.content.Intent intent) {

        // A missing extra defaults to 0, so such an intent cancels notification 0 and stores a
        // stamp for sight 0 and race 0.
        int sightId = intent.getIntExtra(EXTRA_SIGHT_ID, 0);
        int raceId = intent.getIntExtra(EXTRA_RACE_ID, 0);
        Log.d("Sikala ","GPSHuntBroadcast onReceive");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // showNotification posts the sight's notification with the sight id as its id and with
        // auto-cancel off, so it stays until it is cancelled here.
        notificationManager.cancel(sightId);

        // add stamp
        StampEntry stampEntry = new StampEntry();
        stampEntry.setObjectType("sight");
        stampEntry.setObjectId(sightId);
        stampEntry.setType("gps_stamp");
        // The 24-hour pattern formats the time in the device's default time zone, giving a
        // 19-character text.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stampEntry.setCreatedAt(sdf1.format(new Date()));
        stampEntry.setRaceId(raceId);

        // The stamp is stored before the lists change, so the record exists even if reading or
        // saving the lists fails.
        StampEntryDAO.getInstance(context).insert(stampEntry);

        // remove from list
        List<ItemList> itemLists = Prefs.getLists(context);

        for (ItemList itemList : itemLists) {
            // Pairs whose first value is 0 are sight entries, which is how handleLocations reads
            // them. List 0 is the one that handleLocations scans for sights to watch.
            itemList.removeItem(Pair.create(0, sightId));
        }

        // The lists are changed only in memory until here. Saving them means the next location
        // batch reads the reduced lists.
        Prefs.saveLists(context, itemLists);
    }

    /**
     * Registers the shared channel on Android O and later, then posts the notification under the
     * given id. Creating a channel whose id already exists leaves its importance unchanged.
     */
    protected void updateNotification(Context context, int notificationId) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Log.d("Sikala ","GPSHuntBroadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    LocationUpdatesBroadcastReceiver.NOTIFICATION_CHANNEL_ID,
                    LocationUpdatesBroadcastReceiver.NOTIFICATIOM_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, LocationUpdatesBroadcastReceiver.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText("Látnivaló megjelölve")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false);

        notificationManager.notify(notificationId, notification.build());
    }
}
