/*
 * Downloads a single file by URL while showing a non-cancelable progress dialog, then records the
 * saved path against a content ID and opens the file. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground passes the dialog and URL to Conn.downloadFile and keeps
 * the returned path in filePath. onPostExecute dismisses the dialog; on success it stores a
 * DownloadedFile row, shows a toast and has the hosting ContentViewActivity show the file, and on
 * failure it only shows a toast.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;

public class FileDownload extends AsyncTask<Void, Integer, Boolean>{

    ProgressDialog progressDialog;
    Context context;

    String filePath;
    String fileUrl;
    int contentId;


    public FileDownload(Context c,String fileUrl, int contentId){
        this.context = c;
        this.fileUrl = fileUrl;
        this.contentId = contentId;

        // The dialog is built from the constructor's context, so that context must be able to host
        // a dialog.
        this.progressDialog = new ProgressDialog(this.context);
        progressDialog.setMax(1);
        progressDialog.setProgress(1);
        // With max and progress both set to 1 and indeterminate on, the bar starts as an
        // unmeasured animation. The dialog itself is handed to Conn.downloadFile.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(this.context.getString(R.string.msg_downloading));
        progressDialog.setMessage(this.context.getString(R.string.msg_loadwait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            this.filePath = Conn.downloadFile(this.fileUrl,this.progressDialog);
            // An empty path counts as failure. A non-empty path is the one stored and opened in
            // onPostExecute.
            if(!filePath.equalsIgnoreCase("")){
                return true;
            }
        } catch (Exceptions.ApplicationException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(aBoolean){
            DownloadedFile df = new DownloadedFile();
            df.setContentId(this.contentId);
            df.setImgPath(this.filePath);
            // Table creation runs before every insert, so the insert does not depend on the table
            // having been created elsewhere.
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).createDownloadedFilesTable();
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(df);
            Toast.makeText(this.context,ApplicationContext.getAppContext().getString(R.string.msg_download_files_successful),Toast.LENGTH_SHORT).show();

            // The context must be a ContentViewActivity.
            ((ContentViewActivity) this.context).showFile(this.filePath);
        }else{
            Toast.makeText(this.context,ApplicationContext.getAppContext().getString(R.string.msg_download_files_failed),Toast.LENGTH_SHORT).show();
        }

    }


}
