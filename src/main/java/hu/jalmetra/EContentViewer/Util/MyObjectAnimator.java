/*
 * Flips an ImageView around its vertical axis by animating rotationY from the start angle to the
 * end angle over 200 ms, then tells an optional listener it has finished. Each start call creates
 * a new ObjectAnimator, so one instance can run repeated flips. The listener also fires on cancel,
 * since Animator calls onAnimationEnd after onAnimationCancel.
 */
package hu.jalmetra.EContentViewer.Util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class MyObjectAnimator {

    private static final int DURATION = 200;
    private float from;
    private float to;
    private ObjectAnimator animator;

    public MyObjectAnimator(float from, float to){
        this.from = from;
        this.to = to;
    }

    public void start(final ImageView view, final MyListener listener){
        animator = ObjectAnimator.ofFloat(view, "rotationY", from,to);
        animator.setDuration(DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();
    }

    public interface MyListener {
        void onAnimationEnd();
    }
}
