package flipboard.gui.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.ActionPopup;
import flipboard.gui.ContainerView;
import flipboard.gui.FLToggleImageButton;
import flipboard.model.FeedItem;
import flipboard.model.ItemSource;
import flipboard.util.Log;
import flipboard.util.TextUtil;

public abstract class BaseItemView extends ContainerView {

	public static final Log log = Log.forTag("item");

	public final FeedItem item;
	public final ItemSource source;

	protected FeedSection section;
	public final String itemId;

	/** the item whose source and favorite state the views show */
	FeedItem primaryItem;
	/** bound by subclasses; null when the layout has none */
	FLToggleImageButton favoriteButton;
	ActionPopup actionPopup;
	TextView textView;

	BaseItemView(Context context, FeedItem item) {
		super(context);
		this.item = item;
		itemId = item.id.toString();
		primaryItem = item.getPrimaryItem();
		source = DatabaseWriter.instance.getSource(item.sourceKey);
	}

	public final void setSection(FeedSection section) {
		this.section = section;
	}

	public abstract void markRead();

	public abstract boolean isRead();

	public abstract void onAttach();

	public abstract void onDetach();

	/**
	 * returns the resource id of the layout that is inflated into this view
	 *
	 * @param orientation
	 * @return resource id for a view which will be inflated into this view
	 */
	protected abstract int getLayoutResId(int orientation);

	public boolean isDraggable() {
		return true;
	}

	public boolean isExpandable() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	public final FeedItem getItem() {
		return item;
	}

	/**
	 * default layout adjustment, just stretch to match given rectangle
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		for (int i = getChildCount(); --i >= 0; ) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * rebuild the layout for the given width and orientation
	 *
	 * @param width
	 * @param orientation
	 */
	public final void rebuildLayout(final int width, final int orientation) {
		removeAllViewsInLayout();
		View.inflate(getContext(), getLayoutResId(orientation), this);
		onBindLayout(width, orientation);
		onLayoutReady();
	}

	/**
	 * override to bind to newly created views in this layout
	 *
	 * @param width
	 * @param orientation
	 */
	protected void onBindLayout(int width, int orientation) {
	}

	/**
	 * override to perform additional actions after a new layout is bound
	 */
	protected void onLayoutReady() {
	}

	@Override
	public String toString() {
		final String className = getClass().getName();
		final String classSimpleName = className.substring(className.lastIndexOf('.') + 1);
		return TextUtil.format("%s[type=%s,title=%s]", classSimpleName, item.type, item.title);
	}
}
