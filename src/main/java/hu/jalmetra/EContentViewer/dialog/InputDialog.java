/*
 * Text input dialog with an optional title, optional prefilled text, a send button and an optional
 * second button. Send passes the field's current text to onSend and then dismisses; the second
 * button calls onNegativeButtonClicked and then dismisses. Callers can add views to the inner
 * layout after construction and show a question line through setQuestion.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public abstract class InputDialog extends Dialog {

    TypeFaceHandler tfh;
    TextView tvTitle;
    TextView tvQuestion;
    EditText etInput;
    LinearLayout layout_2;
    Button btn1;
    Button btn2;

    public InputDialog(Context context, String title, String input, String op1Text, String op2Text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content must be set before the window layout and the findViewById calls below; the
        // transparent background leaves only the layout's own drawing visible.
        setContentView(R.layout.dialog_input);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        tfh = new TypeFaceHandler(context);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvQuestion = (TextView)findViewById(R.id.textView);

        etInput = (EditText) findViewById(R.id.et_input);

        layout_2 = (LinearLayout) findViewById(R.id.layout);

        btn1 = (Button)findViewById(R.id.btnSend);
        btn2 = (Button)findViewById(R.id.btn2);

        // A null or empty title hides the title view instead of showing an empty line.
        if (Toolkit.isNullOrEmpty(title)) {
            hideTitle();
        } else {
            tvTitle.setText(title);
            tvTitle.setTypeface(tfh.getRobotoLight());
        }

        // A null or empty input leaves the field as defined in the layout.
        if (!Toolkit.isNullOrEmpty(input)) {
            etInput.setText(input);
        }

        btn1.setText(op1Text);
        btn1.setTypeface(tfh.getRobotoLight());

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismissing, so onSend always receives what was typed.
                onSend(etInput.getText().toString());

                dismiss();
            }
        });

        // Without a label the second button is GONE, so it takes no space and has no listener.
        if (!Toolkit.isNullOrEmpty(op2Text)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(op2Text);
            btn2.setTypeface(tfh.getRobotoLight());

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeButtonClicked();
                    dismiss();
                }
            });
        }
        else btn2.setVisibility(View.GONE);

    }

    /**
     * Appends the view at the end of the inner layout, after the views it already holds.
     */
    public void addView(View v) {
        layout_2.addView(v);
    }

    public void hideTitle() {
        tvTitle.setVisibility(View.GONE);
    }

    /**
     * Shows the question line and gives it the same light typeface as the title and buttons.
     */
    public void setQuestion(String question) {
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(question);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }

    public abstract void onSend(String text);
    public abstract void onNegativeButtonClicked();
}
