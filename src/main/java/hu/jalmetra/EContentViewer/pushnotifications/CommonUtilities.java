package hu.jalmetra.EContentViewer.pushnotifications;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
     
    // give your server registration url here
    static final String SERVER_URL = "http://192.168.1.156:8080/gcm_server";
 
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    /**
     * Receivers must register for this exact action string to get messages from displayMessage.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "hu.jalmetra.EContentViewerLib" + ".DISPLAY_MESSAGE";
 
    public static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // This broadcast is limited to this app's package, so every registered receiver in the
        // app gets it; with none registered the message is dropped.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        // Receivers read the text back under EXTRA_MESSAGE; a null message is sent as a null
        // extra.
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
