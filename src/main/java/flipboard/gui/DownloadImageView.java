package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.data.DatabaseWriter;
import flipboard.io.BitmapCache;
import flipboard.io.LoadCallback;
import flipboard.io.LoadResult;
import flipboard.io.LoadStatus;

import java.io.IOException;

/**
 * an image view that shows the image at a URL, fetched through the manager's downloader
 */
public class DownloadImageView extends ImageView {
	private ImageLoadListener loadListener;
	private String url;
	private boolean loaded;

	public DownloadImageView(Context context) {
		super(context);
	}

	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * the listener told about the current image; null for none
	 */
	public void setLoadListener(ImageLoadListener listener) {
		loadListener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * shows the image at the url (null clears it): a cached bitmap at once, a decoded one is cached
	 */
	public void setImageUrl(final String url) {
		if (url != null && url.equals(this.url)) {
			return;
		}
		this.url = url;
		loaded = false;
		setImageDrawable(null);
		if (url == null) {
			return;
		}
		Bitmap cached = BitmapCache.instance.get(url);
		if (cached != null) {
			show(cached, LoadStatus.Ready);
			return;
		}
		DatabaseWriter.instance.getDownloader().load(url).addCallback(new LoadCallback(50) {
			@Override
			public void onUpdate(Object key, Object status, Object value) {
				Bitmap bitmap = null;
				if (status == LoadStatus.Ready) {
					try {
						byte[] bytes = ((LoadResult) value).getBytes();
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (bitmap != null) {
							BitmapCache.instance.put(url, bitmap);
						}
					} catch (IOException e) {
						bitmap = null;
					}
				}
				final LoadStatus result = bitmap == null && status == LoadStatus.Ready ? LoadStatus.Failed : (LoadStatus) status;
				final Bitmap image = bitmap;
				DatabaseWriter.instance.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(DownloadImageView.this.url)) {
							show(image, result);
						}
					}
				});
			}
		});
	}

	/** shows the image (when there is one) and tells the listener */
	private void show(Bitmap image, LoadStatus result) {
		ImageLoadListener listener = loadListener;
		if (image != null) {
			setImageBitmap(image);
			loaded = true;
		}
		if (listener != null) {
			listener.onStatusChanged(result);
			if (result == LoadStatus.Ready) {
				listener.onLoaded();
			} else if (result == LoadStatus.Failed) {
				listener.onFailed();
			}
		}
	}
}
