package flipboard.data;

import flipboard.io.Token;

final class ApplyStateAction implements SectionAction
{
	
	final User store;
	final Token payload;
	
	
	ApplyStateAction(User store, Token payload)
	{
		this.store = store;
		this.payload = payload;
	}

	@Override
	public final boolean execute()
	{
		// Reports whether applyState changed the user state.
		boolean result = store.userState.applyState(this.payload);
		return result;
	}
}
