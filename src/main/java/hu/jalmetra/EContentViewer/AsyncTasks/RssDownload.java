/*
 * Asks ApplicationContext to download RSS data on a background thread, then calls the subclass's
 * onFinish on the UI thread.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;

/**
 * RSS Content download
 */
public abstract class RssDownload extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "RssDownload";
    protected Context context;

    @Override
    protected Void doInBackground(Void... voids) {
        Log.e("Marlow", "Itt letölti a híreket");
        // The true flag is passed through and nothing is returned to check, so onFinish runs
        // whatever the download did.
        ApplicationContext.getInstance().maybeDownloadRssData(true);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onFinish();
    }

    public abstract void onFinish();
}
