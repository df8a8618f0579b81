package flipboard.data;

import flipboard.io.Token;
import flipboard.model.MuteRule;

final class RemoveItemFromStoreAction implements SectionAction {
	
	final User store;
	final MuteRule item;
	final Token payload;
	
	
	RemoveItemFromStoreAction(User store, MuteRule item, Token payload)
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
