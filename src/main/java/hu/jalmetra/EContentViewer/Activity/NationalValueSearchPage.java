/*
 * Search form for national values. Two background tasks load the categories (filtered by lang and
 * by the category groups from the intent) and the value stores from local DAOs, then build one
 * checkbox row per category and a single-choice store dialog. The category checkboxes keep
 * selectedCategories up to date, and the store label holds the confirmed store name. Searching
 * validates the typed word, resolves the store by name and opens the content view activity with
 * the chosen filters. Refresh checks connectivity, downloads the database again and reruns both
 * load tasks, which rebuild the views and reset the selection.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueStoreDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MobileDataWarningDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.util.ArrayList;
import java.util.List;

public class NationalValueSearchPage extends NativePageBase {

    private static final String TAG = "NationalValueSearchPage";

    /**
     * Content page id that search results open on; it is 0 when the intent does not carry it.
     */
    int listPageId;

    public static final String EXTRA_LIST_PAGE_ID = "hu.jalmetra.econtentviewer.LIST_PAGE_ID";
    public static final String EXTRA_CATEGORIES = "hu.jalmetra.econtentviewer.CATEGORIES";

    RelativeLayout rlStore;
    EditText etName;
    LinearLayout list;
    /**
     * keresoszo and store hold the values last read by search. The store dialog also writes store
     * before the choice is confirmed, and an empty string means no store was chosen.
     */
    String keresoszo = "";
    String store = "";
    RelativeLayout btnSearch;
    TextView tvLastUpdate;
    Button btRefresh;
    MyCheckBox cbSelectAll;

    /**
     * category ids
     */
    public ArrayList<Integer> selectedCategories = new ArrayList<>();

    TextView tvStore, tvSelectAll;

    /**
     * Group ids from the intent, passed to the category DAO to limit which categories are loaded.
     */
    ArrayList<Integer> categoryGroups;

    /**
     * Ids of every loaded category, in load order, rebuilt by NVCategoryAsync; search compares its
     * size with the size of selectedCategories.
     */
    private List<Integer> allCategories;
    private List<NationalValue.Category> nvCategoryList = new ArrayList<>();
    private List<NationalValue.ValueStore> nvStoreList = new ArrayList<>();

    /**
     * One box per category row, in nvCategoryList order; the select-all listener walks this list.
     */
    List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();

    Typeface ubuntuLight;
    /**
     * Rebuilt from scratch by initPlacesDialog each time, so checkmarks never carry over from one
     * opening to the next.
     */
    Dialog placesDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View v = getLayoutInflater().inflate(R.layout.national_value_search_page, null);
        setLayout(v);

        Intent intent = getIntent();
        // Read before the load tasks start, because NVCategoryAsync passes categoryGroups to the
        // DAO.
        categoryGroups = intent.getIntegerArrayListExtra(EXTRA_CATEGORIES);
        listPageId = intent.getIntExtra(EXTRA_LIST_PAGE_ID, 0);

        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

        initUI();

        // The two loads run independently; the search button and the store picker each stay
        // disabled until their own task finishes.
        new NVCategoryAsync().execute();
        new NVStoreAsync().execute();
    }

    /**
     * Each store row gets a MyCheckBox drawn as a radio button and tagged with the store name.
     * Clicking a row checks it, unchecks every other row and copies its tag into store. The first
     * row starts checked, matching placesHandler, which sets store to the first name. OK copies
     * store into tvStore and Cancel clears both, so only a confirmed choice reaches the label that
     * search reads. Example: with stores A and B, tapping B and pressing OK makes tvStore show B.
     */
    private void initPlacesDialog() {
        placesDialog = new Dialog(this);
        placesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        placesDialog.setContentView(R.layout.ml_dialog_singlechoice);

        LinearLayout llList = (LinearLayout) placesDialog.findViewById(R.id.list_layout);

        TextView tvTitle = (TextView) placesDialog.findViewById(R.id.title_lbl);
        tvTitle.setText(getResources().getString(R.string.national_value_stores));
        tvTitle.setTypeface(ubuntuLight);

        Button btOk = (Button) placesDialog.findViewById(R.id.ok_btn);
        btOk.setText(getResources().getString(R.string.btn_ok));
        btOk.setTypeface(ubuntuLight);

        Button btCancel = (Button) placesDialog.findViewById(R.id.cancel_btn);
        btCancel.setTypeface(ubuntuLight);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store = "";
                tvStore.setText(store);
                placesDialog.dismiss();
            }
        });

        // Shared by every row's click listener, so a click can uncheck all the other rows.
        final ArrayList<MyCheckBox> checkBoxes = new ArrayList<>();


        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < nvStoreList.size(); i++) {
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.my_tag_item_rb, null);
            MyCheckBox cb = (MyCheckBox) v.findViewById(R.id.checkBox);
            cb.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            cb.setTag(nvStoreList.get(i).name);
            checkBoxes.add(cb);

            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyCheckBox cb = (MyCheckBox) view;
                    for (MyCheckBox box : checkBoxes) {
                        if (box == cb) {
                            box.setChecked(true);
                            store = (String) box.getTag();
                        } else {
                            box.setChecked(false);
                        }
                    }
                }
            });

            TextView tvName = (TextView) v.findViewById(R.id.textView);
            tvName.setText(nvStoreList.get(i).name);
            tvName.setTypeface(ubuntuLight);

            llList.addView(v);
        }

        if (!checkBoxes.isEmpty()) {
            checkBoxes.get(0).setChecked(true);
        }

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStore.setText(store);
                placesDialog.dismiss();
            }
        });

        // Stretches the dialog to full screen width; getWindow can return null, hence the check.
        Window w = placesDialog.getWindow();
        if (w != null) {
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * The store is taken from the label rather than the field, so a tap in the dialog that was
     * never confirmed with OK is ignored. An empty search word is allowed, but one or two
     * characters are rejected: "ab" has length 2, which is below 3, so the too-short message
     * appears and nothing is launched.
     */
    protected void search() {

        store = tvStore.getText().toString();
        keresoszo = etName.getText().toString();

        if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
            showSearchWordTooShortDialog();
        } else {

            Intent searchIntent = new Intent(this, ApplicationContext.getContentViewActivityClass());
            searchIntent.putExtra("ContentID", listPageId);
            searchIntent.putExtra("PageType", Enums.PageType.ptContent);
            searchIntent.putExtra("selected_category_ids", selectedCategories);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!Toolkit.isNullOrEmpty(keresoszo)) {
                // search_word is added only when non-empty, so an empty field sends no word extra
                // at all.
                searchIntent.putExtra("search_word", keresoszo);
            }

            if (!Toolkit.isNullOrEmpty(store)) {
                // A non-empty store must still match a stored ValueStore by name; if the lookup
                // returns null, nothing is launched and a no-result message appears instead.
                NationalValue.ValueStore valueStore = NationalValueStoreDAO.getInstance(this).selectByName(store);
                if (valueStore != null) {
                    searchIntent.putExtra("national_value_Store_name", valueStore.name);
                    startActivity(searchIntent);
                } else {
                    showNoResultDialog();
                }
            } else {
                startActivity(searchIntent);
            }
            // Once every category is selected, the list is rebuilt from allCategories after the
            // intent is built, so it keeps matching the checked boxes on screen.
            if (allCategories.size() == selectedCategories.size()) {
                selectedCategories = new ArrayList<>(allCategories);
            }
        }
    }

    private void showSearchWordTooShortDialog() {
        ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
    }

    private void showNoResultDialog() {
        ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_no_result_found));
    }

    /**
     * Runs before the load tasks start, which use list, btnSearch, rlStore and tvLastUpdate, so
     * these must already be found here.
     */
    private void initUI() {
        etName = (EditText) findViewById(R.id.et_national_value);
        rlStore = (RelativeLayout) findViewById(R.id.rl_regions);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);

        list = (LinearLayout) findViewById(R.id.list);

        tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
        tvLastUpdate.setTypeface(ubuntuLight);
        tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(this)));

        cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        // Unchecking replaces selectedCategories with an empty list before the boxes are
        // unchecked, so the selection is empty whatever the row listeners then do; checking only
        // sets every row box checked.
        cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {

            @Override
            public void onChecked(boolean checked) {
                if (!checked) {
                    selectedCategories = new ArrayList<>();
                }
                for (MyCheckBox checkBox : categoryCheckBoxes) {
                    checkBox.setChecked(checked);
                }
            }
        });

        tvStore = (TextView) findViewById(R.id.tv_region);
        tvStore.setTypeface(ubuntuLight);

        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);

        rlStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placesHandler();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        btRefresh = (Button) findViewById(R.id.bt_refresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }

    /**
     * The result of Conn.isOnline chooses the path. With 1, the refresh starts at once. With 2, it
     * starts only if ApplicationContext.isUseMobileData() is true; otherwise a
     * MobileDataWarningDialog offers the Wi-Fi picker, closing, or downloading anyway. With 0, a
     * NetCheckDialog3 offers Wi-Fi settings or a retry. Any other value does nothing, and any
     * exception is only logged.
     */
    private void refreshData() {
        try {
            int net = Conn.isOnline();
            if (net == 1) {
                doRefresh();
            } else if (net == 2) {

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
                            this.dismiss();
                        }

                        @Override
                        public void onDownload() {
                            doRefresh();
                        }
                    };
                    dialog.setDialogMessage(R.string.msg_mobile_data);
                    dialog.show();
                }
            } else if (net == 0) {
                NetCheckDialog3 dialog = new NetCheckDialog3(this) {

                    @Override
                    public void onSettings() {
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onAgain() {
                        doRefresh();
                    }

                };

                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Conn.sendShow before the download is paired with Conn.sendClose in onFinish. When the
     * download finishes, both load tasks run again and the last-update label is refreshed from
     * Prefs.
     */
    protected void doRefresh() {
        new EventsDownloadDialog(this);
        Conn.sendShow();

        TurisztikaiAdatbazisDownload downloader = new TurisztikaiAdatbazisDownload(this, false) {

            @Override
            public void onFinish() {
                Conn.sendClose();
                new NVCategoryAsync().execute();
                new NVStoreAsync().execute();
                tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(NationalValueSearchPage.this)));
            }
        };

        downloader.setAllStatusByConfig().execute();
    }

    private void initNVCategoryList() {

        // Clears the old rows so a reload does not add them twice. categoryCheckBoxes and
        // selectedCategories are cleared too, since the new boxes start unchecked.
        list.removeAllViews();
        categoryCheckBoxes.clear();
        selectedCategories.clear();

        LayoutInflater inflater = getLayoutInflater();

        list.removeAllViews();

        // Each listener captures its own category, so a box adds or removes only that category's
        // id; rows appear in nvCategoryList order.
        for (final NationalValue.Category category : nvCategoryList) {
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
            MyCheckBox cb = (MyCheckBox) v.findViewById(R.id.checkBox);
            TextView tvName = (TextView) v.findViewById(R.id.textView);
            cb.setListener(new MyCheckBox.MyCheckBoxListener() {

                @Override
                public void onChecked(boolean checked) {
                    // Checking a box adds its id only once, since "select all" also checks boxes
                    // that are already checked. Unchecking uses Integer.valueOf so the id is
                    // removed as an object and not treated as an index.
                    if (checked) {
                        if (!selectedCategories.contains(category.id)) {
                            selectedCategories.add(category.id);
                        }
                    } else {
                        selectedCategories.remove(Integer.valueOf(category.id));
                    }
                }
            });
            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            tvName.setText(category.name);
            tvName.setTypeface(ubuntuLight);
            categoryCheckBoxes.add(cb);
            list.addView(v);
        }


    }

    /**
     * The dialog is rebuilt before it is shown, so it always opens with the first store checked,
     * and store is set to that first name to agree with the checkmark. If the store list is empty,
     * store keeps its previous value.
     */
    private void placesHandler() {
        initPlacesDialog();
        if (nvStoreList != null && !nvStoreList.isEmpty()) {
            store = nvStoreList.get(0).name;
        }

        placesDialog.show();
    }

    @Override
    public void backToFirstPage() {
        finish();
    }

    /**
     * Disables the store picker while the DAO runs on a background thread. nvStoreList is written
     * there and read in onPostExecute on the UI thread, which AsyncTask runs after doInBackground.
     * A null result shows a dialog offering a refresh or leaving the screen; otherwise the store
     * dialog is built and the picker enabled again.
     */
    public class NVStoreAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlStore.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            nvStoreList = NationalValueStoreDAO.getInstance(NationalValueSearchPage.this).selectAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (nvStoreList == null) {
                String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(NationalValueSearchPage.this, "", refresh, cancel) {
                    @Override
                    public void onSend() {
                        refreshData();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                initPlacesDialog();
                rlStore.setEnabled(true);
            }
        }
    }

    /**
     * Hides the category section and disables the search button while loading, so search does not
     * run while the category data is being replaced. The background step loads categories for lang
     * and categoryGroups and derives allCategories from them. onPostExecute then rebuilds the
     * rows, which also clears the selection, and shows the section again.
     */
    public class NVCategoryAsync extends AsyncTask<Void, Void, Void> {
        LinearLayout layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout = findViewById(R.id.ll_category_list);
            layout.setVisibility(View.GONE);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            nvCategoryList = NationalValueCategoryDAO.getInstance(NationalValueSearchPage.this).selectAll(lang, categoryGroups);
            allCategories = new ArrayList<>();
            for (NationalValue.Category category : nvCategoryList) {
                allCategories.add(category.id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null list means nothing could be loaded. The user may refresh from the network or
            // leave the screen, and the search button stays disabled meanwhile.
            if (nvCategoryList == null) {
                String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(NationalValueSearchPage.this, "", refresh, cancel) {
                    @Override
                    public void onSend() {
                        refreshData();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                initNVCategoryList();
                layout.setVisibility(View.VISIBLE);
                btnSearch.setEnabled(true);
            }
        }
    }
}
