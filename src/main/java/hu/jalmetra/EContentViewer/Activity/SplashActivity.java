package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.FirstRunDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.StartMainActivity;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.InternetRequiredDialog;
import hu.jalmetra.EContentViewer.dialog.MobileDataWarningDialog;

/**
 * Start screen. On the first run it downloads the content package and opens its first page; later
 * it checks the stored package and opens it through StartMainActivity. A start from a notification
 * opens the page the notification's extras name.
 */
public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * Drives the download dialog from the "receiver" broadcasts; the subclass registers it.
	 */
	protected BroadcastReceiver progressReceiver;
	/**
	 * True only between onResume and onPause. startMain checks it so that a download finishing
	 * while the screen is paused does not start an activity from the background.
	 */
	protected boolean isVisible;

	private DownloadDialog downloadDialog;
	/**
	 * Cleared by openNetworkSettings, so the next onResume runs start() again and checks the
	 * network afresh.
	 */
	private boolean started = false;
	private boolean firstRun = false;
	/**
	 * Set when startMain is called while paused. onResume then calls startMain once and clears it.
	 */
	private boolean openOnResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed initialize is only logged, and the splash goes on with whatever state
		// ApplicationContext has.
		try {
			ApplicationContext.initialize();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		ApplicationContext.splashActivity = this;
		ApplicationContext.getInstance().setActiveActivity(this);
		ApplicationContext.updateLanguage(this);

		// The receiver only holds the dialog here. Registering it is left to the subclass, and
		// onPause unregisters it.
		downloadDialog = new DownloadDialog(this);
		DownloadReceiver receiver = new DownloadReceiver();
		receiver.setProgressDialog(downloadDialog);
		progressReceiver = receiver;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		ApplicationContext.getInstance().setActiveActivity(this);
		// Runs once, and again after the user comes back from the network settings.
		if (!started) {
			started = true;
			start();
		} else if (openOnResume) {
			openOnResume = false;
			startMain();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		try {
			// Unregistered from the application context, so it must have been registered there. If
			// it was never registered, IllegalArgumentException is thrown and ignored.
			getApplicationContext().unregisterReceiver(progressReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void start() {
		// Runs before the first-run flag is read and before any DatabaseHandler check in
		// startStored.
		DatabaseHandler.correctDbFile(this);
		firstRun = ApplicationContext.isFirstRun();
		if (firstRun) {
			// There is no package yet, so the first run cannot continue without a network.
			checkNetwork();
		} else {
			startStored();
		}
	}

	/**
	 * Conn.isOnline(): 0 none, 1 wifi, 2 mobile. Mobile data asks first unless it is allowed in the
	 * settings.
	 */
	private void checkNetwork() {
		int online = Conn.isOnline();
		if (online == Enums.ConnectionType.NONE) {
			InternetRequiredDialog dialog = new InternetRequiredDialog(this) {
				@Override
				public void onExit() {
					SplashActivity.this.finish();
				}

				@Override
				public void onSettings() {
					dismiss();
					openNetworkSettings();
				}
			};
			dialog.setDialogMessage(R.string.msg_internet_need);
			dialog.show();
		} else if (online == Enums.ConnectionType.MOBILE && !ApplicationContext.isUseMobileData()) {
			MobileDataWarningDialog dialog = new MobileDataWarningDialog(this) {
				@Override
				public void onExit() {
					SplashActivity.this.finish();
				}

				@Override
				public void onSettings() {
					dismiss();
					openNetworkSettings();
				}

				@Override
				public void onDownload() {
					firstRunDownload();
				}
			};
			dialog.setDialogMessage(R.string.msg_mobile_data);
			dialog.show();
		} else {
			firstRunDownload();
		}
	}

	private void openNetworkSettings() {
		// Makes onResume repeat start() after the user returns from the settings screen, and with
		// it this network check.
		started = false;
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	private void firstRunDownload() {
		showDownloadDialog(getString(R.string.msg_firststart) + "\n" + getString(R.string.msg_downloading));
		FirstRunDownload task = new FirstRunDownload(this);
		task.setDownloadFinishedListener(new FirstRunDownload.DownloadFinishedListener() {
			@Override
			public void onDownloadFinished() {
				// The listener may fire while the activity is paused. startMain then defers itself
				// to onResume.
				startMain();
			}
		});
		task.execute();
	}

	/**
	 * A package that fails DatabaseHandler's checks, or one kept from an older app version, is
	 * downloaded again when a forced update is allowed and the device is on wifi, or on mobile data
	 * that the settings allow. Otherwise the stored package opens as it is.
	 */
	private void startStored() {
		boolean dbOk = ApplicationContext.isDatabaseUpToDate();
		try {
			DatabaseHandler dbh = DatabaseHandler.getInstance(this);
			// Any exception from the handler counts as a bad package, the same as a failed check.
			dbOk = dbOk && dbh.isValid() && dbh.isRecentVersion();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			dbOk = false;
		}

		int online = Conn.isOnline();
		boolean canDownload = online == Enums.ConnectionType.WIFI || (online == Enums.ConnectionType.MOBILE && ApplicationContext.isUseMobileData());
		// A package that needs a check is downloaded only if both a forced update and the current
		// connection allow it. This applies even when the checks above passed.
		if ((!dbOk || ApplicationContext.isNeedToCheckDb()) && ApplicationContext.isNeedforcedupdate() && canDownload) {
			showDownloadDialog(getString(R.string.msg_downloading));
			new ContentUpdateDownload(this, new Runnable() {
				@Override
				public void run() {
					startMain();
				}
			}, true).execute();
		} else {
			// This also runs when the checks failed but there is no allowed connection. In that
			// case the stored package opens as it is.
			startMain();
		}
	}

	private void showDownloadDialog(String message) {
		downloadDialog.setDialogTitle(getString(R.string.app_name));
		downloadDialog.setMessage(message);
		downloadDialog.show();
	}

	/**
	 * The package is in place here: the page ids are read from it, then the content view opens.
	 * The first run and a notification open their page directly; a later run goes through
	 * StartMainActivity, which also runs the update check when auto update is on.
	 */
	protected void startMain() {
		if (!isVisible) {
			openOnResume = true;
			return;
		}
		if (downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		// Must run before the intents below, because the content view reads these
		// ApplicationContext fields.
		setPageIds();

		boolean byNotification = getIntent().getBooleanExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", false);
		if (byNotification || firstRun) {
			Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
			if (byNotification) {
				// All extras of the launching intent are passed on unchanged, so the notification
				// decides which page opens.
				intent.putExtras(getIntent());
			} else {
				// The first run always opens the first page of the content language.
				intent.putExtra("ContentID", ApplicationContext.getFirstPageId(ApplicationContext.getContentLang()));
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("qrcode_navigated", false);
			}
			startActivity(intent);
			// Finished so that Back does not return to the splash.
			finish();
		} else {
			new StartMainActivity(this).execute();
		}
	}

	/**
	 * The page ids the list and detail pages read, from the package's project_param, the way
	 * ApplicationContext's getters read theirs. A missing key keeps the current value.
	 */
	protected void setPageIds() {
		// Every key is looked up in project_param through ProjectParamDAO, whichever DAO declares
		// the constant.
		ApplicationContext.contentFullPage = getParam(PageParamDAO.KEY_CONTENT_FULL_PAGE, ApplicationContext.contentFullPage);
		ApplicationContext.contentItemFullPage = getParam(PageParamDAO.KEY_CONTENT_ITEM_FULL_PAGE, ApplicationContext.contentItemFullPage);
		ApplicationContext.contentFullPageSight = getParam(ProjectParamDAO.KEY_CONTENT_FULL_PAGE_SIGHT, ApplicationContext.contentFullPageSight);
		ApplicationContext.contentFullPageEvent = getParam(ProjectParamDAO.KEY_CONTENT_FULL_PAGE_EVENT, ApplicationContext.contentFullPageEvent);
		ApplicationContext.contentFullPageTour = getParam(ProjectParamDAO.KEY_CONTENT_FULL_PAGE_TOUR, ApplicationContext.contentFullPageTour);
		ApplicationContext.contentListPage = getParam(PageParamDAO.KEY_CONTENT_LIST_PAGE, ApplicationContext.contentListPage);
		ApplicationContext.contentListItemPage = getParam(PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE, ApplicationContext.contentListItemPage);
		ApplicationContext.contentItemListItemPage = getParam(PageParamDAO.KEY_CONTENT_ITEM_LIST_ITEM_PAGE, ApplicationContext.contentItemListItemPage);
		ApplicationContext.contentListItemPageSight = getParam(PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_SIGHT, ApplicationContext.contentListItemPageSight);
		ApplicationContext.contentListItemPageEvent = getParam(PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_EVENT, ApplicationContext.contentListItemPageEvent);
		ApplicationContext.contentListItemPageTour = getParam(PageParamDAO.KEY_CONTENT_LIST_ITEM_PAGE_TOUR, ApplicationContext.contentListItemPageTour);
		ApplicationContext.eventListPage = getParam("event_list_page", ApplicationContext.eventListPage);
		// A value of 0 is treated as unset, whether the key is missing or stores "0". If the
		// lookup throws, the value stays 0.
		if (ApplicationContext.eventListPage == 0) {
			// Without the parameter, the default project's own event list page.
			try {
				ApplicationContext.eventListPage = ApplicationContext.getEventListPageId(ApplicationContext.getContentLang());
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Returns the default when the key is missing, empty or not an integer. For example, "12"
	 * gives 12, and "abc" logs the error and gives defaultValue.
	 */
	private int getParam(String key, int defaultValue) {
		ProjectParam projectParam = ProjectParamDAO.getInstance(this).selectByKey(key);
		if (projectParam != null && !Toolkit.isNullOrEmpty(projectParam.getValue())) {
			try {
				return Integer.parseInt(projectParam.getValue());
			} catch (NumberFormatException e) {
				Log.e(TAG, "", e);
			}
		}
		return defaultValue;
	}
}
