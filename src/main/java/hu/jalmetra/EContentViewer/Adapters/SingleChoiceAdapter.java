/*
 * Shows a list of strings as radio buttons and checks only the one at the selected index. It
 * handles no clicks itself: callers change the public selected field, refresh the list, and read
 * the choice back through getSelectedIndex.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import hu.jalmetra.EContentViewer.R;

import java.util.ArrayList;

public class SingleChoiceAdapter extends BaseAdapter {
 
    protected static final String TAG = SingleChoiceAdapter.class.getSimpleName();

    ArrayList<String> itemNames = null;
     
    LayoutInflater inflater = null;
    public int selected=0;
 
    RadioButton selectedRB;
    Context context;
    
    /**
     * Leaves itemNames and inflater null, so both must be filled in before the adapter backs a
     * list.
     */
    public SingleChoiceAdapter() {
    	
    }
     
    public SingleChoiceAdapter(Context context, int selectedIndex, ArrayList<String> mapAdresses){
        this.context = context;
        this.selected = selectedIndex;
        this.itemNames = mapAdresses;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getSelectedIndex() {
        return selected;
    }
 
    @Override
    public int getCount() {
        return itemNames.size();
    }
 
    @Override
    public Object getItem(int position) {
        return itemNames.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row shows
        // selected as it is at draw time.
        View singleChoiceItem = inflater.inflate(R.layout.single_choice_item, null);
        
        RadioButton listSelector = (RadioButton) singleChoiceItem
                .findViewById(R.id.radio_button);
        
        listSelector.setText(itemNames.get(position));
        
        if (position == selected) {
        	listSelector.setChecked(true);
        } else {
        	listSelector.setChecked(false);
        }
        
        return singleChoiceItem;
    }
 
}
