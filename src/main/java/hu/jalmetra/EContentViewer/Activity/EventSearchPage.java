/*
 * Lets the user filter events by category, keyword, a date range or today, and place, then opens a
 * content page with these filters as intent extras. onCreate loads the font and the extras, builds
 * the views in initUI, and starts two background tasks that read settlements and categories from
 * the local database. Their results build the settlement dialog, the suggestions and the category
 * checkboxes, and the settlement and search buttons are enabled only after a successful load. The
 * checkboxes, seek bars and date pickers write shared fields that search() reads when it chooses
 * the device position, a named settlement or no place. refreshEvents downloads fresh data and
 * reruns both loaders, and a load that finds no data offers the same refresh.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.Adapters.IgnoreAccentsArrayAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.datepicker.DatePickerDialog;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.MobileDataWarningDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rendezvénykereső oldal
 *
 */
public class EventSearchPage extends NativePageBase{

    /**
     * Log tag used by refreshEvents when it catches an exception.
     */
    private static final String TAG = "EventSearchPage";

    /**
     * Intent extra keys read in onCreate: the first carries an integer list of category group ids,
     * the second the integer id that search() sends as "ContentID"; when the extras are absent the
     * id defaults to 0 and the list is null.
     */
    public static final String EXTRA_CATEGORIES = "hu.jalmetra.econtentviewer.CATEGORIES";
    public static final String EXTRA_LIST_PAGE_ID = "hu.jalmetra.econtentviewer.LIST_PAGE_ID";

    /**
     * Loaded in onCreate before initUI runs, because initUI, the places dialog and the category
     * rows all apply it to their labels.
     */
    Typeface ubuntuLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the page opens, even though the keyword and
        // settlement fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View v = getLayoutInflater().inflate(R.layout.activity_event_search_page, null);
        setLayout(v);

        // categoryGroups is passed to the category query in EventCategoryAsync, so it must be set
        // before that task starts below.
        categoryGroups = getIntent().getIntegerArrayListExtra(EXTRA_CATEGORIES);
        listPageId = getIntent().getIntExtra(EXTRA_LIST_PAGE_ID, 0);

        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
        // Month names are indexed by Calendar.MONTH, 0 to 11, in setDates, so the array needs
        // twelve entries.
        months = getResources().getStringArray(R.array.months);

        calendarFrom = Calendar.getInstance();
        calendarTo = Calendar.getInstance();
        // The default range runs from today to the same day next month; Calendar is lenient by
        // default, so from a December date month 11 + 1 = 12 rolls over to January of the next
        // year.
        calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH)+1);

        // initUI must run first: it finds ibTelepules and btnSearch, which the tasks' onPreExecute
        // disable, and the date labels that setDates writes.
        initUI();
        new EventCategoryAsync().execute();
        new EventCityAsync().execute();
        setDates();
    }

    Button btRefresh;
    AutoCompleteTextView actvTelepules;
    List<EventCategory> eventCategoryList;
    List<EventCity> eventCityList;

    /**
     * True while the position option is checked; it starts false, so initUI shows the settlement
     * distance bar, and search() uses it to choose between the position branch and the settlement
     * branch.
     */
    boolean poziciom;
    LinearLayout seekBarLayoutPoziciom, seekBarLayoutTelepules;
    SeekBar seekBarTelepules, seekBarPoziciom;
    TextView tvSelectAll, tvTelepules, tvPoziciom, tvTavolsag, tvTavolsag2, tvLastUpdate;
    MyCheckBox cbSelectAll, cbPoziciom, cbToday;
    ImageButton ibTelepules;
    EditText etLatnivalo;
    LinearLayout layoutTelepules;

    RelativeLayout rlDate;
    LinearLayout llFrom, llTo;
    TextView tvDateFrom, tvDateTo;

    String[] months;
    Calendar calendarFrom, calendarTo;

    /**
     * Category ids in the same order as eventCategoryList and therefore as categoryCheckBoxes;
     * search() pairs the two lists by index and compares this list's size with selectedCategories
     * to tell whether every category was ticked.
     */
    private List<Integer> allCategoryIds;

    /**
     * Builds the single-choice settlement dialog from eventCityList; EventCityAsync calls it after
     * each successful load, so a reload replaces the dialog. Each row keeps its city name in its
     * tag, and telepules holds the current choice until OK or Cancel writes it into the settlement
     * field.
     */
    private void initPlacesDialog() {
        placesDialog = new Dialog(this);
        placesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        placesDialog.setContentView(R.layout.ml_dialog_singlechoice);

        LinearLayout list = (LinearLayout) placesDialog.findViewById(R.id.list_layout);

        TextView title_lbl = (TextView) placesDialog.findViewById(R.id.title_lbl);
        title_lbl.setText(getResources().getString(R.string.dialog_title_settlement));
        title_lbl.setTypeface(ubuntuLight);

        final Button ok_btn = (Button) placesDialog.findViewById(R.id.ok_btn);
        ok_btn.setText(getResources().getString(R.string.btn_ok));
        ok_btn.setTypeface(ubuntuLight);

        Button cancel_btn = (Button) placesDialog.findViewById(R.id.cancel_btn);
        cancel_btn.setTypeface(ubuntuLight);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears both the shared choice and the text field, so the next search runs
                // without a settlement.
                telepules = "";
                actvTelepules.setText(telepules);
                placesDialog.dismiss();
            }
        });

        // All radio-style boxes of this dialog, shared by the row click handler and the OK button.
        final ArrayList<MyCheckBox> checkBoxes = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < eventCityList.size(); i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.my_tag_item_rb, null);
            final MyCheckBox cb = (MyCheckBox) item.findViewById(R.id.checkBox);
            cb.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            cb.setTag(eventCityList.get(i).getName());
            checkBoxes.add(cb);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the boxes act as radio buttons: only the clicked box stays checked,
                    // and its tagged name becomes telepules.
                    for(MyCheckBox item : checkBoxes){
                        if(item == v){
                            item.setChecked(true);
                            telepules = (String)item.getTag();
                        }else{
                            item.setChecked(false);
                        }
                    }


                }
            });
            final TextView cbText = (TextView) item.findViewById(R.id.textView);
            cbText.setText(eventCityList.get(i).getName());
            cbText.setTypeface(ubuntuLight);
            list.addView(item);
        }

        // With at least one city, the first row starts checked, so pressing OK without a click
        // picks the first city; an empty list leaves nothing checked, and OK keeps telepules as it
        // was.
        if(!checkBoxes.isEmpty()){
            checkBoxes.get(0).setChecked(true);
        }


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one box can be checked after the row handler runs, so the loop yields that
                // box's name.
                for (MyCheckBox item : checkBoxes) {
                    if (item.isChecked()) {
                        telepules = (String) item.getTag();
                    }
                }
                actvTelepules.setText(telepules);
                placesDialog.dismiss();
            }
        });
        // Stretches the dialog to the full screen width; its height follows the content.
        Window window = placesDialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    Dialog placesDialog;
    /**
     * Settlement name shared by the places dialog, the settlement field and search(), which
     * reloads it from the field before use.
     */
    String telepules = "";
    String keresoszo = "";
    /**
     * Distances sent as "selected_distance": tavolsag_telepules is 0, 10, 20 or 30, and
     * tavolsag_poziciom is 10, 20 or 30, each set by its seek bar.
     */
    int tavolsag_telepules, tavolsag_poziciom;

    int listPageId;
    /**
     * Az események szűréséhez használt kategóriacsoportok azonosítói
     */
    ArrayList<Integer> categoryGroups;

    /**
     * Reads the form, builds an intent for the content view activity and starts it. In position
     * mode the start waits for the location helper, with a settlement the name must be found in
     * the database, and otherwise the intent starts at once with only the category, date and
     * keyword filters.
     */
    protected void search() {

        telepules = actvTelepules.getText().toString();
        keresoszo = etLatnivalo.getText().toString();

        // An empty keyword is allowed, but one or two characters stop the search with a message;
        // "ab" is refused and "abc" passes.
        if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
            showSearchWordTooShortDialog();
            return;
        }

        // Rebuilt from the boxes on every search by pairing box i with allCategoryIds at i; with
        // ids [5, 7, 9] and boxes 0 and 2 checked, the list becomes [5, 9].
        selectedCategories = new ArrayList<Integer>();
        for (int i = 0; i < categoryCheckBoxes.size(); i++) {
            if (categoryCheckBoxes.get(i).isChecked()) {
                selectedCategories.add(allCategoryIds.get(i));
            }
        }

        final Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());

        intent.putExtra("ContentID", listPageId);
        intent.putExtra("PageType", Enums.PageType.ptContent);

        intent.putExtra("selected_category_ids", selectedCategories);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With "today" ticked, the range comes from DateUtil.getTodayRange as a from/to pair of
        // milliseconds, and the picked calendars are ignored.
        if(cbToday.isChecked()){
            long[] dates = DateUtil.getTodayRange();
            intent.putExtra("eventFrom", dates[0]);
            intent.putExtra("eventTo", dates[1]);
        }else{
            //a célintent kapja meg a dátumokat
            intent.putExtra("eventFrom", calendarFrom.getTimeInMillis());
            intent.putExtra("eventTo", calendarTo.getTimeInMillis());
        }

        if (!Toolkit.isNullOrEmpty(keresoszo)) {
            intent.putExtra("search_word", keresoszo);
        }

        if (poziciom) {

            // Without the permission nothing is started here; once the user grants it,
            // onRequestPermissionsResult calls search() again, which rebuilds the intent.
            if(hasLocationPermission()){
                // The intent is completed and started inside the Runnable handed to MyMyLocation,
                // so the list opens only when that helper runs it; the distance comes from the
                // position seek bar, and a fixed ordering id is added.
                new MyMyLocation(this, new Runnable() {
                    @Override
                    public void run() {
                        intent.putExtra("selected_distance", tavolsag_poziciom);
                        //tavolság miatt fixen 91011121...
                        intent.putExtra("content_ordering_id", 91011121);
                        startActivity(intent);

                        // Does the same clearing as the end of search(), here for the position
                        // branch, which that final step skips.
                        if(allCategoryIds.size() == selectedCategories.size()){
                            selectedCategories.clear();
                        }
                    }
                }, null, null);
            }else{
                requestLocationPermission();
            }

        } else {

            if (!Toolkit.isNullOrEmpty(telepules)) {
                // The settlement text may be typed freely, so it is looked up by name; an unknown
                // name shows the no-result message and starts nothing.
                EventCity eventCity = EventCityDAO.getInstance(this).selectByName(telepules);
                if (eventCity != null) {

                    // The distance is always sent; a value of 0 from the first stop of the bar
                    // leaves out the ordering id, while 10, 20 or 30 adds it.
                    intent.putExtra("selected_distance", tavolsag_telepules);
                    if(tavolsag_telepules > 0){
                        intent.putExtra("content_ordering_id", 12345678);
                    }

                    // The coordinates and name of the found settlement travel with the distance to
                    // the opened page.
                    intent.putExtra("lat", eventCity.getLatitude());
                    intent.putExtra("lng", eventCity.getLongitude());
                    intent.putExtra("city_name", eventCity.getName());
                    startActivity(intent);
                } else {
                    showNoResultDialog();
                }
            } else {
                // With no settlement and no position, the list opens with only the category, date
                // and keyword filters.
                startActivity(intent);
            }
        }

        if(!poziciom){
            // When every category is ticked the list is emptied after the search; the next
            // search rebuilds it from the boxes.
            if(allCategoryIds.size() == selectedCategories.size()){
                selectedCategories.clear();
            }
        }
    }

    /**
     * These helpers each show a short message through ApplicationContext.showLittleMessage, with
     * the text taken from resources.
     */
    private void showSearchWordTooShortDialog(){
        String msg = getResources().getString(R.string.msg_too_short);
        ApplicationContext.showLittleMessage(this, msg);
    }

    private void showWrongDateDialog(){
        String msg = getResources().getString(R.string.msg_wrong_date);
        ApplicationContext.showLittleMessage(this, msg);
    }

    private void showNoResultDialog(){
        String msg = getResources().getString(R.string.msg_no_result_found);
        ApplicationContext.showLittleMessage(this, msg);
    }

    RelativeLayout btnSearch, btnMap;
    LinearLayout list;

    /**
     * Ids of the checked categories, kept up to date by each box's listener and rebuilt in
     * search().
     */
    public ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
    /**
     * Boxes in the order of eventCategoryList, refilled by initEventCategoryList.
     */
    List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();

    /**
     * Finds the views and wires their listeners, and must run before the loader tasks and
     * setDates; it reads no loaded data, so the settlement dialog and the category rows are built
     * later by the tasks.
     */
    private void initUI() {
        etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
        actvTelepules = (AutoCompleteTextView) findViewById(R.id.actvTelepules);
        ibTelepules = (ImageButton) findViewById(R.id.ibTelepules);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnMap = (RelativeLayout) findViewById(R.id.btnMap);
        seekBarTelepules = (SeekBar) findViewById(R.id.seekBar);
        list = (LinearLayout) findViewById(R.id.list);

        seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);
        seekBarLayoutTelepules = (LinearLayout) findViewById(R.id.seekbar_layout_telepules);
        layoutTelepules = (LinearLayout) findViewById(R.id.telepules_layout);

        tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
        tvLastUpdate.setTypeface(ubuntuLight);
        // The last download time is stored in preferences as milliseconds and formatted by the
        // last_update string resource; doRefresh updates the same label after each finished
        // download.
        long lastUpdatedDateAndTimeMllis = Prefs.getLastTAUpdate(this);
        String timeText = getString(R.string.last_update, lastUpdatedDateAndTimeMllis);
        tvLastUpdate.setText(timeText);

        rlDate = (RelativeLayout) findViewById(R.id.rl_date);
        llFrom = (LinearLayout) findViewById(R.id.ll_from);
        llTo = (LinearLayout) findViewById(R.id.ll_to);
        tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
        tvDateTo = (TextView) findViewById(R.id.tv_date_to);

        if (poziciom) {
            seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
            seekBarLayoutTelepules.setVisibility(View.GONE);
        } else {
            seekBarLayoutPoziciom.setVisibility(View.GONE);
            seekBarLayoutTelepules.setVisibility(View.VISIBLE);
        }

        cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean b) {

                // Unchecking "select all" starts a fresh, empty id list; in both cases every
                // category box is then set to the same state.
                if(!b){
                    selectedCategories = new ArrayList<Integer>();
                }

                for(MyCheckBox checkBox : categoryCheckBoxes){
                    checkBox.setChecked(b);
                }
            }
        });
        cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
        cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        cbPoziciom.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean b) {
                // Position mode clears the settlement text, hides the settlement row and its bar
                // and shows the position bar; turning it off brings the settlement controls back.
                poziciom = b;
                if (b) {
                    actvTelepules.setText("");
                    seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
                    seekBarLayoutTelepules.setVisibility(View.GONE);
                    layoutTelepules.setVisibility(View.GONE);
                } else {
                    seekBarLayoutPoziciom.setVisibility(View.GONE);
                    seekBarLayoutTelepules.setVisibility(View.VISIBLE);
                    layoutTelepules.setVisibility(View.VISIBLE);
                }
            }
        });

        initSeekBarTelepules();
        initSeekBarPoziciom();

        tvTelepules = (TextView) findViewById(R.id.tvTelepules);
        tvTelepules.setTypeface(ubuntuLight);
        tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);
        tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
        tvTavolsag.setTypeface(ubuntuLight);
        tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
        tvTavolsag2.setTypeface(ubuntuLight);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);

        // Opens the settlement dialog; the button stays disabled until EventCityAsync has built
        // that dialog.
        ibTelepules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placesHandler();
            }
        });

        cbToday = (MyCheckBox) findViewById(R.id.cb_today);
        cbToday.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        cbToday.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean b) {

                // With "today" ticked, the date rows are hidden and both calendars reset to now;
                // search() then takes its range from DateUtil instead.
                if(b){
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    llFrom.setVisibility(View.GONE);
                    llTo.setVisibility(View.GONE);
                }else{
                    llFrom.setVisibility(View.VISIBLE);
                    llTo.setVisibility(View.VISIBLE);
                    // Unticking restores the default range, today to the same day next month, and
                    // redraws the date labels.
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH)+1);
                    setDates();
                }
            }
        });
        rlDate.setVisibility(View.VISIBLE);
        llFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker starts from the current from date; the chosen Calendar replaces
                // calendarFrom, and setDates redraws both labels.
                DatePickerDialog picker = new DatePickerDialog(EventSearchPage.this, calendarFrom) {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        calendarFrom = calendar;
                        setDates();
                    }
                };
                picker.show();
            }
        });

        llTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like the from picker, for calendarTo.
                DatePickerDialog picker = new DatePickerDialog(EventSearchPage.this, calendarTo) {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        calendarTo = calendar;
                        setDates();
                    }
                };
                picker.show();
            }
        });




        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Downloads fresh event data; both loaders run again when the download finishes.
        btRefresh = (Button) findViewById(R.id.bt_refresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshEvents();
            }
        });

    }


    /**
     * Picks the refresh path from Conn.isOnline(). On 1 it refreshes at once; on 2 it refreshes at
     * once only if ApplicationContext.isUseMobileData() allows it, and otherwise shows a warning
     * dialog offering the wifi settings, exit or download anyway; on 0 it shows a network dialog
     * whose retry calls doRefresh. Any other value does nothing, and an exception is only logged.
     */
    private void refreshEvents(){
        try {
            int conn = Conn.isOnline();
            if (conn == 1) {
                doRefresh();
            } else if (conn == 2) {
                if (ApplicationContext.isUseMobileData()) {
                    doRefresh();
                } else {
                    MobileDataWarningDialog mwd = new MobileDataWarningDialog(EventSearchPage.this) {
                        @Override
                        public void onSettings() {
                            // Opens the system wifi picker by its action string.
                            Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                            startActivity(intent);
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
                    mwd.setDialogMessage(R.string.msg_mobile_data);
                    mwd.show();
                }

            } else if (conn == 0) {
                NetCheckDialog3 nCD = new NetCheckDialog3(EventSearchPage.this) {
                    @Override
                    public void onSettings() {
                        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(intent);
                    }

                    @Override
                    public void onAgain() {
                        doRefresh();
                    }
                };

                nCD.show();
            }
        }catch (Exception e){
            Log.e(TAG, "", e);
        }
    }

    /**
     * Runs the download task; Conn.sendShow is called before the start and is matched by
     * Conn.sendClose in onFinish.
     */
    protected void doRefresh() {

        new EventsDownloadDialog(this);
        Conn.sendShow();
        // Letöltő indítása
        TurisztikaiAdatbazisDownload taDownloader = new TurisztikaiAdatbazisDownload(this, false) {
            @Override
            public void onFinish() {
                Conn.sendClose();
                // Reloading rebuilds the settlement dialog and category boxes, so earlier checkbox
                // state is lost; search() rebuilds selectedCategories from the new boxes.
                new EventCityAsync().execute();
                new EventCategoryAsync().execute();
                // Redraws the last update label from the time the download stored in preferences.
                EventSearchPage.this.tvLastUpdate.setText(EventSearchPage.this.getString(R.string.last_update, Prefs.getLastTAUpdate(EventSearchPage.this)));
            }
        };
        taDownloader.setAllStatusByConfig().execute();
    }


    /**
     * Feeds the loaded settlement names to the settlement field as suggestions; a null or empty
     * list gives an adapter with no entries.
     */
    private void initAutoCompleteTextView() {
        ArrayList<String> list = new ArrayList<>();
        if (eventCityList != null && !eventCityList.isEmpty()) {
            for (int i = 0; i < eventCityList.size(); i++) {
                list.add(eventCityList.get(i).getName());
            }
        }

        IgnoreAccentsArrayAdapter adapter = new IgnoreAccentsArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list.toArray(new String[list.size()]));
        actvTelepules.setAdapter(adapter);
    }

    /**
     * The settlement bar has four stops, 0 to 3, mapped to the distances 0, 10, 20 and 30; the
     * label of the current stop is drawn in the primary color and the other three in the dialog
     * text color.
     */
    private void initSeekBarTelepules() {
        final TextView tv1 = (TextView) findViewById(R.id.tv0);
        final TextView tv2 = (TextView) findViewById(R.id.tv10);
        final TextView tv3 = (TextView) findViewById(R.id.tv20);
        final TextView tv4 = (TextView) findViewById(R.id.tv30);

        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv1);
        tvList.add(tv2);
        tvList.add(tv3);
        tvList.add(tv4);

        final SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setMax(3);
        seekbar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.primary));
        // Matches stop 0, so a search made without touching the bar sends distance 0.
        tavolsag_telepules = 0;
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar nSeekBar, int progress, boolean fromUser) {
                // Runs both for drags and for setProgress from a label click, so the label colors
                // stay in step either way.
                tvList.get(progress).setTextColor(getResources().getColor(R.color.primary));
                for (int i = 0; i < 4; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The distance is stored only when a drag ends; a drag to stop 2 stores 20.
                int progress = seekBar.getProgress();
                switch (progress) {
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
        });

        for(int i = 0 ; i < tvList.size() ; i++){
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a label moves the bar; onStopTrackingTouch does not run for a
                    // programmatic change, so tavolsag_telepules is set here as well.
                    seekbar.setProgress(index);
                    // Label index 3 gives 3 * 10 = 30, the value that onStopTrackingTouch stores
                    // for stop 3.
                    tavolsag_telepules = index * 10;
                }
            });
        }
    }

    /**
     * The position bar has three stops, 0 to 2, mapped to 10, 20 and 30, so unlike the settlement
     * bar it has no zero distance; its label colors work as on the settlement bar.
     */
    private void initSeekBarPoziciom() {
        final TextView tv1 = (TextView) findViewById(R.id.tv10p);
        final TextView tv2 = (TextView) findViewById(R.id.tv20p);
        final TextView tv3 = (TextView) findViewById(R.id.tv30p);

        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv1);
        tvList.add(tv2);
        tvList.add(tv3);

        final SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar_2);
        seekbar.setMax(2);
        seekbar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.primary));
        // Matches stop 0 of this bar, so an untouched bar sends 10.
        tavolsag_poziciom = 10;
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar nSeekBar, int progress, boolean fromUser) {
                tvList.get(progress).setTextColor(getResources().getColor(R.color.primary));
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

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
        });

        for(int i = 0 ; i < tvList.size() ; i++){
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A programmatic change does not call onStopTrackingTouch, so
                    // tavolsag_poziciom is set here for a label click.
                    seekbar.setProgress(index);
                    // Label index 1 gives (1 + 1) * 10 = 20, the same value as a drag to stop 1.
                    tavolsag_poziciom = (index + 1) * 10;
                }
            });
        }
    }

    /**
     * Going back to the first page just closes this activity.
     */
    @Override
    public void backToFirstPage() {
        finish();
    }


    /**
     * Rebuilds the category rows and categoryCheckBoxes from eventCategoryList in its order, so
     * box i pairs with allCategoryIds at i; it runs after each category load, including the one
     * after a refresh.
     */
    private void initEventCategoryList() {
        list.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        list.removeAllViews();
        categoryCheckBoxes.clear();

        for (final EventCategory category : eventCategoryList) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
            final MyCheckBox cb = (MyCheckBox) item.findViewById(R.id.checkBox);
            final TextView cbText = (TextView) item.findViewById(R.id.textView);
            final ImageView cb_icon = (ImageView) item.findViewById(R.id.imageView);
            cb.setListener(new MyCheckBox.MyCheckBoxListener() {
                @Override
                public void onChecked(boolean b) {
                    if (b) {
                        // Integer.valueOf turns the String id into an Integer, so remove uses the
                        // remove(Object) overload and drops that id instead of the element at some
                        // index.
                        selectedCategories.add(Integer.valueOf(category.getId()));
                    } else {
                        selectedCategories.remove(Integer.valueOf(category.getId()));
                    }
                }
            });
            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            cbText.setText(category.getName());
            cbText.setTypeface(ubuntuLight);

            categoryCheckBoxes.add(cb);
            list.addView(item);
        }
    }

    /**
     * Each opening presets the choice to the first city, while the dialog keeps whatever box was
     * checked last time; pressing OK sends the city whose box is checked.
     */
    private void placesHandler() {

        // Presets the choice to the first city; with no cities, telepules keeps its last value.
        if (eventCityList != null && !eventCityList.isEmpty()) {
            telepules = eventCityList.get(0).getName();
        }
        // placesDialog exists only after a successful EventCityAsync, which is also when
        // ibTelepules is enabled.
        placesDialog.show();
    }

    /**
     * Writes both dates as year, month name and day, with the day padded to two digits by the "00"
     * pattern, so day 5 shows as 05.
     */
    private void setDates() {
        int yearFrom = calendarFrom.get(Calendar.YEAR);
        int monthFrom = calendarFrom.get(Calendar.MONTH);
        int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);

        int yearTo = calendarTo.get(Calendar.YEAR);
        int monthTo = calendarTo.get(Calendar.MONTH);
        int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);

        DecimalFormat decimalFormat = new DecimalFormat("00");

        tvDateFrom.setText(yearFrom + "-" + months[monthFrom] + "-" + decimalFormat.format(dayFrom));
        tvDateTo.setText(yearTo + "-" + months[monthTo] + "-" + decimalFormat.format(dayTo));
    }

    /**
     * Loads all settlements off the main thread into the shared eventCityList, with the settlement
     * button disabled in the meantime.
     */
    public class EventCityAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ibTelepules.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            eventCityList = EventCityDAO.getInstance(EventSearchPage.this).selectAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null list offers a refresh, which downloads and then loads again, or cancel, which
            // closes the page; an empty list does not take this path and builds an empty dialog.
            if (eventCityList == null) {
                String pos = getString(R.string.refresh);
                String neg = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(EventSearchPage.this, "", pos, neg) {
                    @Override
                    public void onSend() {
                        refreshEvents();
                    }
                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };

                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                // Builds the dialog and the suggestions from the new list, then enables the
                // settlement button again.
                initPlacesDialog();
                initAutoCompleteTextView();
                ibTelepules.setEnabled(true);
            }
        }
    }

    /**
     * Loads the categories for the current language and categoryGroups, with the category list
     * hidden and search disabled until the rows exist.
     */
    public class EventCategoryAsync extends AsyncTask<Void, Void, Void> {

        LinearLayout layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout = (LinearLayout) findViewById(R.id.ll_category_list);
            layout.setVisibility(View.GONE);
            btnSearch.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            eventCategoryList = EventCategoryDAO.getInstance(EventSearchPage.this).selectAll(lang, categoryGroups);
            // Ids are parsed from the String ids in list order; an id that is not a number throws
            // NumberFormatException on the background thread.
            allCategoryIds = new ArrayList<>();

            for(EventCategory category : eventCategoryList){
                allCategoryIds.add(Integer.parseInt(category.getId()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null and an empty list both count as an empty database here, and search stays
            // disabled in either case.
            if (eventCategoryList == null || eventCategoryList.isEmpty()) {
                String pos = getString(R.string.refresh);
                String neg = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(EventSearchPage.this, "", pos, neg) {
                    @Override
                    public void onSend() {
                        refreshEvents();
                    }
                    @Override
                    public void onNegativeButtonClicked() {
                        finish();
                    }
                };

                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                initEventCategoryList();
                layout.setVisibility(View.VISIBLE);
                btnSearch.setEnabled(true);
            }
        }
    }

    /**
     * Checks only fine location, the same permission that is requested below.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 ties this request to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 231){
            // A grant reruns the search from the form's current state; a denial or an empty result
            // leaves the page as it is.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                search();
            }
        }
    }
}
