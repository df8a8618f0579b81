/*
 * Translates user events into section-manager updates, holding the sections list's monitor for
 * every branch that touches the list. Account additions and removals refresh the services and
 * announce SERVICES_INVALIDATED. Account updates and creations are both forwarded as
 * FLIPBOARD_ACCOUNT_UPDATED. SECTIONS_CHANGED and RESET_SECTIONS fall through to reloading the
 * list from storage. That reload clears the initial-sync flag and announces SECTIONS_INVALIDATED.
 */
package flipboard.data;

import flipboard.util.Observer;

final class UserEventHandler implements Observer {
	UserEventHandler(SectionManager manager) {
		this.manager = manager;
	}

	
	final SectionManager manager;

	
	@Override
	public final void onEvent(Object sender, Object kind, Object data) {
		// Any other event kind is ignored; kind must be a FlipboardEvent, or the cast throws.
		switch ((FlipboardEvent)kind) {
		case ADD_ACCOUNT:
			synchronized (this.manager.sections) {
				this.manager.refreshServices(this.manager.serviceInfo.services);
				this.manager.observers.notifyObservers(SectionsEvent.SERVICES_INVALIDATED, this.manager.serviceInfo);
				return;
			}
		case REMOVE_ACCOUNT:
			synchronized (this.manager.sections) {
				this.manager.refreshServices(this.manager.serviceInfo.services);
				this.manager.observers.notifyObservers(SectionsEvent.SERVICES_INVALIDATED, this.manager.serviceInfo);
				return;
			}
		
		case SECTIONS_CHANGED:
			break;
			
		case RESET_SECTIONS:
			synchronized (this.manager.sections) {
				// The reset announces SECTIONS_RESET with an empty list before the reload below
				// fills it again.
				this.manager.initialSyncDone = false;
				this.manager.sections.clear();
				if (this.manager.serviceInfo != null) {
					this.manager.refreshServices(this.manager.serviceInfo.services);
				}

				this.manager.observers.notifyObservers(SectionsEvent.SECTIONS_RESET, null);
			}
			// a reset also rebuilds the section list below
			break;

		case FLIPBOARD_ACCOUNT_UPDATED:
			this.manager.observers.notifyObservers(SectionsEvent.FLIPBOARD_ACCOUNT_UPDATED, data);
			return;

		case FLIPBOARD_ACCOUNT_CREATED:
			this.manager.observers.notifyObservers(SectionsEvent.FLIPBOARD_ACCOUNT_UPDATED, data);
			return;

		default:
			return;
		}

		// Clearing initialSyncDone means InitThread's check would run the first sync again.
		synchronized (this.manager.sections) {
			this.manager.initialSyncDone = false;
			this.manager.sections.clear();
			// The list is emptied first, so a reload never duplicates entries.
			this.manager.sections.addAll(SectionManager.loadSections());
			if (this.manager.serviceInfo != null) {
				this.manager.refreshServices(this.manager.serviceInfo.services);
			}

			// Observers get the live list, so they should read it under the same monitor.
			this.manager.observers.notifyObservers(SectionsEvent.SECTIONS_INVALIDATED, this.manager.sections);
		}
	}
}
