package flipboard.gui.item;

/**
 * runs the transition of an image item once its image has loaded: the image grows, then the
 * TransitionAnimationListener opens the detail screen
 */
final class ImageLoadedRunnable implements Runnable {
	static final int DURATION_MS = 250;
	private final TransitionImageListener listener;

	ImageLoadedRunnable(TransitionImageListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		final TransitionAnimationListener animationListener = new TransitionAnimationListener(listener.itemView);
		listener.imageView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(DURATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				animationListener.onAnimationEnd(null);
			}
		});
	}
}
