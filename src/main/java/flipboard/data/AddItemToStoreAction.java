package flipboard.data;

import flipboard.io.Token;
import flipboard.model.MuteRule;

final class AddItemToStoreAction implements SectionAction {
	
	final User store;
	final MuteRule item;
	final Token payload;
	
	AddItemToStoreAction(User store, MuteRule item, Token payload)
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
