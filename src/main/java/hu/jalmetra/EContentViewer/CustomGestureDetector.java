/*
 * Turns horizontal fling gestures into swipe callbacks on a SwipeInterface, passing along the View
 * it was built for. Every other gesture is ignored and returns false, so the event is not
 * consumed.
 */
package hu.jalmetra.EContentViewer;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

	SwipeInterface mCtx;
	View mView;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * These three copy the base thresholds scaled by ApplicationContext.getDisplayDensity() over
     * DENSITY_DEFAULT (160); a value of 320 gives 120*320/160 = 240.
     */
    int REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE*ApplicationContext.getDisplayDensity()/(float)DisplayMetrics.DENSITY_DEFAULT);
    int REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH*ApplicationContext.getDisplayDensity()/(float)DisplayMetrics.DENSITY_DEFAULT);
    int REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY*ApplicationContext.getDisplayDensity()/(float)DisplayMetrics.DENSITY_DEFAULT);
    
 // constructor
	public CustomGestureDetector(SwipeInterface ctx, View vw) {
			mView = vw;
			mCtx = ctx;
	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Multi-touch and a missing start or end event never count as a swipe, and a vertical
            // drift beyond 250 rejects it.
            if (e1 == null || e2 == null || (e1.getPointerCount() > 1) || (e2.getPointerCount() > 1)) return false;
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
            // A leftward move of over 120 with horizontal speed over 200 is right-to-left, and the
            // mirror case is left-to-right. For example, x moving from 400 to 250 at -900 px/s
            // calls onRightToLeft.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                mCtx.onRightToLeft(mView);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                mCtx.onLeftToRight(mView);
            }
        } catch (Exception e) {
            // nothing
        }
        return false;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
