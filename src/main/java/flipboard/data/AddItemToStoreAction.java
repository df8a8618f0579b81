/*
 * Adds one mute rule for a section as a deferred SectionAction, holding the store, the rule and
 * the section token until execute passes them to the store's user state.
 */
package flipboard.data;

import flipboard.io.Token;
import flipboard.model.MuteRule;

final class AddItemToStoreAction implements SectionAction {
	
	final User store;
	final MuteRule rule;
	final Token sectionId;
	
	AddItemToStoreAction(User store, MuteRule rule, Token sectionId)
	{
		this.store = store;
		this.rule = rule;
		this.sectionId = sectionId;
	}

	@Override
	public final boolean execute()
	{
		// Reports whatever addMuteRule returns; userState must be non-null.
		return store.userState.addMuteRule(rule, sectionId);
	}
}
