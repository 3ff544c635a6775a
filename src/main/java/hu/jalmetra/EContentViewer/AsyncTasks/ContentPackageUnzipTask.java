/*
 * Parses each downloaded content zip in turn and, when all succeed, starts
 * ContentPackageProcessTask with the same project IDs and callback. Progress goes out through
 * Conn: onPreExecute sends the zip count as the maximum, and each zip publishes its index before
 * it is parsed, so three zips publish 0, 1 and 2. A parse failure stops the loop and is shown in a
 * dialog whose close button finishes the activity.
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

import java.util.ArrayList;

@Deprecated
public class ContentPackageUnzipTask extends AsyncTask<String, Integer, Boolean> {

	static final String TAG = ContentPackageUnzipTask.class.getName();

	ApplicationException e = null;

	Context mCtx = null;

	Activity mActivity = null;

	Runnable mPostExec = null;

	ArrayList<Integer> mProjIds;
	
	/**
	 * Count of zips started so far, used as the published progress value.
	 */
	int i = 0;
	int size = 0;

	public ContentPackageUnzipTask(Activity activity, ArrayList<Integer> mProjIds,
			Runnable postExec, int size) {

		if (activity == null)
			activity = ApplicationContext.getInstance().getActiveActivity();

		this.size = size;
		this.mProjIds = mProjIds;
		this.mActivity = activity;
		this.mCtx = ApplicationContext.getAppContext();
		this.mPostExec = postExec;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		Conn.sendProgress(values[0].intValue());
	}
	
	@Override
	protected Boolean doInBackground(String... zipNames) {
		
		Log.d("UnzipTask", "***************  " + size + " **********************");

		try {
			// With no names the task returns false and records no error. onPostExecute then shows
			// no dialog and starts no processing, and the callback is not run.
			if (zipNames.length == 0)
				return false;

			for (String zipName : zipNames) {
				publishProgress(i++);
				ApplicationContext.getContentParser().parsePackageInZip(zipName);
			}
		} catch (ApplicationException e) {
			this.e = e;
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Ready is restored on every outcome before the result is handled.
		ApplicationContext.setReady(true);

		if (e != null) {

			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(
							String.format("%s\r\n%s", mActivity
									.getString(R.string.err_contentpackage_unzip), e.getError()))
					.setNeutralButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (mActivity != null)
										mActivity.finish();
								}
							})
					.create().show();
		} else {
			if (result) {
				new ContentPackageProcessTask(mActivity, mProjIds, mPostExec).execute();
			}

		}
	}

	@Override
	protected void onPreExecute() {
		ApplicationContext.updateLanguage();
		Conn.sendMax(size);
		Conn.sendProgress(1);
		Conn.sendMessage(mCtx.getString(R.string.msg_unzipping));
		ApplicationContext.setReady(false);
	}

}
