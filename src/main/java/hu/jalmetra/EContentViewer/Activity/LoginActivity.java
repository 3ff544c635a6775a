/*
 * Login screen that reads an email and a password and, when both are filled in, runs the login in
 * the background through Conn while a non-cancelable spinner is shown. On success, the user's own
 * ratings and user data are saved to Prefs and the afterLogin hook runs; confirming the result
 * dialog then closes the screen with RESULT_OK. On failure, the dialog only reports the failure
 * and the screen stays open. If either field is empty, no network call is made and a validation
 * message is shown instead.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.User;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

public class LoginActivity extends NativePageBase {

    protected EditText email;
    protected EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login layout is placed inside the inherited layout_2 container and given the app
        // typeface before the EditTexts are looked up by id.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_login, null);
        layout_2.addView(v);
        TypeFaceHandler.setFont(v, ApplicationContext.typeface);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
    }

    /**
     * Click handler whose View argument is unused. Both fields are read on the UI thread and
     * captured as final strings for the background task.
     */
    public void login(View v) {

        final String userEmail = email.getText().toString();
        final String userPassword = password.getText().toString();

        if (!Toolkit.isNullOrEmpty(userEmail) && !Toolkit.isNullOrEmpty(userPassword)) {

            AsyncTask<Void, Void, User> task = new AsyncTask<Void, Void,User>() {

                SpinnerDialog sd;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    sd = new SpinnerDialog(LoginActivity.this);
                    // The spinner cannot be cancelled, so the user cannot leave it while the
                    // request runs; onPostExecute dismisses it on both outcomes.
                    sd.setCancelable(false);
                    sd.show();
                }

                @Override
                protected User doInBackground(Void... voids) {
                    // This runs off the UI thread. Ratings are fetched and saved only when a user
                    // was returned, so a failed login writes nothing to Prefs.
                    User user = Conn.loginUser(userEmail, userPassword);
                    if (user != null) {
                        Prefs.saveTARatings(LoginActivity.this, Conn.getOwnRatings());
                    }
                    return user;
                }

                @Override
                protected void onPostExecute(final User user) {
                    super.onPostExecute(user);

                    String msg = null;

                    if (user != null) {
                        // User data is stored before afterLogin runs, so a subclass hook sees the
                        // saved user.
                        Prefs.saveUserData(getApplicationContext(), user);
                        afterLogin(user);
                        msg = getString(R.string.login_success);
                    } else {
                        msg = getString(R.string.login_failed);
                    }
                    sd.dismiss();

                    BaseDialog dialog = new BaseDialog(LoginActivity.this, null, getString(R.string.ok), null) {
                        @Override
                        public void onSend() {
                            // Only a successful login finishes the screen with RESULT_OK; after a
                            // failure, pressing OK does nothing further, so the user can try
                            // again.
                            if (user != null) {
                                LoginActivity.this.setResult(Activity.RESULT_OK);
                                LoginActivity.this.finish();
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    };
                    dialog.setQuestion(msg);
                    dialog.show();

                }

            };

            // The task is handed to ApplicationContext.doWithCheckNetDialog rather than being
            // executed here directly.
            ApplicationContext.doWithCheckNetDialog(LoginActivity.this, task, null);

        } else {
            BaseDialog dialog = new BaseDialog(LoginActivity.this, null, getString(R.string.ok), null) {
                @Override
                public void onNegativeButtonClicked() {
                }

                @Override
                public void onSend() {
                }
            };
            dialog.setQuestion(getString(R.string.login_validation_error));
            dialog.show();

        }
    }

    public void registration(View v) {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    public void cancel(View v) {
        finish();
    }

    /**
     * akkor fut le amikor sikerül a login.
     */
    protected void afterLogin(User user) {

    }
}
