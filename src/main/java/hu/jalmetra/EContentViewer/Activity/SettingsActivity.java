/*
 * Settings screen with several controls: a content language spinner, two checkboxes for automatic
 * updates and mobile data, a login/logout button and, when Conn.PUSH_ENABLED is set, a
 * notifications checkbox. A language choice is written into ApplicationContext at once and sets
 * isChanged, which makes onBackPressed return to the first page. The notifications checkbox starts
 * a background task that registers or unregisters every push channel, fetching the channel list on
 * first use. The task then stores the result in Prefs and updates the status text.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.User;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends NativePageBase {
	/**
	 * Once true it stays true, because the spinner listener only ORs new changes into it.
	 */
	boolean isChanged = false;
	KeyValueAdapter mContentLangAdapter;
	Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
	/**
	 * Starts from the intent extra and is replaced by each spinner choice; the push tasks register
	 * channels under this value.
	 */
	String lang;
	Locale myLocale;
	protected static final int REQUEST_LOGIN = 10;
	protected static final int REQUEST_LOGOUT = 11;
	
	protected static final String TAG = "SettingsActivity";
	/**
	 * Null until the first register or unregister task fetches the channels; later tasks reuse
	 * this list.
	 */
	ArrayList<PushChannel> savedChannels;
	TextView tvNotifications;
	boolean isNotificationRegistered;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.updateLanguage(this);
		lang = this.getIntent().getStringExtra("hu.jalmetra.econtentviewer.LANG");
		
		// Sets the notifications checkbox and its text when the screen opens.
		isNotificationRegistered = Prefs.isPushSubscribed(this);

		
		ViewGroup details = (ViewGroup) getLayoutInflater().inflate(R.layout.settings, null);
		// The settings layout is added to the parent's container so the findViewById calls below
		// can find its views.
		layout_2.addView(details);
		TypeFaceHandler.setFont(details, ApplicationContext.typeface);

		Spinner spinnerContentLang = (Spinner) findViewById(R.id.spinner_lang);

		// Content language selector:

		// Get available lanugages for content
		List<String> langs = ProjectDAO.getInstance(this).getAvailableLanguages();
		mContentLangData = new Hashtable<String, String>(langs.size());

		for (String lArg : langs) {
			// getIdentifier returns 0 when no string resource is named after the code, so such
			// languages are left out of the spinner.
			int id = this.getResources().getIdentifier(lArg, "string", this.getPackageName());
			if (id > 0) {
				String key = lArg;
				String val = getString(id);
				mContentLangData.put(key, val);

			}
		}
		// With one language or none there is nothing to choose, so the spinner and its title are
		// hidden.
		if (mContentLangData.size() <= 1) {
			spinnerContentLang.setVisibility(View.GONE);
			findViewById(R.id.lang_title).setVisibility(View.GONE);
		} else {
			this.mContentLangAdapter = new KeyValueAdapter(this, mContentLangData);
			spinnerContentLang.setAdapter(mContentLangAdapter);

			spinnerContentLang.setEnabled(this.mContentLangAdapter.getCount() > 1);
			
			spinnerContentLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
					// The chosen code becomes both the content language and the app language;
					// isChanged marks that a reload is due once another language is chosen.
					lang = ((KeyValueAdapter)parent.getAdapter()).getValue(pos);
					myLocale = new Locale(lang);
					myLocale.getLanguage();
					
					// Example: with content language "en", picking "hu" makes isChanged true, and
					// picking "en" again afterwards leaves it true.
					isChanged = isChanged || !lang.equals(ApplicationContext.getContentLang());
					ApplicationContext.setContentLang(lang);
					ApplicationContext.setAppLang(myLocale.getLanguage());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// With no selection the spinner goes back to its first item, while lang is
					// taken from the current content language.
					parent.setSelection(0);
					lang = ApplicationContext.getContentLang();
					myLocale = new Locale(lang);
				}
			});

			// Preselects the current content language; because that code equals the current
			// language, selecting it does not set isChanged.
			for (int i=0; i < mContentLangData.size(); i++)  {
				if (((KeyValueAdapter) spinnerContentLang.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())) {
					spinnerContentLang.setSelection(i);
					break;
				}
			}
		}
		
		MyCheckBox cb = (MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate);
		cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		// The automatic update choice goes both to ApplicationContext and to Prefs.
		cb.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setAutoUpdateCheck(isChecked);
				Prefs.saveAutoUpdate(SettingsActivity.this, isChecked);
				
			}
		});
		
		cb = (MyCheckBox) findViewById(R.id.cbYesForMobileData);
		cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cb.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setUseMobileData(isChecked);
				
			}
		});
		
		
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a user is logged in, the button logs out by clearing the user data and
				// ratings in Prefs. Otherwise it opens LoginActivity, and the label is refreshed
				// in onActivityResult.
				if (Prefs.isLoggedIn(SettingsActivity.this)) {
					Prefs.saveUserData(SettingsActivity.this, null);
					Prefs.saveTARatings(SettingsActivity.this, null);
					showLoginState();
				} else {
					startActivityForResult(new Intent(SettingsActivity.this, LoginActivity.class), REQUEST_LOGIN);
				}
			}
		});
		showLoginState();

		((MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate)).setChecked(ApplicationContext.getAutoUpdateCheck());
		((MyCheckBox) findViewById(R.id.cbYesForMobileData)).setChecked(ApplicationContext.isUseMobileData());
		
		// Without push support the notifications section is hidden, if the layout has one.
		if (Conn.PUSH_ENABLED) {
			// notification handling
			MyCheckBox cbNotification = ((MyCheckBox) findViewById(R.id.cbNotifications));
			TextView tvNotifications = ((TextView) findViewById(R.id.tvNotifications));
			
			// The local view is kept in the field so the push tasks' onPostExecute can change its
			// text.
			this.tvNotifications = tvNotifications;
			
			if (!isNotificationRegistered) {
				tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
				cbNotification.setChecked(false);
			} else {
				tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
				cbNotification.setChecked(true);
			}
			
			cbNotification.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
			cbNotification.setListener(new MyCheckBox.MyCheckBoxListener() {
				@Override
				public void onChecked(boolean isChecked) {
					// When isOnline returns 0, only a dialog asking for an internet connection is
					// shown, and no registration call is made.
					if (Conn.isOnline() == 0) {
						String okText = SettingsActivity.this.getString(R.string.ok);
						BaseDialog bd = new BaseDialog(SettingsActivity.this, null, okText, null) {
							@Override
							public void onSend() {
							}
							
							@Override
							public void onNegativeButtonClicked() {
							}
						};
						bd.setQuestion(SettingsActivity.this.getString(R.string.msg_internet_need));
						bd.show();
					} else if (isChecked) {
						registerForNotifications();
					} else {
						unRegisterNotifications();
					}
				}
			});
		} else {
			View notificationsPart = findViewById(R.id.settings_layout_notifications_part);
			if (notificationsPart != null)
				notificationsPart.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The button shows the login label when Prefs holds no user, or the logout label formatted
	 * with the user's nickname.
	 */
	protected void showLoginState() {
		User user = Prefs.getUserData(this);
		((Button) findViewById(R.id.btnLogin)).setText(user == null ? getString(R.string.btn_login) : getString(R.string.btn_logout, user.getNickname()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; the label simply follows whatever user data Prefs now
		// holds.
		if (requestCode == REQUEST_LOGIN) {
			showLoginState();
		}
	}

	/** After a language change the first page is shown in the new language, as the Home button does. */
	@Override
	public void onBackPressed() {
		if (isChanged) {
			// Sends the user to the first page so it is shown in the new language.
			backToFirstPage();
		}
		super.onBackPressed();
	}

	public void registerForNotifications() {
		// Network calls run in doInBackground off the UI thread; onPostExecute updates prefs and
		// views on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			boolean success;
			@Override
			protected Void doInBackground(Void... params) {
				if (savedChannels == null) {
					// The fetched list is cached in the field and in Prefs, so later tasks skip
					// this call.
					savedChannels = (ArrayList<PushChannel>) Conn.getAllPushChannels();
					Prefs.savePushChannels(SettingsActivity.this, savedChannels);
				}
				
				if (savedChannels != null && !savedChannels.isEmpty()) {
					for (PushChannel channel : savedChannels) {
						// success is overwritten on each pass, so it holds the last channel's
						// result; with a null or empty list it stays false and the failure message
						// is shown.
						success = Conn.registerToChannel(channel, lang);
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String text = SettingsActivity.this.getString(R.string.notifications_reg_failed);
				// The subscribed flag is first stored as false and only set to true when success
				// holds.
				Prefs.savePushSubscribed(getApplicationContext(), false);
				if (success) {
					isNotificationRegistered = true;
					Prefs.savePushSubscribed(getApplicationContext(), true);
					text = getResources().getString(R.string.notifications_reg_success);
					tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
				}
				ApplicationContext.showLittleMessage(SettingsActivity.this, text);
			}
		}.execute();
	}

	public void unRegisterNotifications() {
		new AsyncTask<Void, Void, Void>() {
			boolean success;
			@Override
			protected Void doInBackground(Void... params) {
				if (savedChannels == null) {
					savedChannels = (ArrayList<PushChannel>) Conn.getAllPushChannels();
					Prefs.savePushChannels(SettingsActivity.this, savedChannels);
				}
				
				if (savedChannels != null && !savedChannels.isEmpty()) {
					for (PushChannel channel : savedChannels) {
						success = Conn.unRegisterToChannel(channel, lang);
					}
				}
				
		        return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				String text = SettingsActivity.this.getString(R.string.notifications_unreg_failed);
				// The reverse of registration: the flag is stored as true first and only cleared
				// when success holds.
				Prefs.savePushSubscribed(getApplicationContext(), true);
				if (success) {
					isNotificationRegistered = false;
					Prefs.savePushSubscribed(getApplicationContext(), false);
					text = getResources().getString(R.string.notifications_unreg_success);
					tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
				}
				ApplicationContext.showLittleMessage(SettingsActivity.this, text);
			}
		}.execute();
	}

}
