/*
 * Checks, behind a non-cancelable spinner, whether audio exists for the current app language in
 * any project. If it does and Conn reports it as not yet downloaded, it downloads the audio zip
 * for the default project and hands it to the content parser. Failures in either the check or the
 * download are only logged, so the subclass's onFinish runs on the UI thread in every case before
 * the spinner is dismissed.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public abstract class EditorAudioDownloadTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "EditorAudioDownloadTask";

    protected Context context;
    protected SpinnerDialog spinner;

    public  EditorAudioDownloadTask(Context context) {

        super();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner is created here, so it exists only after execute has been called;
        // onPostExecute relies on that.
        spinner = new SpinnerDialog(context);
        spinner.setCancelable(false);
        spinner.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<Integer> idList = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectAllID();
        int defaultId = ProjectDAO.getInstance(ApplicationContext.getAppContext()).getDefaultProject();

        String curLang = ApplicationContext.getAppLang();

        Boolean contantLang = false;
        try {
            // The flag is set when any returned package's language equals curLang. For example,
            // packages in languages A and B with curLang B set it on the second package.
            ArrayList<AudioPackage> apList = Conn.checkAudioFiles(idList);
            if(!apList.isEmpty()){
                for(AudioPackage ap : apList){
                    if(ap.getLang().equals(curLang)){
                        contantLang = true;
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG,"Hiba a hangfájl ellenőrzésekor", e);
        }

        // A download happens only when the current language has audio and Conn reports it not yet
        // downloaded for that language.
        if(contantLang && !Conn.isAudioFilesDownload(curLang)){
            try {
                String zipFileName = Conn.downloadAudioFiles(defaultId, curLang);
                // A null file name means there is nothing to process; otherwise the zip is parsed
                // into the default project.
                if(zipFileName != null)
                    ApplicationContext.getContentParser().processAudioZip(zipFileName, defaultId, context);
            }catch (Exception e){
                Log.e(TAG, "Hiba a hangfájl letöltésekor", e);
            }
            // The flag is set even when the download or parsing threw, because the catch above
            // only logs.
            ApplicationContext.setEditorSoundDownloaded(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onFinish runs before dismiss, so the spinner is still visible while it runs.
        onFinish();
        spinner.dismiss();
    }

    public abstract void onFinish();
}
