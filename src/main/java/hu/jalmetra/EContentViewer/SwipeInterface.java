/*
 * Callbacks for a horizontal swipe on a view, one per direction.
 */
package hu.jalmetra.EContentViewer;

import android.view.View;

public interface SwipeInterface {
	public void onLeftToRight(View v);
    public void onRightToLeft(View v);
}
