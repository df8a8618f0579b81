package flipboard.util;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a Scalable from its current scale to a target scale; it starts itself on creation.
 * A duration of 0 sets the target scale at once.
 */
public class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener {

    private final Scalable target;

    public ScaleAnimator(Scalable target, float toScale, int durationMs) {
        this.target = target;
        if (durationMs <= 0) {
            apply(toScale);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(target.getScale(), toScale);
        animator.setDuration(durationMs);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        apply((Float) animation.getAnimatedValue());
    }

    private void apply(float scale) {
        target.setScale(scale);
        // the target draws itself scaled, so it must redraw, not only its parent
        if (target instanceof View) ((View) target).invalidate();
    }
}
