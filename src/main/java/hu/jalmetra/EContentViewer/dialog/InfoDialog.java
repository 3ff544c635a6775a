/*
 * Full-screen, non-cancelable dialog that renders an HTML fragment in a WebView styled by a
 * stylesheet from the app assets. With withButton true, the back image is hidden and the forward
 * button calls onForward and then dismisses. Otherwise the back image calls onBack and then
 * dismisses, and the forward button is removed. Either way, one of these two controls is the only
 * way to close it.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.R;

public abstract class InfoDialog extends Dialog {

    private String text;
    private boolean withButton;
    private Button btForward;
    private ImageView ivBack;

    public InfoDialog(Context context, String text, boolean withButton) {
        super(context, R.style.FullScreenDialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getAttributes().windowAnimations = R.style.dialog_animation;
        setContentView(R.layout.dialog_info);
        // Back and outside taps do nothing, so closing depends on the control chosen in init.
        setCancelable(false);

        this.text = text;
        this.withButton = withButton;

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_quit);
        btForward = (Button) findViewById(R.id.bt_forward);

        if (withButton) {
            // INVISIBLE keeps the back image's space in the layout, unlike the GONE used for the
            // button in the other branch.
            ivBack.setVisibility(View.INVISIBLE);
            btForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForward();
                    dismiss();
                }
            });
        } else {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                    dismiss();
                }
            });
            // ha nincs gomb akkor elrejtem...
            btForward.setVisibility(View.GONE);
        }

        WebView wv = (WebView) findViewById(R.id.wv);
        String summary = "<link rel=\"stylesheet\" type=\"text/css\" href=\"nlvk_jatek_info_formazott.css\" />" + text;
        wv.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "UTF-8", null);
    }

    /**
     * Has a visible effect only when the dialog was built with withButton true, since otherwise
     * the button is GONE.
     */
    public void setBUttonText(String text) {
        btForward.setText(text);
    }

    public abstract void onBack();
    public abstract void onForward();
}
