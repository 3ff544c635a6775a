/*
 * Shows a registration form inside the base page's layout_2 and fills the nickname selector with
 * prefixes fetched from Conn in the background. register(View) validates the form, then hands a
 * task to ApplicationContext.doWithCheckNetDialog. That task builds a User, sends it to
 * Conn.registerUser behind a spinner the user cannot cancel, and reports the result in a dialog.
 * On success, OK closes the screen.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.User;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.widgets.DialogSelect;

import java.util.List;

public class RegistrationActivity extends NativePageBase {
	protected EditText email;
	protected EditText password;
	protected EditText passwordConfirm;
	protected String selectedNickname;
	protected DialogSelect nickname;
	protected Button register;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_registration, null);

        layout_2.addView(v);
        TypeFaceHandler.setFont(v, ApplicationContext.typeface);
		nickname = (DialogSelect)findViewById(R.id.nickname);;
        email = (EditText)findViewById(R.id.email);;
        password = (EditText)findViewById(R.id.password);;
        passwordConfirm = (EditText)findViewById(R.id.password_confirm);;
        // The selector stays disabled from onPreExecute until onPostExecute has set the fetched
        // items, so no choice can be made from an empty list.
        new AsyncTask<Void, Void, List<String>>(){
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				nickname.setEnabled(false);
			}
			@Override
			protected List<String> doInBackground(Void... params) {
				return Conn.getNicknamePrefixes();
			}
			@Override
			protected void onPostExecute(List<String> result){
				super.onPostExecute(result);
				nickname.setItems(result);
				nickname.setEnabled(true);
			}
        }.execute();
        
	}
	protected boolean validate(){
		boolean status = true;
		// Each check is skipped once status is false. All four fields must be non-empty, the email
		// must match the pattern, and both passwords must be equal.
		status = status && !nickname.getText().toString().isEmpty();
		status = status && !email.getText().toString().isEmpty();
		status = status && !password.getText().toString().isEmpty();
		status = status && !passwordConfirm.getText().toString().isEmpty();
		status = status && email.getText().toString().matches("^[a-zA-Z0-9!#$%&'*+\\\\/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+\\\\/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$");
		status = status && password.getText().toString().equals(passwordConfirm.getText().toString());
		return status;
	}
	public void register(View view){
		if (!validate()){
			BaseDialog bd = new BaseDialog(this, null, getString(R.string.ok), null) {
	
				@Override
				public void onSend() {					
				}
	
				@Override
				public void onNegativeButtonClicked() {
				}
				
			};
			bd.setQuestion(getString(R.string.registration_validation_error));
			bd.show();
		}else{
			// The task is passed in without being executed here. doWithCheckNetDialog decides
			// whether it runs.
			ApplicationContext.doWithCheckNetDialog(this,
					new AsyncTask<Void, Void, Boolean>(){
						SpinnerDialog sd;
						User user;
						@Override
						protected void onPreExecute(){
							super.onPreExecute();
							sd = new SpinnerDialog(RegistrationActivity.this);
							sd.setCancelable(false);
							sd.show();
							// The User is built from the views in onPreExecute, which runs on the
							// UI thread, so doInBackground only reads the prepared object.
							user = new User();
							user.setNickname(nickname.getText().toString());
							user.setEmail(email.getText().toString());
							// The entered password is stored on the User through setApiKey.
							user.setApiKey(password.getText().toString());
						}
	
						@Override
						protected Boolean doInBackground(Void... params) {
							return Conn.registerUser(user);
						}
						@Override
						protected void onPostExecute(final Boolean result){
							super.onPostExecute(result);
							// The spinner is dismissed before the result dialog opens, so the two
							// never show together.
							sd.dismiss();
							 String msg = "";
							if (result){
								msg = getString(R.string.registration_success);
								
							}else{
								msg = getString(R.string.registration_failed);
							}
							
							String caption = getString(R.string.ok);
							BaseDialog bd = new BaseDialog(RegistrationActivity.this, null, caption, null) {
								
								@Override
								public void onSend() {
									// Only a successful registration closes the activity. After a
									// failure, the entered values stay so the user can try again.
									if (result)
										RegistrationActivity.this.finish();
								}
								
								@Override
								public void onNegativeButtonClicked() {
									
								}
							};
							bd.setQuestion(msg);
							bd.show();
							
						}
					}
					, null);
		}
	}
	/**
	 * Closes the screen without validating or sending anything.
	 */
	public void cancel(View view){
		finish();
	}
}
