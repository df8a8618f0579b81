package flipboard.data;

import flipboard.io.Payload;
import flipboard.model.FeedItem;

final class AddItemToStoreAction implements SectionAction {
	
	final User store;
	final FeedItem item;
	final Payload payload;
	
	AddItemToStoreAction(User store, FeedItem item, Payload payload)
	{
		this.store = store;
		this.item = item;
		this.payload = payload;
	}

	@Override
	public final boolean execute()
	{
		// Reports whatever addItem returns; userState must be non-null.
		return store.userState.addItem(item, payload);
	}
}
