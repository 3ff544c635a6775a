/*
 * Downloads updated content and routes the result by framework version. For versions "1" and "2",
 * the given project IDs are downloaded as one zip through Conn. A non-empty zip name then starts
 * ContentPackageUnzipTask, which in turn starts ContentPackageProcessTask. For any other version,
 * application data is downloaded directly and the callback or the main activity follows at once.
 * Failures are shown in a dialog whose close button finishes the activity.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions.ApplicationException;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.ArrayList;

@Deprecated
public class ContentUpdateDownload extends AsyncTask<Integer, Integer, Boolean> {

	static final String TAG = ContentUpdateDownload.class.getName();

	ApplicationException e = null;

	Context mCtx = null;

	Activity mActivity = null;

	Runnable mPostExec = null;

	ArrayList<Integer> mProjIds;

	ArrayList<String> mZipList;

	/**
	 * When set, it is passed to the project download. On other framework versions it instead
	 * resets the application's last update time to 0 before downloading.
	 */
	boolean mForced = false;

	public ContentUpdateDownload(Activity activity, Runnable postExec) {

		if (activity == null)
			activity = ApplicationContext.getInstance().getActiveActivity();

		this.mActivity = activity;
		this.mCtx = ApplicationContext.getAppContext();
		this.mPostExec = postExec;

	}

	public ContentUpdateDownload(Activity activity, Runnable postExec, boolean forced) {
		this(activity, postExec);
		mForced = forced;
	}

	@Override
	protected void onPreExecute() {
		// The lists are recreated here, on the UI thread, before doInBackground fills them.
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<Integer>();
		ApplicationContext.updateLanguage();
		Conn.sendMessage(mCtx.getString(R.string.msg_downloading));
		Conn.sendShow();
		ApplicationContext.setReady(false);
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		try {

			// Example: version "3" takes this branch and leaves mZipList empty, so onPostExecute
			// goes straight to the callback.
			if (!ApplicationContext.getFWVersion().equalsIgnoreCase("1")
					&& !ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
				if (mForced)
					ApplicationContext.setApplicationLastUpdate(0L);

				ApplicationContext.getInstance().downloadApplicationData(true);

			} else {

				for (int n = 0; n < params.length; n++) {
					mProjIds.add(params[n]);
				}

				String zipName = Conn.downloadProjects(mProjIds, mForced);

				if (!Toolkit.isNullOrEmpty(zipName))
					mZipList.add(zipName);
			}
			return true;
		} catch (ApplicationException e) {
			this.e = e;
		} catch (Exception e) {
			this.e = new ApplicationException("Exception", e);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (e == null) {
			// At most one zip name is ever added, so the unzip task is started with a count of 1.
			if (mZipList.size() != 0
					&& (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext
							.getFWVersion().equalsIgnoreCase("2"))) {
				new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, mZipList.size())
						.execute(mZipList.toArray(new String[mZipList.size()]));
			} else {

				// With no callback, the main activity is started if an activity is known.
				if (mPostExec != null)
					mPostExec.run();
				else
					if (mActivity != null)
				new StartMainActivity(mActivity).execute();
			}

		} else {

			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(
							String.format("%s\r\n%s", mActivity
									.getString(R.string.err_download_content), e.getError()))
					.setNeutralButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ContentUpdateDownload.this.mActivity.finish();
								}
							})
					.create().show();

			e.printStackTrace();
		}
	}

}
