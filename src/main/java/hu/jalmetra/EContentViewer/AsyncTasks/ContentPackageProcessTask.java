/*
 * Turns unpacked content into the local database in the background, then hands control back to the
 * caller. onPreExecute posts a processing message and marks the app not ready. doInBackground
 * checks whether the database is flagged up to date. If it is not, it reparses the content XML and
 * updates the application; if it is, it only updates the projects' previous publish dates. It then
 * updates files either way. onPostExecute marks the app ready, then shows an error dialog or
 * records the successful update, runs the callback or starts the main activity, and always sends a
 * close message through Conn.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions.ApplicationException;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

@Deprecated
public class ContentPackageProcessTask extends AsyncTask<Void, Integer, Boolean> {

	static final String TAG = ContentPackageProcessTask.class.getName();

	ApplicationException e = null;

	Context mCtx = null;

	Activity mActivity = null;

	Runnable mPostExec = null;

	ArrayList<Integer> mProjIds;

	public ContentPackageProcessTask(Activity activity, ArrayList<Integer> mProjIds,
			Runnable postExec) {

		// With no activity given, the currently active one is used for dialogs and navigation.
		if (activity == null) {
			activity = ApplicationContext.getInstance().getActiveActivity();
		}

		this.mProjIds = mProjIds;
		this.mActivity = activity;
		this.mCtx = ApplicationContext.getAppContext();
		this.mPostExec = postExec;

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		Boolean ret = false;

		try {
			// Opens the database before processing
			DatabaseHandler.getInstance(mCtx).rawQuery("PRAGMA user_version", null).close();
			
			Log.d(TAG, "DB up to date: " + ApplicationContext.isDatabaseUpToDate());
			
			Boolean updated;
			// ContentUpdateCheck clears the up-to-date flag before it starts a download, so an
			// update reached that way takes the full reparse branch.
			if (!ApplicationContext.isDatabaseUpToDate()) {
				
				ApplicationContext.getContentParser().parseXml();
				
				updated = Conn.updateApplication();
			} else {
				updated = ProjectDAO.getInstance(mCtx).updatePreviousPublishDate(mProjIds);
			}
			
			FileDAO.getInstance(mCtx).updateFiles();

			// The optional follow-up task runs on its own AsyncTask, so doInBackground returns
			// without waiting for it.
			final Runnable task = ApplicationContext.getInstance().getRunAfterContentUpdate();
			if (task != null) {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {

						task.run();

						return true;
					}

				}.execute();
			} 
			
			ret = updated;
		} catch (ApplicationException e) {
			this.e = e;
		} catch (Exception e) {
			// Any other exception is wrapped with the generic unknown-error message, so
			// onPostExecute can show it the same way.
			this.e = new ApplicationException(mActivity.getString(R.string.err_unknown), e);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		ApplicationContext.setReady(true);

		if (e != null) {
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(
							String.format("%s\r\n%s", mActivity
									.getString(R.string.err_contentpackage_process), e.getError()))
					.setNeutralButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mActivity != null)
										mActivity.finish();
								}
							})
					.create().show();
		} else {
			// The flags are set only when the update step returned true; a false result still runs
			// the callback below.
			if (result) {

				Log.d(TAG, "setFirstRun(false");
				ApplicationContext.setFirstRun(false);
				ApplicationContext.setLastUpdateInfo();
				ApplicationContext.setDatabaseUpToDate(true);

			}

			if (mPostExec != null)
				mPostExec.run();
			else {
				if (mActivity != null)
					new StartMainActivity(mActivity).execute();
			}
		}

		Conn.sendClose();
	}

	@Override
	protected void onPreExecute() {
		ApplicationContext.updateLanguage();
		Conn.sendMessage(mCtx.getString(R.string.msg_processing));
		ApplicationContext.setReady(false);
	}

}
