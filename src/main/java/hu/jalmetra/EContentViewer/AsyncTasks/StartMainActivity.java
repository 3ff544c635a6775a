/*
 * Runs a startup sequence that prepares data, launches the content view activity and then closes
 * the launching activity, possibly after an update check. onPreExecute clears the ready flag and
 * applies the default project and language. doInBackground then prunes old events if enabled,
 * copies assets, refreshes RSS items when online, copies the database in debug mode and starts the
 * content view. onPostExecute sets the ready flag again and either shows an error alert or
 * finishes the activity. Errors from both phases travel through the shared e field.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;

@Deprecated
public class StartMainActivity extends AsyncTask<Void, Void, Boolean> {

  private final static String TAG = "StartMainActivity";
  
  /**
   * Set by onPreExecute or by doInBackground; a non-null value sends onPostExecute down the alert
   * path.
   */
  Exceptions.ApplicationException  e       = null;
  ProgressDialog        pd      = null;
  Context               mCtx    = null;
  Activity              mActivity = null;
  
  public StartMainActivity(Activity act) {
    super();
    this.mActivity = (act == null ? ApplicationContext.getInstance().getActiveActivity() : act);
    this.mCtx = ApplicationContext.getAppContext();
  }
  
  @Override
  protected Boolean doInBackground(Void... values) {
    // A failure recorded in onPreExecute skips all background work and returns false.
    if (e == null) {
      try {

        if (ApplicationContext.getAutoRemoveOldEvents()) {
          EventDAO.getInstance(this.mCtx).deleteOldEvents();
          Log.d(TAG, "Old events removed automatically.");
        }

        // Assets are copied into the app path on every start.
        Toolkit.copyAssets(this.mCtx, ApplicationContext.getAppPath());
        
        int curInternetStatus = Conn.isOnline();
        
        // 0 means offline
        if (curInternetStatus != 0) {

          Log.d("Marlow :", "StartMainActivity");

          // The RSS refresh runs only when some project collects RSS. Image files referenced by
          // the stored feed items are deleted first, then the table is ensured and emptied, and
          // downloadRssFeedItems fills it again. The paths must be read before the table is
          // emptied, or those files would stay on disk.
          if(ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss()) {
              if (RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
                  for (String path : RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths()) {
                      File f = new File(path);
                      // The boolean result of delete is ignored, so missing files are skipped
                      // without notice.
                      f.delete();
                  }
              }
              RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).createRssFeedItemsTable();
              RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).emptyRssFeedItemsTable();
              ApplicationContext.downloadRssFeedItems();
          }
        }
        
        // The database is copied only in debug mode and only when external storage is mounted,
        // into a temp folder under its root.
        if (ApplicationContext.isDebugMode() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DatabaseHandler.getInstance(this.mCtx).copyDb(Environment.getExternalStorageDirectory() + "/temp/");
        }
        
        Intent intent = new Intent(mActivity, ApplicationContext.getContentViewActivityClass());
        // The content view starts here, before onPostExecute finishes the launching activity.
        mActivity.startActivity(intent);
        
        return true;
      } catch (Exception e1) {
        this.e = new Exceptions.ApplicationException("Exception", e1);
      }
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // Ready is set back to true whatever the outcome, undoing the false set in onPreExecute.
    ApplicationContext.setReady(true);
    if (this.e != null) {
      (new AlertDialog.Builder(this.mActivity))
          .setTitle(R.string.app_name)
          .setMessage(String.format("%s\r\n%s", this.mActivity.getString(R.string.err_unknown), this.e.getError()))
          .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
              StartMainActivity.this.mActivity.finish();
            }
          }).create().show();
      this.e.printStackTrace();
    } else {
      // With auto update on and a connected state, finishing waits for ContentUpdateCheck to run
      // its Runnable; otherwise the activity finishes at once.
      if (ApplicationContext.getAutoUpdateCheck()) {
        int st = Conn.isOnline();
        // 1 and 2 are the connected states
        if (st == 1 || st == 2) {
          ContentUpdateCheck updater = new ContentUpdateCheck(null, new Runnable() {
            public void run() {
              StartMainActivity.this.mActivity.finish();
            }
          });
          updater.execute();
        } else {
          this.mActivity.finish();
        }
      } else {
        this.mActivity.finish();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    // This runs on the UI thread before the background work. A failure is stored rather than
    // thrown, so doInBackground can see it and skip its work.
    try {
      ApplicationContext.setReady(false);
      Project defaultProject = ProjectDAO.getInstance(this.mCtx).selectByIdNoLang(ProjectDAO.getInstance(this.mCtx).getDefaultProject());
      if (defaultProject != null) {
        ApplicationContext.setDefaultHelp(defaultProject.getHelp_page());
        ApplicationContext.setDefaultProject(defaultProject.getId());
      }
      ApplicationContext.updateLanguage();
    } catch (Exception e1) {
      e1.printStackTrace();
      this.e = new Exceptions.ApplicationException("Exception", e1);
    }
  }

}
