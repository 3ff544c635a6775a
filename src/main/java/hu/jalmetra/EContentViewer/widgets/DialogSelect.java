/*
 * A text view that opens a title-less dialog when tapped, listing items as radio-style check
 * boxes, and writes the chosen item's text into itself when OK is pressed. A row tap checks that
 * box, unchecks the others and records a pending selection: the text, plus an integer id when rows
 * come from setItemsWithId. OK copies the pending text into the view and reports cancel=false.
 * Cancel clears the pending selection, unchecks every box, blanks the text and reports
 * cancel=true. One of the two item setters must be called after construction to fill the dialog.
 * The checkBoxes list is the state shared by the row, Cancel and clearSelection code.
 */
package hu.jalmetra.EContentViewer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.R;

import java.util.ArrayList;
import java.util.List;

public class DialogSelect extends AppCompatTextView {
    /**
     * Built once in init and reused for every opening, so the rows and their checked state persist
     * between openings.
     */
    Dialog searchDialog;
    /**
     * The text of the last tapped row, held until OK copies it into the view; null before any tap
     * and "" after Cancel.
     */
    String selectedItem;
    /**
     * Set only by rows from setItemsWithId; rows from setItems, Cancel and clearSelection all set
     * it to null.
     */
    Integer selectedItemId;
    /**
     * The boxes from the latest item-setter call; Cancel and clearSelection uncheck exactly these.
     */
    List<MyCheckBox> checkBoxes=new ArrayList();
    public interface OnSelectionChangeListener{
        /**
         * cancel is true when the Cancel button fired the call and false when OK did.
         */
        public void onChange(boolean cancel);
    }
    OnSelectionChangeListener selectionChangeListener;

    public DialogSelect(Context context) {
        super(context);
        init(null);
    }

    public DialogSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DialogSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Called by all three constructors; the one-argument constructor passes null attrs, so no
     * dialogTitle value is read.
     */
    protected void init(AttributeSet attrs){
        searchDialog=new Dialog(getContext());
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.ml_dialog_singlechoice);

        TextView title=(TextView) searchDialog.findViewById(R.id.title_lbl);
        // The TypedArray is recycled right after the one read it serves, as the platform requires
        // before it is reused.
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.DialogSelect);
        title.setText(t.getString(R.styleable.DialogSelect_dialogTitle));
        t.recycle();
        title.setTypeface(ApplicationContext.typeface);

        Button okButton=(Button)searchDialog.findViewById(R.id.ok_btn);
        okButton.setTypeface(ApplicationContext.typeface);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK with no row tapped since the last Cancel writes the current selectedItem, so
                // the view shows blank text.
                setText(selectedItem);
                if(selectionChangeListener!=null)
                    selectionChangeListener.onChange(false);
                searchDialog.dismiss();
            }
        });
        // The size is set after setContentView, making the dialog full width and only as tall as
        // its list.
        Window window=searchDialog.getWindow();
        if(window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        Button cancelButton=(Button)searchDialog.findViewById(R.id.cancel_btn);
        cancelButton.setTypeface(ApplicationContext.typeface);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItemId=null;
                selectedItem="";
                setText("");

                // Only the boxes of the latest item setter are unchecked.
                for (MyCheckBox checkBox:checkBoxes)
                    checkBox.setChecked(false);

                if(selectionChangeListener!=null)
                    selectionChangeListener.onChange(true);

                searchDialog.dismiss();
            }
        });

        // Tapping the text view itself is what opens the dialog.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog.show();
            }
        });
    }

    /**
     * Each string becomes one row whose check box carries the string as its tag. For example, with
     * ["A","B"], tapping B checks it, unchecks A and sets selectedItem to "B" and selectedItemId
     * to null.
     */
    public void setItems(List<String> items){
        LinearLayout listLayout=(LinearLayout) searchDialog.findViewById(R.id.list_layout);
        // The listener below reads this field when it is clicked, not when it is created, so it
        // walks whichever list is current at click time.
        checkBoxes=new ArrayList<>(items.size());

        LayoutInflater inflater=searchDialog.getLayoutInflater();
        for (String item:items){
            LinearLayout ll=(LinearLayout) inflater.inflate(R.layout.my_tag_item_rb,null);
            MyCheckBox chb=(MyCheckBox) ll.findViewById(R.id.checkBox);
            chb.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            chb.setTag(item);
            checkBoxes.add(chb);
            chb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked box is matched by identity, which gives single choice across the
                    // whole list.
                    for (MyCheckBox checkBox:checkBoxes){
                        if(checkBox==view){
                            checkBox.setChecked(true);
                            selectedItemId=null;
                            selectedItem=(String)checkBox.getTag();
                        }else{
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
            TextView textView=(TextView) ll.findViewById(R.id.textView);
            textView.setText(item);
            textView.setTypeface(ApplicationContext.typeface);
            listLayout.addView(ll);
        }
    }

    /**
     * As setItems, but each row is tagged with its whole pair, so a tap records both the id and
     * the text.
     */
    public void setItemsWithId(List<Pair<Integer,String>> items){
        LinearLayout listLayout=(LinearLayout) searchDialog.findViewById(R.id.list_layout);
        // This local final list is captured by this batch's listeners, so a click walks the boxes
        // created in this call.
        final List<MyCheckBox> checkBoxes=new ArrayList(items.size());
        this.checkBoxes=checkBoxes;

        LayoutInflater inflater=searchDialog.getLayoutInflater();
        for (Pair<Integer,String> item:items){
            LinearLayout ll=(LinearLayout) inflater.inflate(R.layout.my_tag_item_rb,null);
            MyCheckBox chb=(MyCheckBox) ll.findViewById(R.id.checkBox);
            chb.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            chb.setTag(item);
            checkBoxes.add(chb);
            chb.setOnClickListener(new OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View view) {
                    for (MyCheckBox checkBox:checkBoxes){
                        if(checkBox==view){
                            checkBox.setChecked(true);
                            // The tag is always the pair stored at row creation.
                            Pair<Integer, String> check=(Pair<Integer, String>)checkBox.getTag();
                            selectedItemId=check.first;
                            selectedItem=check.second;
                        }else{
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
            TextView textView=(TextView) ll.findViewById(R.id.textView);
            textView.setText(item.second);
            textView.setTypeface(ApplicationContext.typeface);
            listLayout.addView(ll);
        }
    }

    /**
     * Updated on a row tap, not on OK, so it can hold a choice that has not been confirmed.
     */
    public Integer getSelectedItemId() {
        return selectedItemId;
    }

    /**
     * Unlike Cancel, this sets the text to null, notifies no listener and leaves the dialog as it
     * is.
     */
    public void clearSelection(){
        selectedItemId=null;
        selectedItem=null;
        for (MyCheckBox checkBox:checkBoxes){
            checkBox.setChecked(false);
        }
        setText("");
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }
}
