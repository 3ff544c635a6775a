/*
 * Wraps DatePicker in a non-cancelable dialog with a title, a dismiss text and a select button;
 * subclasses receive the chosen date through onDateSelected. The constructor sets up the window,
 * then builds the picker and wires the two controls. Dismiss resets the picker and closes without
 * calling onDateSelected; select closes and then passes on the picker's working Calendar.
 */
package hu.jalmetra.EContentViewer.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;

import java.util.Calendar;

public abstract class DatePickerDialog extends Dialog {

	private Context context;
	private Calendar cal;
	private TextView tvDismiss;
	private TextView tvTitle;
	private Button btSelect;
	private DatePicker datePicker;
	
	public DatePickerDialog(Context context, Calendar cal) {
		super(context);
		this.cal = cal;
		this.context=context;
		// Window features have to be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_datepicker);
		// Back presses and outside touches do not close it; only the two controls do.
		setCancelable(false);
		initUI();
	}	
	
	private void initUI() {
		// The picker's layout is inflated separately and added into the dialog's container.
		datePicker = new DatePicker(context, cal);
		((LinearLayout)findViewById(R.id.ll_container)).addView(datePicker.getLayout());
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvDismiss = (TextView)findViewById(R.id.tv_dismiss);
		
		tvDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.reset();
				dismiss();
			}
		});
		
		btSelect = (Button)findViewById(R.id.bt_ok);
		btSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Receives the picker's own working Calendar object, not a copy.
				onDateSelected(datePicker.getDate());
			}
		});
	}
	
	public abstract void onDateSelected(Calendar cal);
	
	/**
	 * Returns this so calls can be chained, for example setDialogTitle(id).show(); tvTitle is
	 * already set by the constructor, so it can be called right after construction.
	 */
	public DatePickerDialog setDialogTitle(int titleId) {
		tvTitle.setText(titleId);
		return this;
	}

}
