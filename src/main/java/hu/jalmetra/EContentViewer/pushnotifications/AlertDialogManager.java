package hu.jalmetra.EContentViewer.pushnotifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import hu.jalmetra.EContentViewer.R;

public class AlertDialogManager {
    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - success/failure (used to set icon)
     *               - pass null if you don't want icon
     * */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        // The context must be able to host a window, since show() is called right away.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
         
        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // A null status leaves the dialog without an icon; true picks the success drawable, false
        // the failure one.
        if(status != null)
            // Setting alert dialog icon
            alertDialog.setIcon((status) ? R.drawable.gcm_success : R.drawable.gcm_fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        // Showing Alert Message
        alertDialog.show();
    }
}
