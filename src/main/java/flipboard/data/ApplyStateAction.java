package flipboard.data;

import flipboard.io.Payload;

final class ApplyStateAction implements SectionAction
{
	
	final User store;
	final Payload payload;
	
	
	ApplyStateAction(User store, Payload payload)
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
