/*
 * Lets the user build a search over sights from a free-text word, a city with a radius or the
 * device position with a radius, and a set of categories, then starts the content view activity
 * with these as intent extras. On creation it inflates the layout, reads the allowed category
 * groups and the list page id from the launching intent, wires the widgets, and starts two
 * background tasks that load categories and cities from the database. Checkbox listeners keep
 * selectedCategories in step with the boxes, and search() reads that list plus the distances set
 * by the two seek bars. A refresh button downloads the database again and reloads both lists.
 * Subclasses can change the result target, the ordering and extra intent fields through protected
 * hooks.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MobileDataWarningDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;
import hu.jalmetra.EContentViewer.widgets.DialogSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SightSearchPage extends NativePageBase {
    /**
     * Intent extra whose int value becomes the ContentID of the result intent, defaulting to 0
     * when absent.
     */
    public static final String EXTRA_LIST_PAGE_ID = "hu.jalmetra.econtentviewer.LIST_PAGE_ID";
    /**
     * Intent extra holding category groups (multiples of 100); when present and non-empty, only
     * categories in those groups are shown.
     */
    public static final String EXTRA_CATEGORIES = "hu.jalmetra.econtentviewer.CATEGORIES";
    protected static final String TAG = "SightSearchPage";

    String keresoszo = "";
    String telepules = "";
    /**
     * Ids of checked categories, kept in step by the checkbox listeners; search() treats an empty
     * list as every category in allCategories.
     */
    public ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
    /**
     * Rebuilt by SightCategoryAsync on a background thread and null until its first run has filled
     * it.
     */
    private List<Integer> allCategories;
    /**
     * Maps a group (id / 100 * 100) to its categories; entries are only ever added, so a reload
     * merges new categories into the existing lists.
     */
    private Map<Integer, List<SightCategory>> categoryMap = new HashMap<>();
    List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();
    /**
     * Null when the launching intent has no EXTRA_CATEGORIES.
     */
    ArrayList<Integer> categoryGroups;
    int listPageId;
    /**
     * True while the position checkbox is checked; it picks which branch search() takes.
     */
    boolean poziciom;
    /**
     * Radius for position mode: 10, 20 or 30, starting at 10.
     */
    int tavolsag_poziciom;
    /**
     * Radius for city mode: 0, 10, 20 or 30, starting at 0.
     */
    protected int tavolsag_telepules;
    MyCheckBox cbSelectAll;
    protected MyCheckBox cbPoziciom;
    TextView tvPoziciom;
    TextView tvTavolsag;
    TextView tvTavolsag2;
    TextView tvSelectAll;
    EditText etLatnivalo;
    protected DialogSelect actvTelepules;
    RelativeLayout btnSearch;
    RelativeLayout btnMap;
    LinearLayout list;
    Dialog placesDialog;
    LinearLayout llCity;
    protected LinearLayout seekBarLayoutPoziciom;
    protected LinearLayout seekBarLayoutTelepules;
    Button btRefresh;
    TextView tvLastUpdate;
    /**
     * Copy of the city text taken at search time and used to look the city up by name.
     */
    String selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the page opens, even though it has an edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LayoutInflater inflater = getLayoutInflater();
        View mainLayout = inflater.inflate(R.layout.activity_sight_search_page, null);
        setLayout(mainLayout);
        // Must follow setLayout, as rl_root has to be in the view tree to be found.
        setupUI(findViewById(R.id.rl_root));
        // May be null; the category task then shows every category.
        categoryGroups = getIntent().getIntegerArrayListExtra(EXTRA_CATEGORIES);
        listPageId = getIntent().getIntExtra(EXTRA_LIST_PAGE_ID, 0);
        // initUI runs before the tasks start because their onPreExecute methods use btnSearch and
        // actvTelepules.
        initUI();
        // The two tasks run independently and may finish in either order.
        new SightCategoryAsync().execute();
        new SightCityAsync().execute();
    }

    /**
     * Runs on the background thread of SightCategoryAsync, so an override must not touch views;
     * categories are loaded for the current language.
     */
    protected List<SightCategory> getSightCategories() {
        return SightCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectAllWithInstance(this.lang);
    }

    /**
     * Uses the focused view's window token and does nothing when no view has focus.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree recursively: every view except an EditText gets a touch listener that
     * hides the keyboard, and returning false lets the touch still reach the view's own handling.
     */
    private void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Builds the intent for the content view activity with listPageId as ContentID and the content
     * page type; subclasses may return another target.
     */
    protected Intent getResultIntent() {
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", listPageId);
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Reads the form, checks the word length, builds the result intent and starts it either at
     * once or from a location callback. For example a word of "ab" (length 2) only shows the
     * too-short message, while an empty word passes.
     */
    protected void search() {
        telepules = actvTelepules.getText().toString();
        selectedCity = telepules;
        // keresoszo is null when the layout has no latnivalo field.
        keresoszo = etLatnivalo != null ? etLatnivalo.getText().toString() : null;

        if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
            showSearchWordTooShortDialog();
            return;
        }

        // With no box checked, every loaded category is searched; filledWithAll remembers the fill
        // so it can be undone afterwards.
        final boolean filledWithAll = selectedCategories.isEmpty();
        if (filledWithAll) {
            selectedCategories.addAll(allCategories);
        }

        Intent intent = getResultIntent();
        intent.putExtra("selected_category_ids", selectedCategories);

        if (!Toolkit.isNullOrEmpty(keresoszo)) {
            intent.putExtra("search_word", keresoszo);
        }
        if (!Toolkit.isNullOrEmpty(telepules)) {
            intent.putExtra("city_name", telepules);
        }

        // Hook for subclasses, called after the common extras and before the distance and ordering
        // extras.
        modifySearchIntent(intent);

        // Position mode needs fine location; without it a request is made, and
        // onRequestPermissionsResult runs search() again once it is granted.
        if (poziciom) {
            if (hasLocationPermission()) {
                // In this branch the intent is started only from the Runnable handed to
                // MyMyLocation, which is also where the distance and ordering extras are added.
                new MyMyLocation(this, new Runnable() {
                    @Override
                    public void run() {
                        intent.putExtra("selected_distance", tavolsag_poziciom);
                        intent.putExtra("content_ordering_id", 91011121);
                        startActivity(intent);

                        // Undoes the fill-with-all from above, so an "everything" selection goes
                        // back to empty; boxes the user checked keep their ids.
                        if(filledWithAll)
                            selectedCategories.clear();
                    }
                }, null, null);
            } else {
                requestLocationPermission();
            }
        } else {
            // A city picked from the list adds its coordinates and radius; the ordering branch
            // below starts the search.
            if (!Toolkit.isNullOrEmpty(selectedCity)) {
                // A name with no matching city leaves the intent with city_name only, without
                // coordinates or distance.
                EventCity city = SightCityDAO.getInstance(this).selectByName(selectedCity);
                if (city != null) {
                    intent.putExtra("selected_distance", tavolsag_telepules);
                    intent.putExtra("lat", city.getLatitude());
                    intent.putExtra("lng", city.getLongitude());
                    intent.putExtra("city_name", city.getName());
                }
            }

            // Ordering 91011121 is the one this class pairs with a MyMyLocation callback in both
            // branches; the default of -3 takes the direct path.
            if (getDefaultOrdering() == 91011121) {
                if (hasLocationPermission()) {
                    new MyMyLocation(this, new Runnable() {
                        @Override
                        public void run() {
                            intent.putExtra("content_ordering_id", 91011121);
                            startActivity(intent);
                            if(filledWithAll)
                                selectedCategories.clear();
                        }
                    }, null, null);
                } else {
                    requestLocationPermission();
                }
            } else {
                // Here the intent starts straight away with the ordering from getDefaultOrdering.
                intent.putExtra("content_ordering_id", getDefaultOrdering());
                startActivity(intent);
            }
        }

        Log.d(TAG, "keres: "+keresoszo);
        Log.d(TAG, "telepules: "+telepules);
        Log.d(TAG, "poziciom: "+poziciom);
        Log.d(TAG, "tavolsag_poziciom: "+tavolsag_poziciom);
        Log.d(TAG, "selectedCategories: "+selectedCategories);

        // Outside position mode the all-fill is undone here, so the next search again sees an
        // empty selection when nothing is checked.
        if(!poziciom && filledWithAll)
            selectedCategories.clear();
    }

    private void showSearchWordTooShortDialog() {
        // Shows msg_too_short through the application helper; no search is started.
        ApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
    }

    /**
     * Looks up the widgets, sets typefaces and the last-update text, sets up both seek bars and
     * wires the buttons; it must run after setLayout, since every lookup uses findViewById.
     */
    protected void initUI(){
        etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
        actvTelepules = (DialogSelect) findViewById(R.id.actvTelepules);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnMap = (RelativeLayout) findViewById(R.id.btnMap);
        list = (LinearLayout) findViewById(R.id.list);
        seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);
        seekBarLayoutTelepules = (LinearLayout) findViewById(R.id.seekbar_layout_telepules);
        llCity = (LinearLayout) findViewById(R.id.telepules_layout);
        tvLastUpdate = (TextView)findViewById(R.id.tv_last_update);
        tvLastUpdate.setTypeface(ApplicationContext.typeface);
        tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(this)));

        Prefs.getLastTAUpdate(this);

        Prefs.getLastTAUpdate(this);

        // poziciom is still false on the first call, so the position seek bar starts hidden.
        if (poziciom) {
            seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
        } else {
            seekBarLayoutPoziciom.setVisibility(View.GONE);
        }

        cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        // Select-all sets every category box to the new state; unchecking also replaces
        // selectedCategories with a new empty list first.
        cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                if (!checked) {
                    // Replaces the list object rather than clearing it, so an intent that already
                    // holds the old list keeps its contents.
                    selectedCategories = new ArrayList<Integer>();
                }
                for (MyCheckBox checkBox : categoryCheckBoxes) {
                    checkBox.setChecked(checked);
                }
            }
        });

        cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
        cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        // Delegates to onCbPoziciomChanged so subclasses can change what switching modes does.
        cbPoziciom.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                onCbPoziciomChanged(checked);
            }
        });
        // Sets up both seek bars, which also resets the two radii to 0 and 10.
        initSeekBarTelepules();
        initSeekBarPoziciom();
        tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);
        tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
        tvTavolsag.setTypeface(ApplicationContext.typeface);
        tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
        tvTavolsag2.setTypeface(ApplicationContext.typeface);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        btRefresh = findViewById(R.id.bt_refresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    /**
     * Switches between position mode (position seek bar only) and city mode (city field and city
     * seek bar). Entering position mode also clears the city selection through clearSearchFields;
     * leaving it restores visibility but not the cleared selection.
     */
    protected void onCbPoziciomChanged(boolean checked){
        poziciom = checked;
        if (poziciom){
            seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
            seekBarLayoutTelepules.setVisibility(View.GONE);
            llCity.setVisibility(View.GONE);

            clearSearchFields();
        }else {
            seekBarLayoutPoziciom.setVisibility(View.GONE);
            seekBarLayoutTelepules.setVisibility(View.VISIBLE);
            llCity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The base version only clears the city selector; subclasses may override it to clear further
     * fields.
     */
    protected void clearSearchFields() {
        actvTelepules.clearSelection();
    }

    /**
     * Branches on Conn.isOnline: 1 downloads at once; 2 downloads at once only when mobile data
     * use is allowed, otherwise a warning dialog offers the download; 0 shows a dialog whose retry
     * calls doRefresh without checking again. Any other value does nothing, and exceptions are
     * logged and swallowed.
     */
    private void refreshData() {
        try {
            int online = Conn.isOnline();
            if (online == 1) {
                doRefresh();
            } else if (online == 2) {
                if (ApplicationContext.isUseMobileData()) {
                    doRefresh();
                } else {
                    MobileDataWarningDialog d = new MobileDataWarningDialog(this) {
                        @Override
                        public void onSettings() {
                            // Opens the system Wi-Fi picker through this action string; the other
                            // dialog uses the same one.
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
                    d.setDialogMessage(R.string.msg_mobile_data);
                    d.show();
                }
            } else if (online == 0) {
                NetCheckDialog3 d3 = new NetCheckDialog3(this) {
                    @Override
                    public void onSettings() {
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onAgain() {
                        doRefresh();
                    }
                };

                d3.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    protected void doRefresh(){
        // The dialog is created but not kept; Conn.sendShow and Conn.sendClose bracket the
        // download.
        new EventsDownloadDialog(this);

        Conn.sendShow();

        // When the download finishes, both lists are reloaded, the last-update label is refreshed
        // and the static shouldReloadOnResume flag of ContentViewActivity is set.
        new TurisztikaiAdatbazisDownload(this, false){
            @Override
            public void onFinish() {
                Conn.sendClose();
                new SightCityAsync().execute();
                // Reloading rebuilds the category rows through initCategoryList, which clears
                // selectedCategories.
                new SightCategoryAsync().execute();
                tvLastUpdate.setText(getString(R.string.last_update, Prefs.getLastTAUpdate(SightSearchPage.this)));
                ContentViewActivity.shouldReloadOnResume = true;
            }
        }.setAllStatusByConfig().execute();
    }

    /**
     * Seek bar steps 0 to 3 map to 0, 10, 20 and 30, so step 2 gives 20. The radius updates when
     * the drag ends or a label is tapped, while the label colours update on every change.
     */
    private void initSeekBarTelepules() { //0 - 10 - 20 - 30
        final TextView tv0 = (TextView) findViewById(R.id.tv0);
        final TextView tv10 = (TextView) findViewById(R.id.tv10);
        final TextView tv20 = (TextView) findViewById(R.id.tv20);
        final TextView tv30 = (TextView) findViewById(R.id.tv30);
        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv0);
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // A maximum of 3 gives four positions, matching tvList indices 0 to 3.
        seekBar.setMax(3);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.primary));
        // Keeps the radius in step with the starting progress of 0.
        tavolsag_telepules = 0;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                switch (progress){
                    case 0:
                        tavolsag_telepules = 0;
                        break;
                    case 1:
                        tavolsag_telepules = 10;
                        break;
                    case 2:
                        tavolsag_telepules = 20;
                        break;
                    case 3:
                        tavolsag_telepules = 30;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress never exceeds the maximum of 3, so i is always a valid tvList index;
                // the chosen label is highlighted and the other three are reset.
                tvList.get(i).setTextColor(getResources().getColor(R.color.primary));
                for (int j = 0; j < 4; j++){
                    if (j != i){
                        tvList.get(j).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }
        });

        for (int i = 0; i < tvList.size(); i++){
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A programmatic setProgress does not fire onStopTrackingTouch, so tapping a
                    // label sets tavolsag_telepules here as well.
                    seekBar.setProgress(index);
                    tavolsag_telepules = index * 10;
                }
            });
        }
    }

    /**
     * Steps 0 to 2 map to 10, 20 and 30. Tapping a label also updates tavolsag_poziciom.
     */
    private void initSeekBarPoziciom(){ //10 20 30
        final TextView tv10p = (TextView) findViewById(R.id.tv10p);
        final TextView tv20p = (TextView) findViewById(R.id.tv20p);
        final TextView tv30p = (TextView) findViewById(R.id.tv30p);
        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv10p);
        tvList.add(tv20p);
        tvList.add(tv30p);

        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar_2);
        // A maximum of 2 gives three positions for the three labels.
        seekBar.setMax(2);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.primary));
        // Matches progress 0, which stands for 10.
        tavolsag_poziciom = 10;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                switch (progress) {
                    case 0:
                        tavolsag_poziciom = 10;
                        break;
                    case 1:
                        tavolsag_poziciom = 20;
                        break;
                    case 2:
                        tavolsag_poziciom = 30;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Highlights the label at the current progress and resets the other two.
                tvList.get(i).setTextColor(getResources().getColor(R.color.primary));
                for (int j = 0; j < 3; j++){
                    if (j != i){
                        tvList.get(j).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }

            }
        });

        for (int i = 0; i < tvList.size(); i++){
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seekBar.setProgress(index);
                    // Label index 1 gives (1 + 1) * 10 = 20, matching the seek bar mapping.
                    tavolsag_poziciom = (index + 1) * 10;
                }
            });
        }
    }

    /**
     * Hides the category list and disables search, loads, filters and groups the categories in the
     * background, then builds the rows on the UI thread.
     */
    public class SightCategoryAsync extends AsyncTask<Void, Void, Void> {
        LinearLayout layout;
        List<SightCategory> sightCategoryList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout = (LinearLayout) findViewById(R.id.ll_category_list);
            layout.setVisibility(View.GONE);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sightCategoryList = getSightCategories();

            List<SightCategory> filtered = new ArrayList<>();
            // Example: with categoryGroups [200], category 215 (group 200) is kept and 105 (group
            // 100) is dropped; a null or empty list keeps everything.
            if(categoryGroups != null && !categoryGroups.isEmpty()) {
                for (SightCategory sc : sightCategoryList) {
                    if(categoryGroups.contains(getCategoryGroupOfCategory(sc.getId()))) {
                        filtered.add(sc);
                    }
                }
                sightCategoryList = filtered;
            }

            // A new list on every run; search() uses it to fill in "all categories".
            allCategories = new ArrayList<>();
            for(SightCategory sc : sightCategoryList) {
                allCategories.add(sc.getId());
            }

            for(SightCategory sc : sightCategoryList) {
                int categoryGroup = getCategoryGroupOfCategory(sc.getId());
                // Creates the list for a group the first time it appears; the contains check
                // below, based on SightCategory.equals, keeps a reload from adding duplicates.
                if (!categoryMap.containsKey(categoryGroup) || categoryMap.get(categoryGroup) == null) {
                    categoryMap.put(categoryGroup, new ArrayList<SightCategory>());
                }
                if(!categoryMap.get(categoryGroup).contains(sc)) {
                    categoryMap.get(categoryGroup).add(sc);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after the background work and turns categoryMap into rows.
            initCategoryList();
            layout.setVisibility(View.VISIBLE);
            btnSearch.setEnabled(true);
        }
    }

    /**
     * Disables the city selector and search, loads every city in the background, then hands their
     * names to the selector in DAO order.
     */
    public class SightCityAsync extends AsyncTask<Void, Void, List<EventCity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actvTelepules.setEnabled(false);
            btnSearch.setEnabled(false);
        }

        @Override
        protected List<EventCity> doInBackground(Void... voids) {
            return SightCityDAO.getInstance(SightSearchPage.this).selectAll();
        }

        @Override
        protected void onPostExecute(List<EventCity> sightCities) {
            super.onPostExecute(sightCities);

            List<String> sightCityNames = new ArrayList<>(sightCities.size());
            for(EventCity ec : sightCities) {
                sightCityNames.add(ec.getName());
            }
            actvTelepules.setItems(sightCityNames);

            actvTelepules.setEnabled(true);
            // Both tasks re-enable search in their onPostExecute, so the button turns on when the
            // first of them finishes.
            btnSearch.setEnabled(true);
        }
    }

    /**
     * Builds one row per non-empty group. When there is only one group, the category rows go
     * straight into the list with no group header. categoryCheckBoxes and selectedCategories are
     * cleared first, since the rebuilt boxes start unchecked.
     */
    private void initCategoryList() {
        LayoutInflater inflater = getLayoutInflater();
        list.removeAllViews();
        categoryCheckBoxes.clear();
        selectedCategories.clear();
        // HashMap key order is not defined, so the on-screen order of the groups follows the map,
        // not the group numbers.
        for (final int group : categoryMap.keySet()) {

            List<SightCategory> catListByGroup = categoryMap.get(group);
            // Groups with no categories get no row.
            if(catListByGroup == null || catListByGroup.isEmpty()) continue;

            LinearLayout llParent = (LinearLayout) inflater.inflate(R.layout.row_category_group, null);
            final MyCheckBox cb = (MyCheckBox) llParent.findViewById(R.id.checkBox);
            TextView tvGroupName = (TextView) llParent.findViewById(R.id.textView);
            ImageView ivArrow = (ImageView) llParent.findViewById(R.id.iv_arrow);
            final LinearLayout llSubItems = (LinearLayout) llParent.findViewById(R.id.ll_sub_categories);
            for (final SightCategory sc : catListByGroup) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.row_category, null);
                final MyCheckBox categoryCheckBox = (MyCheckBox) ll.findViewById(R.id.checkBox);
                TextView tvCategoryName = (TextView) ll.findViewById(R.id.textView);

                categoryCheckBox.setListener(new MyCheckBox.MyCheckBoxListener() {
                    @Override
                    public void onChecked(boolean checked) {
                        // Unchecking one category unchecks its group box with the group listener
                        // detached, so the other categories in the group keep their state.
                        if(!checked) {
                            final MyCheckBox.MyCheckBoxListener l = cb.getListener();
                            cb.setListener(null);
                            cb.setChecked(false);
                            cb.setListener(l);
                        }

                        if (checked) {
                            if (!selectedCategories.contains(sc.getId()))
                                selectedCategories.add(sc.getId());
                        } else{
                            selectedCategories.remove(sc.getId());

                            // Unchecks select-all with its listener detached, so the other
                            // category boxes are left alone.
                            final MyCheckBox.MyCheckBoxListener l = cbSelectAll.getListener();
                            cbSelectAll.setListener(null);
                            cbSelectAll.setChecked(false);
                            cbSelectAll.setListener(l);
                        }
                    }
                });

                // Hides the divider under the last row of the group, found through equals against
                // the final list element.
                if (sc.equals(catListByGroup.get(catListByGroup.size() - 1))) {
                    ll.findViewById(R.id.v_line).setVisibility(View.GONE);
                }
                categoryCheckBox.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
                tvCategoryName.setText(sc.getName());
                tvCategoryName.setTypeface(ApplicationContext.typeface);
                categoryCheckBoxes.add(categoryCheckBox);

                // With a single group the rows go straight into the list, and that group's
                // llParent is never added.
                if(categoryMap.size() == 1)
                    list.addView(ll);
                else
                    llSubItems.addView(ll);
            }
            tvGroupName.setText(getGroupName(group));
            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            cb.setListener(new MyCheckBox.MyCheckBoxListener() {
                @Override
                public void onChecked(boolean checked) {
                    // The group box sets every child row's box, then adds or removes the id of
                    // each category in the group.
                    for(int i = 0; i < llSubItems.getChildCount(); i++) {
                        View ll = llSubItems.getChildAt(i);
                        MyCheckBox cb = (MyCheckBox) ll.findViewById(R.id.checkBox);
                        cb.setChecked(checked);
                    }

                    for (SightCategory sc : categoryMap.get(group)) {
                        if (checked) {
                            if (!selectedCategories.contains(sc.getId()))
                                selectedCategories.add(sc.getId());
                        } else{
                            selectedCategories.remove(sc.getId());

                            final MyCheckBox.MyCheckBoxListener l = cbSelectAll.getListener();
                            cbSelectAll.setListener(null);
                            cbSelectAll.setChecked(false);
                            cbSelectAll.setListener(l);
                        }
                    }
                }
            });

            // Group headers are shown only when there is more than one group.
            if(categoryMap.size() > 1)
                list.addView(llParent);

            // Sub-items are always expanded and the arrow hidden, so groups cannot be collapsed.
            llSubItems.setVisibility(View.VISIBLE);
            ivArrow.setImageResource(R.drawable.ic_arrow_up);
            ivArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a group code to its localized title, for example 300 to category_group_szorakozas; any
     * other code gives an empty string.
     */
    private String getGroupName(int group) {
        if(group == 100)
            return getString(R.string.category_group_latnivalok);
        else if(group == 200)
            return getString(R.string.category_group_vendeglatohelyek);
        else if(group == 300)
            return getString(R.string.category_group_szorakozas);
        else if(group == 400)
            return getString(R.string.category_group_szallashelyek);
        else if(group == 500)
            return getString(R.string.category_group_hasznos_infok);
        else if(group == 600)
            return getString(R.string.category_group_poi);
        else
            return "";
    }

    // Category ids encode their group in the hundreds (e.g. 123 belongs to group 100)
    private int getCategoryGroupOfCategory(int cat) {
        return (cat / 100) * 100;
    }

    /**
     * Only fine location is checked.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the grant arrives, search() runs again with the current form state; a denial or
        // another request code does nothing.
        if(requestCode == 231) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                search();
            }
        }
    }

    @Override
    public void backToFirstPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // back() finishes the activity, and then the default back handling runs as well.
        back();
        super.onBackPressed();
    }

    @Override
    protected void back() {
        finish();
    }

    /**
     * Default ordering -3 starts the search at once outside position mode; a subclass returning
     * 91011121 makes city mode wait for the location callback.
     */
    protected int getDefaultOrdering() {
        return -3;
    }

    /**
     * No-op hook; subclasses add their own extras to the search intent here.
     */
    protected void modifySearchIntent(Intent intent) {
        //EMPTY
    }
}
