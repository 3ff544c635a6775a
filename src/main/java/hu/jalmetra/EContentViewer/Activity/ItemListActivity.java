/*
 * Shows the user's saved item lists in a RecyclerView and lets the user add new ones. The lists
 * are loaded from Prefs when the views are set up. Adding a name through an input dialog appends
 * it to the adapter's own list, refreshes the view and writes the whole list back with
 * Prefs.saveLists. Selecting a row opens the content view activity on the page id from the intent
 * and passes the row's name as itemListName. Going back to the first page restarts the content
 * view on a fresh task.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Adapters.ItemListAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InputDialog;

import java.util.List;

public class ItemListActivity extends NativePageBase {

    private static final String TAG = "ItemListActivity";

    /**
     * Intent key for the content page id on which every selected list is opened; if the extra is
     * missing, listPageId becomes 0.
     */
    public static final String EXTRA_LIST_PAGE_ID = "hu.jalmetra.econtentviewer.LIST_PAGE_ID";
    public static final String EXTRA_LANG = "lang";

    private RecyclerView rvItems;
    private ItemListAdapter adapter;

    /**
     * Read once in onCreate and reused by showItemList for every row, so all lists open on the
     * same page id.
     */
    private int listPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        View v = getLayoutInflater().inflate(R.layout.activity_itemlist, null);
        setLayout(v);

        listPageId = intent.getIntExtra(EXTRA_LIST_PAGE_ID, 0);

       findViews();
    }

    private void findViews(){
        findViewById(R.id.ll_new_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemList();
            }
        });

        rvItems = findViewById(R.id.rv_lists);
        rvItems.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the list loaded from Prefs here; addItemList later changes that same
        // list through adapter.getLists() instead of reloading it.
        rvItems.setAdapter(adapter = new ItemListAdapter(this, Prefs.getLists(this)));

        adapter.setOnItemSelectListener(new ItemListAdapter.OnItemSelectListener<ItemList>() {
            @Override
            public void onItemSelected(ItemList item, int position) {
                showItemList(item);
            }
        });
    }

    private void showItemList(ItemList list){
        // Every row opens the same ContentID; only the itemListName extra differs from one row to
        // another.
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", listPageId);
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("itemListName", list.getName());
        startActivity(intent);
    }

    private void addItemList(){

        // The dialog's title and message are empty strings here; the visible prompt is supplied
        // afterwards through setQuestion.
        InputDialog inputDialog = new InputDialog(this,"",
                "",
                getString(R.string.ok),
                getString(R.string.cancel)) {
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onSend(String userText) {
                // A valid name is appended, the view is notified and then the full adapter list is
                // saved, so the stored copy includes the new entry.
                if(isListCorrect(userText)){
                    adapter.getLists().add(new ItemList(userText));
                    adapter.notifyDataSetChanged();
                    Prefs.saveLists(ItemListActivity.this, adapter.getLists());

                } else {
                    // An invalid name only produces a message with a single OK button, whose
                    // handlers do nothing.
                    BaseDialog baseDialog = new BaseDialog(ItemListActivity.this,"",
                            getString(R.string.ok),"") {

                        @Override
                        public void onNegativeButtonClicked() {

                        }

                        @Override
                        public void onSend() {

                        }
                    };

                    baseDialog.setQuestion(getString(R.string.wrong_list_name));
                    baseDialog.show();
                }
            }
        };
        inputDialog.setQuestion(getString(R.string.new_list));
        inputDialog.show();
    }

    /**
     * Rejects null or empty text and any name equal, by case-sensitive String.equals, to a list
     * already saved in Prefs. For example, with saved lists "Home" and "Work", "Work" is rejected
     * but "work" is accepted.
     */
    private boolean isListCorrect(String userText){
        if(Toolkit.isNullOrEmpty(userText)){
            return false;
        }else{
            List<ItemList> lists = Prefs.getLists(this);

            for(ItemList tempList : lists){
                if(tempList.getName().equals(userText)) return false;
            }
        }

        return true;
    }

    @Override
    public void backToFirstPage() {

        // NEW_TASK together with CLEAR_TASK clears the existing task, so the first page becomes
        // the only activity and Back does not return here. The lang field comes from the base page
        // class.
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }

}
