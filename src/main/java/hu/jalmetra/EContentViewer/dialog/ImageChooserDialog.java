/*
 * Lets the user pick one of three images and reports the picked index. The selection starts at 0
 * with a border drawn around the first container. Tapping an image stores its index and moves the
 * border through refresh. OK dismisses and passes the index to the subclass's onSelect; Cancel
 * only dismisses, with no callback.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.R;

public abstract class ImageChooserDialog extends Dialog {

    private Context context;

    /**
     * Index 0 to 2, matching the images array and the ll1 to ll3 containers.
     */
    private int selected = 0;
    /**
     * One drawable shared by all three containers; refresh moves it to the selected one.
     */
    private GradientDrawable selectionBorder;

    private ImageView[] images;

    private Button btOk;
    private Button btCancel;

    public ImageChooserDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_chooser);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initUI();
    }

    private void initUI() {
        selectionBorder = new GradientDrawable();
        selectionBorder.setShape(GradientDrawable.RECTANGLE);
        // 5 pixel gray stroke with a transparent fill, so the image inside stays visible.
        selectionBorder.setStroke(5, context.getResources().getColor(R.color.gray_header));
        selectionBorder.setColor(context.getResources().getColor(android.R.color.transparent));
        // Matches the initial selected value of 0.
        findViewById(R.id.ll1).setBackgroundDrawable(selectionBorder);

        btOk = (Button) findViewById(R.id.positive_btn);
        btCancel = (Button) findViewById(R.id.negative_btn);

        images = new ImageView[3];
        images[0] = (ImageView) findViewById(R.id.iv1);
        images[1] = (ImageView) findViewById(R.id.iv2);
        images[2] = (ImageView) findViewById(R.id.iv3);

        images[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 0;
                refresh();
            }
        });
        images[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 1;
                refresh();
            }
        });
        images[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 2;
                refresh();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then hands the final index to the subclass.
                dismiss();
                onSelect(selected);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Puts the border on the selected container and clears it from the other two; an index outside
     * 0 to 2 leaves the borders unchanged.
     */
    private void refresh() {
        if (selected == 0) {
            findViewById(R.id.ll1).setBackgroundDrawable(selectionBorder);
            findViewById(R.id.ll2).setBackgroundDrawable(null);
            findViewById(R.id.ll3).setBackgroundDrawable(null);
        }
        else if (selected == 1) {
            findViewById(R.id.ll1).setBackgroundDrawable(null);
            findViewById(R.id.ll2).setBackgroundDrawable(selectionBorder);
            findViewById(R.id.ll3).setBackgroundDrawable(null);
        }
        else if (selected == 2) {
            findViewById(R.id.ll1).setBackgroundDrawable(null);
            findViewById(R.id.ll2).setBackgroundDrawable(null);
            findViewById(R.id.ll3).setBackgroundDrawable(selectionBorder);
        }
    }

    /**
     * Called only from OK, with 0, 1 or 2.
     */
    public abstract void onSelect(int selected);
}
