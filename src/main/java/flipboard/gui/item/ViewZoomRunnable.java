/*
 * Animates a ZoomImageView from a start scale and translation to an end one over 200 ms. Each run
 * recomputes the view's matrix and reposts this runnable to the view until the time is up.
 */
package flipboard.gui.item;

import android.view.animation.Interpolator;

/**
 * a runnable that runs repeatedly to lerp the view values over time.
 */
final class ViewZoomRunnable implements Runnable {
	private final ZoomImageView view;
	private final long startTime;
	private final float durationMs;
	private final Interpolator interpolator;
	private final float endX;
	private final float endY;
	private final float startX;
	private final float startY;
	private final float endScale;
	private final float startScale;

	ViewZoomRunnable(ZoomImageView view, Interpolator interpolator, float startScale, float endScale, float startX, float endX, float startY, float endY) {
		this.view = view;
		this.durationMs = 200f;
		this.interpolator = interpolator;
		this.startScale = startScale;
		this.endScale = endScale;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		// The elapsed fraction is clamped to 1: 100 ms in gives 0.5 and 250 ms gives 1, so the
		// last run uses the interpolator's value at 1.
		float t = Math.min(1f, (System.currentTimeMillis() - startTime) / durationMs);
		float interpolatedRatio = interpolator.getInterpolation(t);
		float scale = interpolatedRatio * (endScale - startScale);
		float tx = interpolatedRatio * (endX - startX);
		float ty = interpolatedRatio * (endY - startY);
		// Resetting first makes each frame start from identity, and because scale is applied
		// before translation, the translation itself is not scaled.
		view.matrix.reset();
		view.matrix.postScale(startScale + scale, startScale + scale);
		view.matrix.postTranslate(startX + tx, startY + ty);
		view.imageTarget.setMatrix(view.matrix);

		if (t < 1f) {
			view.post(this);
		}
	}
}
