/*
 * Asks the server which locally known projects have updates and, if any do, asks the user whether
 * to download them. doInBackground collects the IDs of updateable projects into projids.
 * onPostExecute opens the yes/no dialog if there are any; if nothing is updateable or the check
 * failed, it runs the callback directly, so a failed check is not reported to the user. Choosing
 * yes clears the database up-to-date flag and starts ContentUpdateDownload through the network
 * check dialog; choosing no just runs the callback.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions.ApplicationException;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@Deprecated
public class ContentUpdateCheck extends AsyncTask<Void, Integer, Boolean> {

	static final String TAG = ContentUpdateCheck.class.getName();

	ApplicationException e = null;

	/**
	 * IDs of projects reported updateable. They are filled on the background thread and read only
	 * after it finishes.
	 */
	ArrayList<Integer> projids = new ArrayList<Integer>();

	ProgressDialog pd = null;

	Context mCtx = null;

	Activity mActivity = null;

	Runnable mPostExec = null;

	public ContentUpdateCheck(Activity activity, Runnable postExec) {

		if (activity == null)
			activity = ApplicationContext.getInstance().getActiveActivity();

		this.mActivity = activity;
		this.mCtx = ApplicationContext.getAppContext();
		this.mPostExec = postExec;

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {

			// The grouped local project IDs go to the server in one call, and only the entries
			// marked updateable are kept.
			ArrayList<Integer> ids = ProjectDAO.getInstance(mCtx).getProjectIdsGrouped();
			ArrayList<ProjectUpdateData> res = new ArrayList<ProjectUpdateData>();

			res = Conn.checkProjectsUpdate(ids);
			for (ProjectUpdateData puc : res) {
				if (puc.isUpdateable()) {
					projids.add(puc.getId());
				}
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

		if (pd != null && pd.isShowing())
			pd.dismiss();

		if (e == null) {

			if (projids.size() > 0)
				contentUpdateQuestionDialog();
			else {
				if (mPostExec != null)
					mPostExec.run();
			}
		} else {
			if (mPostExec != null)
				mPostExec.run();
		}
	}

	protected void onProgressUpdate(Integer... values) {
	}

	private void contentUpdateQuestionDialog() {

		// The active activity is looked up again because the one captured at construction may no
		// longer be in front when the check finishes.
		mActivity = ApplicationContext.getInstance().getActiveActivity();

		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		TextView text = (TextView) dialog.findViewById(R.id.question_text);
		text.setText(R.string.msg_content_update_question);

		Button positiveBtn = (Button) dialog.findViewById(R.id.positive_btn);
		positiveBtn.setText(R.string.btn_yes);

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing the flag makes ContentPackageProcessTask take its full reparse branch
				// once the download chain reaches it.
				ApplicationContext.setDatabaseUpToDate(false);

				// Both callables dismiss the dialog and run the callback, so either outcome of the
				// network check ends the flow the same way.
				ApplicationContext.doWithCheckNetDialog(
						mActivity,
						new ContentUpdateDownload(mActivity, mPostExec),
						projids.toArray(new Integer[projids.size()]),
						new Callable<Void>() {
							@Override
							public Void call() {
								dialog.dismiss();
								
								if (mPostExec != null)
									mPostExec.run();
								
								return null;
							}
						}, new Callable<Void>() {
							@Override
							public Void call() {

								dialog.dismiss();
								
								if (mPostExec != null)
									mPostExec.run();
								
								return null;
							}
						});

				dialog.dismiss();

			}
		});

		Button negativeBtn = (Button) dialog.findViewById(R.id.negative_btn);
		negativeBtn.setText(R.string.btn_no);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (mPostExec != null)
					mPostExec.run();

			}
		});

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The dialog is not cancelable, so the flow continues only through the yes or no button.
		dialog.setCancelable(false);

		dialog.show();

	}

	@Override
	protected void onPreExecute() {

	}

}
