/*
 * Reuses the shared settings screen, hides its back button and turns the update button into a
 * manual update check. A click opens a progress dialog and starts the RSS and tourist-database
 * downloads. Only when the database download finishes does a background task check the stored
 * project ids against the server. Its result picks one of three outcomes: a prompt to get a newer
 * app from the store, a notice that updated content needs a restart, or no dialog at all. The
 * dialog object is not kept; progress and closing go through Conn's static sendShow, sendMessage
 * and sendClose calls.
 */
package hu.jalmetra.plebaniatemplom.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.RssDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.plebaniatemplom.R;

import java.util.ArrayList;

public class SettingsActivity extends hu.jalmetra.EContentViewer.Activity.SettingsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageButton) findViewById(R.id.btnBack)).setVisibility(View.GONE);
        Button btn = ((Button) findViewById(R.id.btnCheckUpdates));

        // On click the flow runs in order: show progress, download the project RSS feeds and the
        // tourist database, then check projects for updates.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not stored; the rest of the flow uses only Conn.sendShow,
                // sendMessage and sendClose.
                new EventsDownloadDialog(SettingsActivity.this);
                Conn.sendShow();
                // The RSS task's onFinish is empty, so nothing waits on it; the project check
                // below is chained only to the tourist-database task.
                new RssDownload() {
                    @Override
                    public void onFinish() {
                    }
                }.execute();
                new TurisztikaiAdatbazisDownload(SettingsActivity.this, true) {
                    @Override
                    public void onFinish() {
                        // Flags ContentViewActivity to reload on resume, set before the project
                        // check so it holds even if that check fails.
                        ContentViewActivity.shouldReloadOnResume = true;

                        new AsyncTask<Void, Void, ArrayList<Integer>>() {
                            // Filled in doInBackground and read in onPostExecute; stays empty if
                            // the server call throws, and the null checks below cover a null
                            // result.
                            ArrayList<ProjectUpdateData> projects = new ArrayList<>();

                            @Override
                            protected ArrayList<Integer> doInBackground(Void... voids) {
                                ArrayList<Integer> ids = new ArrayList<>();
                                try {
                                    // Reports step 1 of getUpdateMaxSteps(true); for a total of 3
                                    // the text ends in " 1/3".
                                    String msg = ApplicationContext.getAppContext().getString(R.string.msg_download_data) + " " + 1 + "/" + ApplicationContext.getUpdateMaxSteps(true);
                                    Conn.sendMessage(msg);
                                    projects = Conn.checkProjectsUpdate(ProjectDAO.getInstance(SettingsActivity.this).getProjectIdsGrouped());
                                    for (ProjectUpdateData item : projects) {
                                        // Only updateable projects' ids are returned, and whether
                                        // that list is empty decides which branch of onPostExecute
                                        // runs.
                                        if (item.isUpdateable()) {
                                            ids.add(item.getId());
                                        }
                                    }
                                } catch (Exceptions.ApplicationException e) {
                                    // On failure the ids gathered so far are still returned, which
                                    // can be an empty list, and an empty list is handled as
                                    // up-to-date data.
                                    Log.e("TurisztikaiADownl", "", e);
                                }
                                return ids;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<Integer> ids) {
                                super.onPostExecute(ids);
                                // Closes the progress before any dialog below is shown.
                                Conn.sendClose();

                                if (ids.isEmpty()) {//friss adat
                                    // The store check uses only the first project's
                                    // getMaxFrameworkOnMarket, and getFWVersion must hold a
                                    // decimal integer or parseInt throws. Example: market 12
                                    // against version "11" shows the store prompt; 11 against "11"
                                    // shows nothing.
                                    if (projects != null && !projects.isEmpty() && projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(ApplicationContext.getFWVersion())) {
                                        BaseDialog dialog = new BaseDialog(SettingsActivity.this, getString(R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
                                            @Override
                                            public void onSend() {
                                                openMarket();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked() {
                                            }
                                        };
                                        dialog.setQuestion(getString(R.string.new_app_on_market_msg));
                                        dialog.show();
                                    }
                                } else {//valami frissíteni kell, de lehet változott az apk verzió is ráadásul
                                    // With updates pending but a null or empty projects list, no
                                    // dialog is shown.
                                    if (!(projects == null || projects.isEmpty())) {//we have at least 1
                                        // A newer app in the store takes precedence over the
                                        // restart notice, so at most one of the two dialogs
                                        // appears.
                                        if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(ApplicationContext.getFWVersion())) {
                                            BaseDialog dialog = new BaseDialog(SettingsActivity.this, getString(R.string.new_app_on_market_title), getString(R.string.refresh), getString(R.string.cancel)) {
                                                @Override
                                                public void onSend() {
                                                    openMarket();
                                                }

                                                @Override
                                                public void onNegativeButtonClicked() {
                                                }
                                            };
                                            dialog.setQuestion(getString(R.string.new_app_on_market_msg));
                                            dialog.show();
                                        } else {
                                            // No title and only an OK button; both handlers are
                                            // empty, so the dialog only informs.
                                            BaseDialog dialog = new BaseDialog(SettingsActivity.this, null, getString(R.string.btn_ok), null) {
                                                @Override
                                                public void onNegativeButtonClicked() {
                                                }

                                                @Override
                                                public void onSend() {
                                                }
                                            };
                                            dialog.setQuestion(getString(R.string.msg_content_update_should_restart));
                                            dialog.show();
                                        }
                                    }

                                }
                            }
                        }.execute();
                    }
                }.setAllStatusByConfig().execute();
            }
        });
    }

    private void openMarket() {
        // The google_play_url string is formatted with this package name; an empty result opens
        // nothing.
        String url = getString(R.string.google_play_url, getPackageName());
        if (!Toolkit.isNullOrEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            startActivity(intent);
        }
    }
}
