/*
 * Downloads all application data on a background thread and keeps the app's ready flag cleared
 * while it runs. onPreExecute refreshes the language, posts a downloading message through Conn and
 * clears the ready flag. doInBackground calls downloadApplicationData(true) and records any
 * failure in the e field. onPostExecute reads that field: on success it runs the caller's
 * Runnable, and on failure it shows an alert whose close button finishes the activity.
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
import hu.jalmetra.EContentViewer.db.Conn;

public class ContentUpdateDownload2 extends AsyncTask<Integer, Integer, Boolean> {

  private final static String TAG = "ContentUpdateDownload2";

  Context           mCtx          = null;
  Activity          mActivity     = null; // for popup message display purposes
  private Runnable  mPostExec     = null; // at the end of the download this code will be executed
  private Exceptions.ApplicationException e  = null;
  private boolean   mForced       = false;

  public ContentUpdateDownload2(Activity act, Runnable postExec) {
    super();
    // A null activity falls back to the one ApplicationContext reports as active, so the failure
    // alert still has an activity to be built on.
    this.mActivity = (act == null ? ApplicationContext.getInstance().getActiveActivity() : act);
    // The downloading message is read from the application context, not from the activity.
    this.mCtx = ApplicationContext.getAppContext();
    this.mPostExec = postExec;
  }

  public ContentUpdateDownload2(Activity act, Runnable postExec, boolean forced) {
    this(act, postExec);
    mForced = forced;
  }

  @Override
  protected void onPreExecute() {
    ApplicationContext.updateLanguage();
    Conn.sendMessage(mCtx.getString(R.string.msg_downloading));
    ApplicationContext.setReady(false);
  }

  @Override
  protected Boolean doInBackground(Integer... currentContent) {
    try {
      // The true argument is passed straight to downloadApplicationData, which decides what it
      // means.
      ApplicationContext.getInstance().downloadApplicationData(true);
      return true;
    }
    catch (Exceptions.ApplicationException e1) {
      this.e = e1;
    }
    catch (Exception e1) {
      // Any other exception is wrapped, so onPostExecute can always call getError on e.
      this.e = new Exceptions.ApplicationException("Exception", e1);
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // Success is judged by the e field rather than by result; result is false exactly when e was
    // set, so the two agree.
    if (this.e == null) {
      if (mPostExec != null) {
        mPostExec.run();
      }
    } else {
      AlertDialog dialog = (new AlertDialog.Builder(mActivity))
          .setTitle(R.string.app_name)
          .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_download_content), e.getError()))
          .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
              // Closing the error alert also finishes the activity.
              mActivity.finish();
            }
          }).create();
      // show can throw if the activity window is already gone; that is logged instead of crashing
      // the task.
      try {
        dialog.show();
      } catch (Exception e) {
        Log.e(TAG, "", e);
      }
      Log.e(TAG, "", e);
    }
  }

}
