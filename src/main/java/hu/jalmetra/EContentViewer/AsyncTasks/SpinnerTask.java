/*
 * Runs any Runnable on a background thread while a non-cancelable spinner dialog is shown. The
 * constructor only builds the AsyncTask and start executes it. onPreExecute shows the spinner, and
 * onPostExecute dismisses it once the Runnable returns.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tinymission.rss.SpinnerDialog;

public class SpinnerTask {

    private SpinnerDialog sd;
    private AsyncTask<Void, Void, Void> task;

    public SpinnerTask(final Context context, final Runnable runnable){

        // The task is built once and an AsyncTask can be executed only once, so start may be
        // called a single time per SpinnerTask.
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                sd = new SpinnerDialog(context);
                sd.setCancelable(false);
                sd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // A null runnable simply shows and then dismisses the spinner.
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                sd.dismiss();
            }
        };
    }

    public void start(){
        task.execute();
    }


}
