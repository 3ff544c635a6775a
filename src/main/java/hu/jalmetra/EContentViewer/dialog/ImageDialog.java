/*
 * Shows one image, taken from a resource id or a bitmap, in an untitled 300 by 300 pixel dialog
 * with a transparent background and the shared dialog animation.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.R;

public class ImageDialog extends Dialog {

    public ImageDialog(Context context, int resourceId) {
        super(context);
        init();
        ((ImageView)findViewById(R.id.iv)).setImageResource(resourceId);
    }

    public ImageDialog(Context context, Bitmap b) {
        super(context);
        init();
        ((ImageView)findViewById(R.id.iv)).setImageBitmap(b);
    }

    /**
     * Called by both constructors before the image is set, because the ImageView exists only after
     * setContentView; the title feature has to be requested before the content is set.
     */
    protected void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(300,300);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
            window.getAttributes().windowAnimations = R.style.dialog_animation;
        }

        setContentView(R.layout.dialog_image);
    }
}
