/*
 * Runs section-manager startup on its own thread: initialize, then block on the sections list's
 * monitor until both the user and config flags are set, then announce TOPLEVEL_INVALIDATED and run
 * the first sync once.
 */
package flipboard.data;

final class InitThread extends Thread {
	final SectionManager manager;

	
	InitThread(SectionManager manager)
	{
		this.manager = manager;
	}

	
	@Override
	public final void run() {
		manager.initialize();

		synchronized (manager.sections) {
			// The loop re-checks both flags after each wakeup, so whoever sets them must notify on
			// manager.sections, and one flag alone does not end the wait.
			while ((!manager.userLoaded) ||
					(!manager.configLoaded)) {
				try {
					manager.sections.wait();
				} catch (InterruptedException ex) {
					// An interrupt is printed and the wait resumes.
					ex.printStackTrace();
				}
			}

            
			if (manager.sections != null) manager.observers.notifyObservers(SectionsEvent.TOPLEVEL_INVALIDATED, manager.sections);
		}

		if (!manager.initialSyncDone) {
			manager.syncSections(manager.sections);
			manager.initialSyncDone = true;
		}
	}
}
