/*
 * Receives Firebase Cloud Messaging callbacks. A new token is stored in Prefs, and if the user is
 * subscribed to push, every push channel from the server is registered again in the background and
 * the channel list is saved. An incoming message's data picks one object id and page type, which
 * go with the message text to Notifications.getNotification.
 */
package hu.jalmetra.plebaniatemplom.Receiver;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Receiver.Notifications;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.ArrayList;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String registrationId) {
        Log.d("new token received", registrationId);
        // A null or unchanged token ends here, so registration runs only when the stored token
        // changes.
        if (registrationId == null) {
            return;
        }
        if (Prefs.getGCMToken(getApplicationContext()).equals(registrationId)) {
            return;
        }
        // Saved before the subscription check, so the token is kept even when the user is not
        // subscribed.
        Prefs.saveGCMToken(getApplicationContext(), registrationId);
        if (Prefs.isPushSubscribed(getApplicationContext())) {
            subscribeToPush(registrationId);
        }

    }

    private void subscribeToPush(final String registrationId) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<PushChannel> pushChannels = (ArrayList) Conn.getAllPushChannels();
                if (!(pushChannels == null || pushChannels.isEmpty())) {
                    for (PushChannel item : pushChannels) {
                        // Each channel keeps its own registration result, in the app language as in Settings.
                        item.setRegistered(Conn.registerToChannel(item, ApplicationContext.getAppLang()));
                    }
                }
                // Saves whatever the fetch returned, null or empty included, after each channel's
                // registered flag is set.
                Prefs.savePushChannels(getApplicationContext(), pushChannels);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();


    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Map<String, String> valuesMap = message.getData();
        // Null when the data has no message key; the text is passed on as is.
        String messagetext = valuesMap.get("message");//Firebase
        int eventId = 0;
        int tourId = 0;
        int offerId = 0;
        int sightId = 0;
        int contentId = 0;
        // A missing or non-numeric key leaves that id at 0.
        try {
            eventId = Integer.parseInt(valuesMap.get("event"));
        } catch (Exception ignored) {
        }
        try {
            tourId = Integer.parseInt(valuesMap.get("tour"));
        } catch (Exception ignored) {
        }
        try {
            offerId = Integer.parseInt(valuesMap.get("offer"));
        } catch (Exception ignored) {
        }
        try {
            sightId = Integer.parseInt(valuesMap.get("sight"));
        } catch (Exception ignored) {
        }
        try {
            contentId = Integer.parseInt(valuesMap.get("content"));
        } catch (Exception ignored) {
        }

        // the first non-zero id wins, in order event, tour, offer, sight, content, with its page type
        int objId = eventId;
        int notificationType = Notifications.TYPE_EVENT;
        // Example: event absent, tour "0" and offer "7" give objId 7 with TYPE_OFFER. Any non-zero
        // value counts, negatives too. With no usable key at all the result is objId 0 and
        // TYPE_CONTENT.
        if (objId == 0) {
            if (tourId != 0) {
                objId = tourId;
                notificationType = Notifications.TYPE_TOUR;
            } else if (offerId != 0) {
                objId = offerId;
                notificationType = Notifications.TYPE_OFFER;
            } else if (sightId != 0) {
                objId = sightId;
                notificationType = Notifications.TYPE_SIGHT;
            } else {
                objId = contentId;
                notificationType = Notifications.TYPE_CONTENT;
            }
        }

        // objId is not checked here, so a message with no ids still reaches Notifications with 0.
        Notifications.getNotification(this, messagetext, objId, notificationType);


    }

}
