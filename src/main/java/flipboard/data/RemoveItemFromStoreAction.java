package flipboard.data;

import flipboard.io.Payload;
import flipboard.model.FeedItem;

final class RemoveItemFromStoreAction implements SectionAction {
	
	final User store;
	final FeedItem item;
	final Payload payload;
	
	
	RemoveItemFromStoreAction(User store, FeedItem item, Payload payload)
	{
		this.store = store;
		this.item = item;
		this.payload = payload;
	}

	@Override
	public final boolean execute()
	{		
		// Reports whatever removeItem returns; userState must be non-null here.
		return store.userState.removeItem(item, payload);
	}
}
