/*
 * Abstract dialog built from one shared layout that shows an optional title, a plain-text or HTML
 * question, views added by the caller, and one or two buttons. Subclasses supply the two button
 * actions, and each button runs its action and then dismisses the dialog. The color and drawable
 * setters restyle the views looked up in the constructor, and most of them skip any view the
 * layout lacks.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public abstract class BaseDialog extends Dialog {
    TextView tvTitle, tvQuestion, tvMessage;
    WebView wvQuestion;
    LinearLayout layout_2, llButtons;
    Button btn1, btn2;

    public BaseDialog(Context context, String title, String btnText, String btnText2) {
        super(context);

        // The no-title feature must be requested before setContentView, because window features
        // cannot change once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        Window window = this.getWindow();
        if (window != null) {
            // The width fills the screen and the height wraps the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion = (TextView) findViewById(R.id.textView);
        wvQuestion = (WebView) findViewById(R.id.wv_question);
        layout_2 = (LinearLayout) findViewById(R.id.layout);
        llButtons = findViewById(R.id.ll_buttons);
        btn1 = (Button) findViewById(R.id.btnSend);
        btn2 = (Button) findViewById(R.id.btn2);

        // A null or empty title hides the header instead of showing an empty bar.
        if (Toolkit.isNullOrEmpty(title)) {
            hideTitle();
        } else {
            tvTitle.setText(title);
        }

        btn1.setText(btnText);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSend runs before dismiss, so it can still read the dialog's views.
                onSend();
                dismiss();
            }
        });

        // The second button appears only when it has a label; otherwise GONE removes it from the
        // layout, leaving a single-button dialog.
        if (!Toolkit.isNullOrEmpty(btnText2)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(btnText2);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeButtonClicked();
                    dismiss();
                }
            });
        } else {
            btn2.setVisibility(View.GONE);
        }
    }

    public abstract void onSend();
    public abstract void onNegativeButtonClicked();

    public void setTitleColor(int color) {
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public void setMessageColor(int color) {
        if (tvQuestion != null) {
            tvQuestion.setTextColor(color);
        }
    }

    /**
     * The content container and the button row get the same color, so they look like one panel.
     */
    public void setBackgroundColor(int color) {
        if (layout_2 != null) {
            layout_2.setBackgroundColor(color);
        }

        if (llButtons != null) {
            llButtons.setBackgroundColor(color);
        }
    }

    public void setHeaderColor(int color) {
        if (tvTitle != null) {
            tvTitle.setBackgroundColor(color);
        }
    }

    /**
     * Colors both buttons; the positive and negative setters color one button each.
     */
    public void setButtonsColor(int color) {
        if (btn1 != null) {
            btn1.setBackgroundColor(color);
        }

        if (btn2 != null) {
            btn2.setBackgroundColor(color);
        }
    }

    public void setNegativeButtonColor(int color) {
        if (btn2 != null) {
            btn2.setBackgroundColor(color);
        }
    }

    public void setButtonsDrawable(Drawable drawable) {
        if (btn1 != null) {
            btn1.setBackground(drawable);
        }

        if (btn2 != null) {
            btn2.setBackground(drawable);
        }
    }

    public void setPositiveButtonColor(int color) {
        if (btn1 != null) {
            btn1.setBackgroundColor(color);
        }
    }

    public void addView(View view) {
        // Appends the view to the content container, after any views already there.
        layout_2.addView(view);
    }

    public void hideTitle() {
        tvTitle.setVisibility(View.GONE);
    }

    public void setQuestion(String question) {
        tvQuestion.setVisibility(View.VISIBLE);
        // Shows plain text in a view separate from the WebView used by setQuestionHtml, so both
        // can be visible at once.
        tvQuestion.setText(question);
    }

    public void setQuestionHtml(String text) {
        wvQuestion.setVisibility(View.VISIBLE);
        // The HTML string is rendered with no base URL and UTF-8 encoding.
        wvQuestion.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }
}
