package flipboard.gui.item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.DownloadImageView;
import flipboard.gui.ImageLoadListener;
import flipboard.gui.MessageBanner;
import flipboard.io.LoadStatus;

/**
 * shows an image fitted to the view; a double tap zooms in at the tap (2x) and out again, animated
 */
public class ZoomImageView extends FrameLayout implements ImageLoadListener {
	final Matrix matrix = new Matrix();
	final ImageTarget imageTarget;
	private final GestureDetector gestures;
	float scale = 1f;
	float x;
	float y;

	/**
	 * the image view whose matrix the zoom sets
	 */
	static final class ImageTarget extends DownloadImageView {
		ImageTarget(Context context) {
			super(context);
			setScaleType(ImageView.ScaleType.MATRIX);
		}

		void setMatrix(Matrix matrix) {
			setImageMatrix(matrix);
			invalidate();
		}
	}

	public ZoomImageView(Context context) {
		super(context);
		imageTarget = new ImageTarget(context);
		imageTarget.setLoadListener(this);
		addView(imageTarget, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleZoom(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setImageUrl(String url) {
		imageTarget.setImageUrl(url);
	}

	/**
	 * the scale at which the whole image fits the view
	 */
	float getFitScale() {
		final Drawable d = imageTarget.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return 1f;
		}
		return Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
	}

	/**
	 * zooms to fit when zoomed in, else to twice the fit scale keeping the image point at px,py in place
	 */
	void toggleZoom(float px, float py) {
		final float fit = getFitScale();
		if (scale > fit * 1.01f) {
			zoomTo(fit, centerOffset(getWidth(), fit, true), centerOffset(getHeight(), fit, false));
		}
		else {
			final float target = fit * 2f;
			zoomTo(target, px - (px - x) * target / scale, py - (py - y) * target / scale);
		}
	}

	private float centerOffset(int size, float s, boolean horizontal) {
		final Drawable d = imageTarget.getDrawable();
		return d == null ? 0 : (size - (horizontal ? d.getIntrinsicWidth() : d.getIntrinsicHeight()) * s) / 2f;
	}

	/**
	 * animates from the current scale and offset to the given ones
	 */
	void zoomTo(float toScale, float toX, float toY) {
		post(new ViewZoomRunnable(this, new DecelerateInterpolator(), scale, toScale, x, toX, y, toY));
		scale = toScale;
		x = toX;
		y = toY;
	}

	/**
	 * shows the whole image at once
	 */
	void fit() {
		scale = getFitScale();
		x = centerOffset(getWidth(), scale, true);
		y = centerOffset(getHeight(), scale, false);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(x, y);
		imageTarget.setMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	public void onLoaded() {
		fit();
	}

	@Override
	public void onFailed() {
		MessageBanner.showError((FlipboardActivity) getContext(), getContext().getString(R.string.image_load_failed));
	}

	@Override
	public void onStatusChanged(LoadStatus status) {
	}
}
