/*
 * Blocks one author as a deferred SectionAction: execute asks the store's user state to block the
 * held author token.
 */
package flipboard.data;

import flipboard.io.Token;

final class ApplyStateAction implements SectionAction
{
	
	final User store;
	final Token authorId;
	
	
	ApplyStateAction(User store, Token authorId)
	{
		this.store = store;
		this.authorId = authorId;
	}

	@Override
	public final boolean execute()
	{
		// Reports whether blockAuthor changed the user state.
		return store.userState.blockAuthor(this.authorId);
	}
}
