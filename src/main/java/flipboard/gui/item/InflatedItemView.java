package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.data.DatabaseWriter;
import flipboard.gui.ContainerView;
import flipboard.model.FeedItem;
import flipboard.model.ItemSource;

/**
 * base class for item views that inflate a single layout into themselves
 */
public abstract class InflatedItemView extends ContainerView {

	public final FeedItem item;
	public final ItemSource source;

	protected InflatedItemView(Context context, FeedItem item) {
		super(context);
		this.item = item;
		source = item == null ? null : DatabaseWriter.instance.getSource(item.sourceKey);
	}

	protected final void inflateLayout() {
		View.inflate(getContext(), getLayoutId(), this);
		onInflated();
	}

	protected void onInflated() {
	}

	/**
	 * default layout adjustment, just stretch to match given rectangle
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = getChildCount(); --i >= 0; ) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	protected abstract int getLayoutId();
}
