package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.data.FeedSection;
import flipboard.data.User;
import flipboard.gui.FLWebView;
import flipboard.gui.item.ImageItemView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.ZoomImageView;
import flipboard.model.FeedItem;

/**
 * one page full screen: the web page at "detail_open_url" ("use_wide_viewport" fits wide pages), or
 * the pending item of the section "sid": an "rss" item rendered from the RSS template, an "image"
 * item as a zoomable image, any other item as its web page. "noTransition" skips the window
 * animation (the item view has run its own).
 */
public class DetailActivity extends FeedActivity {
	FeedSection section;
	FeedItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("noTransition", false)) {
			overridePendingTransition(0, 0);
		}
		final String url = getIntent().getStringExtra("detail_open_url");
		if (url != null) {
			showPage(url, getIntent().getBooleanExtra("use_wide_viewport", false));
			return;
		}
		final String sid = getIntent().getStringExtra("sid");
		final User user = flipboardManager.getUser();
		section = sid != null && user != null ? user.findSection(sid) : null;
		item = section != null ? section.getPendingItem() : null;
		if (item == null) {
			log.warning("no item to show for section %s", sid);
			finish();
			return;
		}
		final String page = link(item);
		if ("image".equals(item.type) && ImageItemView.getImageUrl(item) != null) {
			showImage(item);
		}
		else if ("rss".equals(item.type) || page == null) {
			setContentView(new RssDetailView(this, item));
		}
		else {
			showPage(page, true);
		}
	}

	@Override
	protected FeedSection getSection() {
		return section;
	}

	void showPage(String url, boolean wideViewport) {
		final FLWebView webView = new FLWebView(this, null);
		webView.getSettings().setUseWideViewPort(wideViewport);
		webView.getSettings().setLoadWithOverviewMode(wideViewport);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}

	void showImage(FeedItem item) {
		final FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		final ZoomImageView image = new ZoomImageView(this);
		image.setImageUrl(ImageItemView.getImageUrl(item));
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (item.title != null) {
			final TextView caption = new TextView(this);
			caption.setText(item.title);
			caption.setTextColor(Color.WHITE);
			caption.setBackgroundColor(0x99000000);
			caption.setPadding(16, 12, 16, 12);
			root.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setContentView(root);
	}

	@Override
	public void finish() {
		super.finish();
		if (getIntent().getBooleanExtra("noTransition", false)) {
			overridePendingTransition(0, 0);
		}
	}
}
