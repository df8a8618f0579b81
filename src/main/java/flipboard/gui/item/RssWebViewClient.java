package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.activities.DetailActivity;

/**
 * opens the links of a rendered RSS item in a detail screen of their own
 */
final class RssWebViewClient extends WebViewClient {
	private final RssDetailView view;
	private final Context context;

	RssWebViewClient(RssDetailView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		RssDetailView.log.info("link from %s: %s", view.item.title, url);
		context.startActivity(new Intent(context, DetailActivity.class).putExtra("detail_open_url", url));
		return true;
	}
}
