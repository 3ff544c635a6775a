/*
 * Builds a full-screen slide-in menu for a ContentViewActivity from the menu items configured for
 * one language, and turns each item's parameter string into navigation. The constructor loads the
 * two animations and inflates the layout, which starts hidden. The host places it through
 * getMenuLayout. toggle switches between open and close, which animate the container and the
 * shadow and keep isOpen in step. Tapping an item closes the menu and then dispatches on the
 * prefix of its parameter string: PAGE opens a content page, URL opens an external viewer, and
 * NATIVE opens one of the protected search, settings or lists launchers. Any exception thrown
 * while parsing or launching is logged and swallowed.
 */
package hu.jalmetra.EContentViewer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.EventSearchPage;
import hu.jalmetra.EContentViewer.Activity.ItemListActivity;
import hu.jalmetra.EContentViewer.Activity.NationalValueSearchPage;
import hu.jalmetra.EContentViewer.Activity.TourSearchPage;
import hu.jalmetra.EContentViewer.Adapters.MenuItemAdapter;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class containing main menu logic for  ContentViewActivity derivatives.
 */
public class Menu {
    private static final String TAG = "Menu";

    /**
     * Host activity, used as the Context for inflation and DAO access and as the sender of every
     * startActivity call.
     */
    protected ContentViewActivity activity;
    private final String lang;
    /**
     * Loaded once in the constructor and reused on every open and close.
     */
    private final Animation aCollapse, aExpand;

    /**
     * Full-screen root of the overlay; it is VISIBLE only while the menu is shown or still
     * closing.
     */
    private RelativeLayout rlMenu;
    /**
     * Dimming layer whose alpha is animated between 0 and 0.27.
     */
    private View menuShadow;
    private LinearLayout menuContainer;

    /**
     * Set when open or close is called, not when the animation ends, so a toggle during a collapse
     * reopens the menu at once.
     */
    private boolean isOpen;
    /**
     * Request code for requestLocationPermission; the host activity's permission result callback
     * can match on it.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 231;

    public Menu(ContentViewActivity activity, String lang){
        this.activity = activity;
        this.lang = lang;
        aCollapse = AnimationUtils.loadAnimation(activity, R.anim.menu_anim_collapse);
        aExpand = AnimationUtils.loadAnimation(activity, R.anim.menu_anim_expand);
        // Builds the whole view tree and reads the menu items synchronously while the object is
        // constructed.
        buildMenuLayout();
    }

    public RelativeLayout getMenuLayout() {
        return rlMenu;
    }

    private void buildMenuLayout(){
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is built and the method returns early.
        if (inflater == null){
            return;
        }

        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set explicitly below.
        rlMenu = (RelativeLayout) inflater.inflate(R.layout.menu,null);
        menuShadow = rlMenu.findViewById(R.id.menu_shadow);
        menuContainer = (LinearLayout) rlMenu.findViewById(R.id.menu_container);

        rlMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Taps that reach the root, meaning ones the list does not consume such as taps on the
        // shadow, close an open menu.
        rlMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen){
                    close();
                }
            }
        });
        // Starts hidden; open makes it visible again.
        rlMenu.setVisibility(View.GONE);
        ListView lvMenu = (ListView) this.rlMenu.findViewById(R.id.menu_list);

        // Populate menu from configuration
        ProjectParamDAO projectParamDAO = ProjectParamDAO.getInstance(this.activity);
        List<MenuItem> menuItems = projectParamDAO.getMenuItems(lang);
        final MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this.activity, R.layout.menu_item, menuItems);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position; a null item does nothing and leaves
                // the menu open.
                MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                if (menuItem != null){
                    // Closes before parsing, so the menu collapses even when the parameters turn
                    // out to be malformed.
                    close();

                    try {
                        // The checks are prefix tests on the raw parameter string. A string
                        // matching no prefix does nothing, and a null string throws inside the try
                        // and is only logged.
                        if (menuItem.getParams().startsWith("PAGE")){
                            // Parameter formatting should look like => "PAGE#123#"
                            int pageID = Integer.parseInt(menuItem.getParams().substring(5, menuItem.getParams().length() -1));
                            // Zero or negative ids open nothing.
                            if (pageID > 0) {
                                Intent intent = new Intent(activity, ApplicationContext.getContentViewActivityClass());
                                intent.putExtra("ContentID", pageID);
                                intent.putExtra("PageType", Enums.PageType.ptContent);
                                intent.putExtra("qrcode_navigated", false);
                                activity.startActivity(intent);
                            }
                        } else if (menuItem.getParams().startsWith("URL")){
                            // Parameter formatting should look like => "URL#http://www.example.example#"
                            String strUrl = menuItem.getParams().substring(4, menuItem.getParams().length() -1);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(strUrl));
                            // If no installed app handles the URI, startActivity throws
                            // ActivityNotFoundException, which the catch below logs.
                            activity.startActivity(intent);
                        } else if (menuItem.getParams().startsWith("NATIVE")){
                            // Parameter formatting should look like => "NATIVE#help#"
                            String strParams = menuItem.getParams().substring(7, menuItem.getParams().length() -1);
                            if (strParams.startsWith("search_events")){
                                // Toolkit returns a raw Pair whose first element is cast to
                                // Integer (the list page id) and whose second to
                                // ArrayList<Integer> (the categories). A wrong type throws
                                // ClassCastException, which is caught below.
                                Pair nativeSearchParameters = Toolkit.getNativeSearchParameters(strParams);
                                openEventsSearchPage((Integer)nativeSearchParameters.first, (ArrayList<Integer>)nativeSearchParameters.second);
                            } else if (strParams.startsWith("search_sights")){
                                Pair nativeSearchParameters = Toolkit.getNativeSearchParameters(strParams);
                                openSightSearchPage((Integer)nativeSearchParameters.first, (ArrayList<Integer>)nativeSearchParameters.second);
                            } else if (strParams.startsWith("search_tours")){
                                Pair nativeSearchParameters = Toolkit.getNativeSearchParameters(strParams);
                                openTourSearchPage((Integer)nativeSearchParameters.first, (ArrayList<Integer>)nativeSearchParameters.second);
                            } else if (strParams.startsWith("search_national_values")){
                                Pair nativeSearchParameters = Toolkit.getNativeSearchParameters(strParams);
                                openNationalValueSearchPage((Integer)nativeSearchParameters.first, (ArrayList<Integer>)nativeSearchParameters.second);
                            } else if (strParams.startsWith("settings")) {
                                launchSettings();
                            } else if (strParams.startsWith("lists")) {
                                // Formatting like => "lists#123"
                                String[] params = strParams.split("#");
                                if (params.length < 2){
                                    // A missing id throws, and the catch below logs it without
                                    // opening anything.
                                    throw new IllegalArgumentException("Hibás paraméterezés listák oldalának megnyitásakor.");
                                }
                                int listsPageId = Integer.parseInt(params[1]);
                                openFavouritePage(listsPageId);
                            }
                        }
                    } catch (Exception e) {
                        // Every failure is logged at debug level with an empty message, and the
                        // user gets no feedback.
                        Log.d(TAG, "", e);
                    }
                }
            }
        });

        lvMenu.setAdapter(menuItemAdapter);

        // The font is applied to the list after its adapter is set.
        Typeface font = TypeFaceHandler.getUbuntuLight(activity);
        TypeFaceHandler.setFont(lvMenu, font);
    }

    private void open(){
        // Must become visible before the animations start, or they would run on a GONE view.
        rlMenu.setVisibility(View.VISIBLE);
        menuContainer.startAnimation(aExpand);
        menuShadow.animate()
                .alpha(0.27f)
                .setDuration(300)
                .start();
        isOpen = true;
    }

    /**
     * Hides the root only in the shadow fade's end action, so the collapse stays visible for its
     * 300 ms.
     */
    private void close(){
        menuContainer.startAnimation(aCollapse);
        menuShadow.animate()
                .alpha(0.0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        rlMenu.setVisibility(View.GONE);
                    }
                })
                .start();
        isOpen = false;
    }

    public void toggle(){
        if (isOpen()){
            close();
        } else {
            open();
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Restarts the app at the first page for this menu's language. NEW_TASK together with
     * CLEAR_TASK clears the existing task, so this page becomes the only activity in it.
     */
    private void home(){
        Intent intent = new Intent(activity, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        activity.startActivity(intent);
    }

    /**
     * The four search launchers pass the same extras: list page id, category ids, and the app
     * language from ApplicationContext rather than this menu's lang field.
     */
    protected void openEventsSearchPage(int iPageListID, ArrayList<Integer> categories){
        Intent intent = new Intent(activity, EventSearchPage.class);
        intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", iPageListID);
        intent.putIntegerArrayListExtra("hu.jalmetra.econtentviewer.CATEGORIES", categories);
        intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
        activity.startActivity(intent);
    }

    protected void openSightSearchPage(int iPageListID, ArrayList<Integer> categories){
        // Unlike the other search pages, the target class comes from ApplicationContext instead of
        // being fixed here.
        Intent intent = new Intent(activity, ApplicationContext.getSightSearchPageClass());
        intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", iPageListID);
        intent.putIntegerArrayListExtra("hu.jalmetra.econtentviewer.CATEGORIES", categories);
        intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
        activity.startActivity(intent);
    }

    protected void openTourSearchPage(int iPageListID, ArrayList<Integer> categories){
        Intent intent = new Intent(activity, TourSearchPage.class);
        intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", iPageListID);
        intent.putIntegerArrayListExtra("hu.jalmetra.econtentviewer.CATEGORIES", categories);
        intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
        activity.startActivity(intent);
    }

    protected void openNationalValueSearchPage(int iPageListID, ArrayList<Integer> categories){
        Intent intent = new Intent(activity, NationalValueSearchPage.class);
        intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", iPageListID);
        intent.putIntegerArrayListExtra("hu.jalmetra.econtentviewer.CATEGORIES", categories);
        intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
        activity.startActivity(intent);
    }

    protected void launchSettings(){
        Intent intent = new Intent(activity, ApplicationContext.getSettingsActivityClass());
        intent.putExtra("hu.jalmetra.econtentviewer.LANG", ApplicationContext.getAppLang());
        activity.startActivity(intent);
    }

    /**
     * Opens the lists screen only when Prefs holds at least one saved list; otherwise it shows a
     * single-button dialog with the no_lists message. The language extra key here is "lang", not
     * the prefixed key the other launchers use.
     */
    protected void openFavouritePage(int listPageId){
        List<ItemList> lists = Prefs.getLists(this.activity);
        if (lists != null && !lists.isEmpty()){
            Intent intent = new Intent(this.activity, ItemListActivity.class);
            intent.putExtra("lang", ApplicationContext.getAppLang());
            intent.putExtra("hu.jalmetra.econtentviewer.LIST_PAGE_ID", listPageId);
            this.activity.startActivity(intent);
        } else {
            BaseDialog dialog = new BaseDialog(this.activity,
                    null, this.activity.getResources().getString(R.string.btn_ok), null) {
                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                    //Not used
                }
            };
            dialog.setQuestion(this.activity.getResources().getString(R.string.no_lists));
            dialog.show();
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; coarse location alone returns false.
     */
    protected boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asynchronous; the answer arrives in the host activity's permission result callback tagged
     * with REQUEST_PERMISSION_LOCATION.
     */
    protected void requestLocationPermission(){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSION_LOCATION);
    }
}
