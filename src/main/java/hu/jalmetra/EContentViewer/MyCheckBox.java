/*
 * An ImageView used as a two-state toggle. Each click flips the state, swaps the image between the
 * two resource ids given to setDrawable, and reports the new state to the optional listener.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Simple checkbox, which is pretty much an ImageView with properties properly set.
 */
public class MyCheckBox extends ImageView implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "MyCheckBox";

    private boolean isChecked;

    /**
     * Drawable resource ids, both 0 until setDrawable is called; setImageResource(0) shows no
     * image.
     */
    int checked;
    int unchecked;

    public interface MyCheckBoxListener {
        void onChecked(boolean checked);
    }

    private MyCheckBoxListener listener;

    public MyCheckBox(Context context) {
        super(context);
        // The listener is still null during construction, so this initial call notifies no one.
        setChecked(false);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChecked(false);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Notifies the listener even when the value does not change.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        update();
        if (listener != null) {
            listener.onChecked(checked);
        }
    }

    @Override
    public void onClick(View v) {
        isChecked = !isChecked;
        update();
        if (listener != null) {
            listener.onChecked(isChecked);
        }
    }

    private void update() {
        if (isChecked) {
            setImageResource(checked);
        } else {
            setImageResource(unchecked);
        }
        invalidate();
    }

    /**
     * Redraws right away with the current state so the new images take effect.
     */
    public void setDrawable(int checked, int unchecked) {
        this.checked = checked;
        this.unchecked = unchecked;
        update();
    }

    public MyCheckBoxListener getListener() {
        return listener;
    }

    public void setListener(MyCheckBoxListener listener) {
        this.listener = listener;
    }
}
