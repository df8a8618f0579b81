/*
 * Removes one mute rule scoped to a section token as a deferred SectionAction, holding the store,
 * the rule and the token until a caller runs it.
 */
package flipboard.data;

import flipboard.io.Token;
import flipboard.model.MuteRule;

final class RemoveItemFromStoreAction implements SectionAction {
	
	final User store;
	final MuteRule rule;
	final Token sectionId;
	
	
	RemoveItemFromStoreAction(User store, MuteRule rule, Token sectionId)
	{
		this.store = store;
		this.rule = rule;
		this.sectionId = sectionId;
	}

	@Override
	public final boolean execute()
	{		
		// Reports whatever removeMuteRule returns; userState must be non-null here.
		return store.userState.removeMuteRule(rule, sectionId);
	}
}
