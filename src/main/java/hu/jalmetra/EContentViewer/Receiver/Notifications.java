/*
 * Builds and posts app notifications on a high-importance channel. getNotification turns a push
 * into a notification whose tap opens SplashActivity, with target extras chosen by
 * notificationType. Each push gets a fresh id, so several can show at once. setNotification posts
 * a notification without target extras under the fixed id 0. Both play the default notification
 * sound after posting. getBackIntent builds an intent to the first content page in the app
 * language.
 */
package hu.jalmetra.EContentViewer.Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hu.jalmetra.EContentViewer.Activity.SplashActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.util.ArrayList;

/**
 * Public class created for push notifications setup and notify about push
 */

public class Notifications {
    private static MediaPlayer mp;
    /**
     * Seeded from the current millisecond time cast to int, so it may be negative, and it wraps on
     * overflow. It is static, so it counts up across calls within one process.
     */
    private static int nextNotificationId = (int) System.currentTimeMillis();

    /**
     * Values passed as notificationType to getNotification to select the target page; TYPE_EVENT
     * through TYPE_RSS are 10 to 15.
     */
    public static final int TYPE_EVENT = 10;
    public static final int TYPE_TOUR = 11;
    public static final int TYPE_OFFER = 12;
    public static final int TYPE_SIGHT = 13;
    public static final int TYPE_CONTENT = 14;
    public static final int TYPE_RSS = 15;

    /**
     * Shows a push notification which opens the item given by id and type when selected.
     *
     */
    public static void getNotification(Context context, String messageSub, int id, int notificationType) {
        final Context c = context;
        // Prepare intent which is triggered if the
        // notification is selected
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, SplashActivity.class);
        // setFlags replaces all flags. The branches below then add to, or in one case replace,
        // this CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // If id is 0 or less, no extras are added, and the tap just opens SplashActivity. A type
        // not listed below gets only the common extras.
        if (id > 0) {

            intent.putExtra("Lang", ApplicationContext.getContentLang());
            intent.putExtra("PageType", Enums.PageType.ptContent);
            intent.putExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", true);

            if (notificationType == TYPE_EVENT) {

                EventInstanceDAO eventInstanceDAO = EventInstanceDAO.getInstance(context);

                // The lookup always uses "hu" and takes the first instance found. If there is
                // none, neither ContentID nor EventID is set.
                ArrayList<EventInstance> eventInstanceList = eventInstanceDAO.selectByEventID(id, "hu");
                if (!eventInstanceList.isEmpty()) {
                    int event_content_id = ApplicationContext.getEventPage();
                    intent.putExtra("ContentID", event_content_id);
                    intent.putExtra("EventID", eventInstanceList.get(0).getEventInstanceId());


                }

            } else if (notificationType == TYPE_TOUR) {

                int tour_content_id = ApplicationContext.getTourPage();
                intent.putExtra("ContentID", tour_content_id);
                intent.putExtra("TourId", id);

            } else if (notificationType == TYPE_OFFER) {

                int offer_content_id = ApplicationContext.getOfferPage();
                intent.putExtra("ContentID", offer_content_id);
                intent.putExtra("OfferId", id);
            } else if (notificationType == TYPE_SIGHT) {

                int sight_content_id = ApplicationContext.getSightPage();
                intent.putExtra("ContentID", sight_content_id);
                intent.putExtra("SightID", id);
            } else if (notificationType == TYPE_RSS) {

                // RSS pushes record the item and page in static Conn fields in addition to the
                // intent extras.
                Conn.mPush_message = true;
                Conn.mPush_rss_item_id = id;

                int rssitem_content_id = ApplicationContext.getRSSItemPage();
                Conn.mPush_CONTENTID = rssitem_content_id;
                intent.putExtra("ContentID", rssitem_content_id);
                intent.putExtra("hu.jalmetra.EContentViewer.RSS_FEED_ITEM_TITLE", "");
                intent.putExtra("hu.jalmetra.EContentViewer.RSS_FEED_ITEM_PUB_DATE", "");

                intent.putExtra("Rss_Feed_Item_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This setFlags overwrites the NEW_TASK added just before, so the intent ends with
                // CLEAR_TOP and CLEAR_TASK only.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (notificationType == TYPE_CONTENT) {

                intent.putExtra("ContentID", id);
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Together with the CLEAR_TOP set earlier, this gives CLEAR_TOP, NEW_TASK and
                // CLEAR_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            }
        }

        // New channel ID name
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id is shared with setNotification. Once the channel exists, recreating
            // it does not change its importance.
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id", "my_channel_name", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id")
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageSub))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setChannelId("my_channel_id")
                .setVibrate(new long[]{100, 250})
                .setLights(Color.BLUE, 500, 2000);

        // Each push gets its own notification id and PendingIntent request code, so it keeps its own target.
        int notificationId = nextNotificationId++;
        // With a distinct request code, FLAG_UPDATE_CURRENT cannot overwrite the extras of an
        // earlier push's PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            builder.setContentIntent(PendingIntent.getActivity(c, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(c, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        mNotificationManager.notify(notificationId, builder.build());

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getRingtone can return null when no ringtone resolves for the URI, so playback is
        // guarded.
        Ringtone ringtone = RingtoneManager.getRingtone(c, alarmSound);
        Log.d("Sikala:", "Lejátszás");
        if (ringtone != null) {
            ringtone.play();
        }


    }


    /**
     * Posts a notification that opens SplashActivity with CLEAR_TOP and no target extras.
     */
    public static void setNotification(Context context,String message,int destinationPageId, int destinationPageType) {
        final Context c = context;


        // Prepare intent which is triggered if the
        // notification is selected
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // New channel ID name
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id", "my_channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id")
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setChannelId("my_channel_id")
                .setVibrate(new long[]{100, 250})
                .setLights(Color.BLUE, 500, 2000);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Fixed id, so a new notification of this type replaces the previous one
        notificationManager.notify( 0, builder.build());


        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(c, alarmSound);
        Log.d("Sikala:", "Lejátszás2");
        if (ringtone != null) {
            ringtone.play();
        }
    }


    private static void showNotificationPermissionRationale() {

    }

    /**
     * Builds an intent to the content activity that opens the first page for the app language.
     */
    private static Intent getBackIntent(Context context) {
        int destination_content_id = ApplicationContext.getFirstPageId(ApplicationContext.getAppLang());
        Intent backIntent = new Intent(context, ApplicationContext.getContentViewActivityClass());
        backIntent.putExtra("ContentID", destination_content_id);
        backIntent.putExtra("PageType", Enums.PageType.ptContent);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TASK and NEW_TASK together, the started page becomes the root of a fresh
        // task.
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        backIntent.putExtra("qrcode_navigated", false);
        return backIntent;
    }


}
