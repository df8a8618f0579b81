package flipboard.gui.item;

import android.view.View;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.MessageBanner;

/**
 * shows the filled template in the web view (or, when the template could not be loaded, the
 * error banner) and fades out the loading view
 */
final class HtmlReadyRunnable implements Runnable {
	private final HtmlLoadCallback callback;
	private final String baseUrl;

	HtmlReadyRunnable(HtmlLoadCallback callback, String baseUrl) {
		this.callback = callback;
		this.baseUrl = baseUrl;
	}

	@Override
	public final void run() {
		final RssDetailView view = callback.view;
		if (view.html != null) {
			view.webView.loadDataWithBaseURL(baseUrl, view.html, "text/html", "utf-8", null);
		}
		else {
			MessageBanner.showError((FlipboardActivity) view.getContext(), view.getContext().getString(R.string.rss_load_failed));
		}
		if (view.loadingView.getVisibility() == View.VISIBLE) {
			view.loadingView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out));
			view.loadingView.setVisibility(View.GONE);
		}
	}
}
