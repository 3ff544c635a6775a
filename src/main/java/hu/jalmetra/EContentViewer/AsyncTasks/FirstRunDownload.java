/*
 * Performs the first-run download of application data, then sets up the default project and
 * reports the outcome through an optional listener or an alert. onPreExecute refreshes the
 * language and clears the ready flag. doInBackground calls downloadApplicationData(false), loads
 * the default project through ProjectDAO, copies its help page and ID into ApplicationContext, and
 * refreshes the language again. On success, onPostExecute calls Conn.sendClose and notifies the
 * listener; on failure it shows an alert whose close button finishes the hosting activity.
 * onProgressUpdate posts a first-start message that depends on how many content languages are
 * available.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

public class FirstRunDownload extends AsyncTask<Void, Integer, Boolean> {

    private final static String TAG = "FirstRunDownload";

    private Context context;
    /**
     * onPostExecute checks this first; when it is set, its error text is appended to the alert
     * message.
     */
    private Exceptions.ApplicationException e = null;

    /**
     * Listener interface.
     */
    public interface DownloadFinishedListener {
        public void onDownloadFinished();
    }

    /**
     * The listener instance.
     */
    private DownloadFinishedListener downloadFinishedListener;

    /**
     * The context is used for DAO access in the background and for building dialogs, and the close
     * buttons cast it to Activity, so it has to be an Activity.
     */
    public FirstRunDownload(Context context) {
        super();
        this.context = context;
    }

    public void setDownloadFinishedListener(DownloadFinishedListener listener) {
        downloadFinishedListener = listener;
    }

    @Override
    protected void onPreExecute() {
        ApplicationContext.updateLanguage();
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Void... values) {
        try {

            // false is passed here, whereas ContentUpdateDownload2 passes true.
            ApplicationContext.getInstance().downloadApplicationData(false);

            // The default project ID is read first, and the project is then fetched by that ID
            // through selectByIdNoLang.
            Project defaultProject = ProjectDAO.getInstance(this.context).selectByIdNoLang(ProjectDAO.getInstance(this.context).getDefaultProject());

            // Without a default project, the help page and project ID in ApplicationContext are
            // left unchanged.
            if (defaultProject != null) {
                ApplicationContext.setDefaultHelp(defaultProject.getHelp_page());
                ApplicationContext.setDefaultProject(defaultProject.getId());
            }
            ApplicationContext.updateLanguage();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.e != null) {
            (new AlertDialog.Builder(this.context))
                    .setMessage(String.format("%s\r\n%s", this.context.getString(R.string.err_unknown), this.e.getError()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    }).create().show();
        } else if (result) {
            // This is sent before the listener runs.
            Conn.sendClose();

            if (context != null) {
                if (downloadFinishedListener != null) {
                    downloadFinishedListener.onDownloadFinished();
                }
            } else {
                (new AlertDialog.Builder(this.context))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.err_download_content)
                        .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                ((Activity)context).finish();
                            }
                        }).create().show();
            }
        } else {
            // The dialog is created first and shown inside try, so a failure to show it is logged
            // rather than crashing.
            AlertDialog dialog = (new AlertDialog.Builder(this.context))
                    .setMessage(R.string.err_download_content)
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    }).create();
            try {
                dialog.show();
            }
            catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    /**
     * With more than one available content language the msg_firststart text is used, otherwise the
     * one-language variant. Each is followed by a newline and the downloading text.
     */
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ApplicationContext.updateLanguage();
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n" + context.getString(R.string.msg_downloading));
        } else {
            Conn.sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n" + context.getString(R.string.msg_downloading));
        }
    }
}
