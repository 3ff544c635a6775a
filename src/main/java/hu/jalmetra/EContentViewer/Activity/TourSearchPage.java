/*
 * Lets the user pick tour categories and an optional search word, then opens the content view
 * activity with the chosen category ids. onCreate builds the UI and starts TourCategoryAsync,
 * which loads the categories from the database off the main thread and then builds one checkbox
 * row per category. Each row's listener keeps selectedCategories in step with its box. The refresh
 * button checks connectivity, downloads the tourism data and reruns TourCategoryAsync when the
 * download finishes.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MobileDataWarningDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.util.ArrayList;
import java.util.List;

public class TourSearchPage extends NativePageBase {

	private static final String TAG = "TourSearchPage";

	/**
	 * Intent extra read in onCreate; its value is forwarded as ContentID when searching, and
	 * defaults to 0 if absent.
	 */
	public static final String EXTRA_LIST_PAGE_ID = "hu.jalmetra.econtentviewer.LIST_PAGE_ID";
	/**
	 * Intent extra holding the category group ids that are passed to the DAO to filter which
	 * categories are loaded.
	 */
	public static final String EXTRA_CATEGORIES = "hu.jalmetra.econtentviewer.CATEGORIES";

	EditText etName;
	RelativeLayout btnSearch;

	LinearLayout list;

	private List<TourCategory> tourCategoryList = new ArrayList<TourCategory>();

	/**
	 * Last text read from etName by search(); an empty value means no search word is sent.
	 */
	String keresoszo = "";

	TextView tvSelectAll;
	MyCheckBox cbSelectAll;

	Button btRefresh;
	
	Typeface ubuntuLight;

	ArrayList<Integer> categoryGroups;
	int listPageId;

	/**
	 * Ids of the checked categories, passed as selected_category_ids. Every listener reads this
	 * field at call time, so when the list is replaced (select-all unchecked, or after a search)
	 * all row listeners use the new list.
	 */
	public ArrayList<Integer> selectedCategories = new ArrayList<Integer>();

	/** Az osszes kategoria azonositoja */
	private List<Integer> allCategories;

	TextView tvLastUpdate;

	/**
	 * Checkboxes of the rows currently shown, walked by the select-all listener.
	 */
	List<MyCheckBox> categoryCheckBoxes = new ArrayList<MyCheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		LayoutInflater inflater = getLayoutInflater();
		View ll = inflater.inflate(R.layout.tour_search_page, null);
		setLayout(ll);

		categoryGroups = getIntent().getIntegerArrayListExtra(EXTRA_CATEGORIES);
		listPageId = getIntent().getIntExtra(EXTRA_LIST_PAGE_ID, 0);

		// Loaded before initUI, which applies it to the last-update label.
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

		initUI();

		new TourCategoryAsync().execute();
	}

	protected void search() {

		// The word is read and stored in the same test. An empty word is accepted and searches by
		// category only. One or two characters, e.g. "ab", show the too-short message, while "abc"
		// or longer passes.
		if (!Toolkit.isNullOrEmpty(keresoszo = etName.getText().toString()) && keresoszo.length() < 3) {

			showSearchWordTooShortDialog();

		} else {
			Intent contentPage = new Intent(this, ApplicationContext.getContentViewActivityClass());
			contentPage.putExtra("ContentID", listPageId);
			contentPage.putExtra("PageType", Enums.PageType.ptContent);
			contentPage.putExtra("selected_category_ids", selectedCategories);
			contentPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// search_word is added only for a non-empty word, so an empty search sends no text
			// filter.
			if (!Toolkit.isNullOrEmpty(keresoszo)) {
				contentPage.putExtra("search_word", keresoszo);
			}
			startActivity(contentPage);

			// Once every category is selected, the list is rebuilt from allCategories, so it keeps
			// matching the checked boxes on screen.
			if (allCategories.size() == selectedCategories.size())
				selectedCategories = new ArrayList<Integer>(allCategories);
		}
	}

	private void showSearchWordTooShortDialog() {
		ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
	}

	private void showWrongDateDialog() {
		ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_wrong_date));
	}

	private void showNoResultDialog() {
		ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_no_result_found));
	}

	private void initUI() {
		etName = (EditText) findViewById(R.id.et_tour);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);

		list = (LinearLayout) findViewById(R.id.list);

		tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
		tvLastUpdate.setTypeface(ubuntuLight);
		tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(this)));

		cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
		cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {

			@Override
			public void onChecked(boolean isChecked) {
				// Replacing the list before the loop leaves it empty when unchecking, whatever the
				// row listeners remove.
				if (!isChecked) {
					selectedCategories = new ArrayList<Integer>();
				}
				for (MyCheckBox checkBox : categoryCheckBoxes) {
					checkBox.setChecked(isChecked);
				}
			}
		});

		tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		btRefresh = (Button) findViewById(R.id.bt_refresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
	}

	private void refreshData() {
		try {
			// Value 1 refreshes at once. Value 2 refreshes only if mobile data use is allowed or
			// the user confirms in the warning dialog. Value 0 offers Wi-Fi settings or a retry.
			// Any other value does nothing.
			int onlineType = Conn.isOnline();
			if (onlineType == 1) {

				doRefresh();

			} else if (onlineType == 2) {

				if (ApplicationContext.isUseMobileData()) {

					doRefresh();

				} else {
					MobileDataWarningDialog dialog = new MobileDataWarningDialog(this) {

						@Override
						public void onSettings() {
							startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
						}

						@Override
						public void onExit() {
							dismiss();
						}

						@Override
						public void onDownload() {
							doRefresh();
						}
					};
					dialog.setDialogMessage(R.string.msg_mobile_data);
					dialog.show();
				}

			} else if (onlineType == 0) {

				new NetCheckDialog3(this) {

					@Override
					public void onSettings() {
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
					}

					@Override
					public void onAgain() {
						doRefresh();
					}
				}.show();

			}

		} catch (Exception e) {
			// An exception from the connectivity check or the dialogs is logged, and the refresh
			// is dropped.
			Log.e(TAG, "", e);
		}
	}

	protected void doRefresh() {

		// letoltes kezdese
		new EventsDownloadDialog(this);

		// Paired with the Conn.sendClose call in onFinish once the download completes.
		Conn.sendShow();

		new TurisztikaiAdatbazisDownload(this, false) {
			@Override
			public void onFinish() {
				// After closing, the categories are reloaded so new data shows, and the
				// last-update text is re-read from Prefs.
				Conn.sendClose();

				(new TourCategoryAsync()).execute();
				// update datum beallitasa
				tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(TourSearchPage.this)));
			}
		}.setAllStatusByConfig().execute();
	}

	private void initTourCategoryList() {

		// Clearing views, boxes and selections first stops a reload from duplicating rows or
		// keeping ids of categories that are gone. After a reload, nothing is selected.
		list.removeAllViews();
		categoryCheckBoxes.clear();
		selectedCategories.clear();

		final LayoutInflater inflater = getLayoutInflater();

		list.removeAllViews();

		for (final TourCategory category : tourCategoryList) {
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
			final MyCheckBox checkBox = (MyCheckBox) linearLayout.findViewById(R.id.checkBox);

			TextView tv = (TextView) linearLayout.findViewById(R.id.textView);
			ImageView im = (ImageView) linearLayout.findViewById(R.id.imageView);
			checkBox.setListener(new MyCheckBox.MyCheckBoxListener() {

				@Override
				public void onChecked(boolean isChecked) {
					// "Select all" also checks boxes that are already checked, so an id is added
					// only once.
					if (isChecked) {
						if (!selectedCategories.contains(category.id))
							selectedCategories.add(category.id);
					} else {
						// Boxing the id makes this remove by value. remove(int) would treat the id
						// as an index, so with selected ids [5, 7] removing 5 would throw instead
						// of removing it.
						selectedCategories.remove(new Integer(category.id));
					}

				}
			});
			checkBox.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
			tv.setText(category.name);
			tv.setTypeface(ubuntuLight);
			// The list is cleared at the start of each load, so select-all only toggles the boxes
			// that are shown.
			categoryCheckBoxes.add(checkBox);
			list.addView(linearLayout);
		}
	}

	@Override
	public void backToFirstPage() {
		finish();
	}

	public class TourCategoryAsync extends AsyncTask<Void, Void, Void> {
		LinearLayout rl;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			rl = (LinearLayout) findViewById(R.id.ll_category_list);
			rl.setVisibility(View.GONE);
			// Search stays disabled until a load succeeds, because search() reads allCategories,
			// which is only set in doInBackground.
			btnSearch.setEnabled(false);

		}

		@Override
		protected Void doInBackground(Void... voids) {

			// lang comes from the base page. A null result leads to the empty-database dialog in
			// onPostExecute.
			tourCategoryList = TourCategoryDAO.getInstance(TourSearchPage.this).selectAllWithInstance(lang,categoryGroups);

			// Built even when the query returns null, so after this runs it is an empty list, not
			// null.
			allCategories = new ArrayList<Integer>();
			if (tourCategoryList != null) {
				for (TourCategory tc : tourCategoryList) {
					allCategories.add(tc.id);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// On null, the category list stays hidden and search stays disabled. The dialog either
			// runs refreshData or closes the page.
			if (tourCategoryList == null) {

				String positiveButtonCaption = getString(R.string.refresh);
				String negativeButtonCaption = getString(R.string.cancel);

				BaseDialog bd = new BaseDialog(TourSearchPage.this, "", positiveButtonCaption, negativeButtonCaption) {

					@Override
					public void onSend() {
						refreshData();
					}

					@Override
					public void onNegativeButtonClicked() {
						finish();
					}

				};

				bd.setQuestion(getString(R.string.empty_database));

				bd.show();

			} else {

				initTourCategoryList();
				rl.setVisibility(View.VISIBLE);
				btnSearch.setEnabled(true);
			}

		}

	}
}
