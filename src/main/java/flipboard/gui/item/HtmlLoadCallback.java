package flipboard.gui.item;

import flipboard.data.DatabaseWriter;
import flipboard.io.LoadCallback;
import flipboard.io.LoadResult;
import flipboard.io.LoadStatus;

import java.io.IOException;

final class HtmlLoadCallback extends LoadCallback {
	final RssDetailView view;

	HtmlLoadCallback(RssDetailView view) {
		super(100);
		this.view = view;
	}

	@Override
	public final void onUpdate(Object key, Object c, Object val) {
		final LoadStatus status = (LoadStatus) c;
		LoadResult imageResult = (LoadResult) val;

		if (status.equals(LoadStatus.Ready)) {
			byte[] webData;
			String sourceUrl = null;
			try {
				webData = imageResult.getBytes();
				view.html = new String(webData);
				RssDetailView.fillTemplate(view);
				String linkUrl = (view.item.linkURL != null ? view.item.linkURL.toString() : null);
				// only pass the link url if it differs from the source url
				if (view.item.linkURL != null && !view.item.linkURL.equals(view.item.sourceURL)) {
					sourceUrl = linkUrl;
				}
				DatabaseWriter.instance.post(new HtmlReadyRunnable(this, sourceUrl));

			} catch (IOException e) {
				e.printStackTrace();
				DatabaseWriter.instance.post(new HtmlReadyRunnable(this, null));
			}

		}
		else if (status.equals(LoadStatus.Failed)) {
			DatabaseWriter.instance.post(new HtmlReadyRunnable(this, null));
		}
	}
}
