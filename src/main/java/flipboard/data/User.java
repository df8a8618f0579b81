/*
 * Holds one user's sections, linked accounts and server-side state, and keeps them in step with
 * the local database and the remote service. Changes to sections, mute rules and blocked authors
 * go through syncState, which runs an action under a shared lock and then builds a pending state
 * whose push is scheduled on a timer, so a burst of edits is sent once. applyUserState takes a
 * state from the server and adds, deletes and renumbers local sections to match it. Database work
 * is handed to DatabaseWriter tasks, and observers receive SyncEvent notices when the sync status
 * or the section list changes.
 */
package flipboard.data;

import android.content.SharedPreferences;

import flipboard.app.NetworkManager;
import flipboard.io.Token;
import flipboard.io.UsageTracker;
import flipboard.io.Serializer;
import flipboard.model.AccountInfo;
import flipboard.model.FeedItem;
import flipboard.model.MuteRule;
import flipboard.model.TocSection;
import flipboard.model.UserState;
import flipboard.util.EventSource;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class User extends EventSource implements SharedPreferences.OnSharedPreferenceChangeListener {
   public static final Log log = Log.forTag("service");
   /**
    * The string "0" means no uid yet. hasUid, syncState and saveUserState all check for it, and
    * setUid lets it be replaced only once.
    */
   public String uid;
   /**
    * Copy-on-write, so each loop over it walks a snapshot and is not disturbed by sections added
    * or removed meanwhile. sortSections swaps in a whole new list rather than sorting in place.
    */
   public List sections = new CopyOnWriteArrayList();
   /**
    * Keyed by service and user id joined with a colon, the same form that hasAccount and
    * replaceAccounts build their lookup keys in.
    */
   public final Map accounts = new HashMap();
   /**
    * Milliseconds of the last change the server has not yet accepted, or 0 when there is none.
    * applyUserState clears it, and the constructor resumes a push when it is above 0.
    */
   long syncNeededTime;
   /**
    * Milliseconds of the last full refresh, compared against the ten-minute window in
    * refreshAllSections and refreshIfStale.
    */
   long lastRefreshTime;
   /**
    * Guards syncState and scheduleSync, so an action, the pending state built from it and the
    * timer task change together.
    */
   Object lock = new Object();
   /**
    * Set only while applyUserState rewrites the sections, so the add and delete actions it
    * triggers don't build a new push of the state just received.
    */
   private boolean syncingSections;
   TimerTask pendingSyncTask;
   UserState userState;
   /**
    * The current state plus the current section list, waiting to be pushed. scheduleSyncSoon and
    * scheduleSync do nothing while it is null.
    */
   UserState pendingState;
   /**
    * Starts as succeeded or failed, depending on whether a stored state was loaded. While it is
    * SYNC_STARTED, a second fetch is not started.
    */
   private SyncEvent syncStatus;
   final Observer sectionListener;
   /**
    * May be a section that is not in the list; findSection and containsSection still treat it as a
    * member.
    */
   private FeedSection currentSection;
   /**
    * Kept at position 0 and never deleted by deleteSection, so the other sections are numbered
    * from 1.
    */
   FeedSection coverStories;
   /**
    * Starts at 0, so the first refreshIfStale call that doesn't do a full refresh runs a
    * lightweight sync.
    */
   private long lastSectionCheckTime;
   /**
    * Callbacks passed to syncWithCallback, observed only until the sync finishes or fails. Guarded
    * by its own monitor rather than by lock.
    */
   private ArrayList pendingCallbacks = new ArrayList();
   /**
    * Mirrors the show_status_updates preference, which defaults to true. When it is false,
    * isItemMuted hides every status item.
    */
   private boolean showStatusUpdates;

   /**
    * Loads in a fixed order: the stored state, then the accounts, then the sections with the cover
    * stories section, and only then resumes an unpushed change, because syncState builds the push
    * from the loaded sections. The preference listener is registered so that later toggles reach
    * onSharedPreferenceChanged.
    */
   public User(String uid) {
      this.uid = uid;
      this.sectionListener = new SectionUpdateListener(this);
      // Makes sure a userstate row exists before the loader reads it; without a uid, nothing is
      // created or loaded.
      this.createUserStateIfMissing();
      if(this.hasUid()) {
         DatabaseWriter.instance.execute("userstate", new UserStateLoader(this));
         if(this.userState != null) {
            log.info("Revision %d", this.userState.getRevision());
         } else {
            log.info("No existing user state for: %s", this.uid);
         }
      }

      DatabaseWriter.instance.execute("accounts", new LoadAccountsTask(this));
      this.ensureCoverStories();
      // A push left pending by the last run resumes now that the sections are loaded.
      if(this.syncNeededTime > 0L) {
         this.syncState(null);
      }

      SharedPreferences preferences = DatabaseWriter.instance.prefs;
      this.showStatusUpdates = preferences.getBoolean("show_status_updates", true);
      preferences.registerOnSharedPreferenceChangeListener(this);
      SyncEvent status;
      if(this.hasUserState()) {
         status = SyncEvent.SYNC_SUCCEEDED;
      } else {
         status = SyncEvent.SYNC_FAILED;
      }

      // Assigned directly instead of through setSyncStatus, so no observer is notified of this
      // first status.
      this.syncStatus = status;
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if(key.equals("show_status_updates")) {
         this.showStatusUpdates = preferences.getBoolean("show_status_updates", true);
      }

   }

   /**
    * A uid can be set only once: "0" is refused, the same uid again does nothing, and a different
    * one throws. On first assignment the stored sections are moved to the new uid and the writer
    * is bound to this user and flushed. Then a userstate row is created and saved.
    */
   public final void setUid(String newUid) {
      if(newUid.equals("0")) {
         throw new IllegalArgumentException("cannot set a user\'s uid to 0");
      } else if(this.hasUid()) {
         if(!this.uid.equals(newUid)) {
            throw new IllegalArgumentException(TextUtil.format("warning new uid doesn\'t match existing: %s vs %s", new Object[]{newUid, this.uid}));
         }
      } else {
         this.uid = newUid;
         DatabaseWriter.instance.execute("sections", new UpdateSectionsUidTask(this, newUid));
         DatabaseWriter.instance.setUser(this);
         DatabaseWriter.instance.flush();
         this.createUserStateIfMissing();
         this.saveUserState();
      }

   }

   public final boolean hasNoFlipboardAccount() {
      boolean result;
      if(this.getAccountByService("flipboard") == null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean hasUid() {
      boolean result;
      if(!this.uid.equals("0")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean hasUserState() {
      boolean result;
      if(this.userState != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Scans the account map in order and returns the first account whose service matches, or null.
    * If several accounts match, which one comes back depends on the map's iteration order.
    */
   public final Account getAccountByService(String service) {
      Iterator iterator = this.accounts.values().iterator();

      Account account;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         account = (Account)iterator.next();
      } while(!account.service.equals(service));

      return account;
   }

   /**
    * Joins the tokens' string forms with a colon, the same key form that replaceAccounts uses.
    */
   public final boolean hasAccount(Token service, Token userId) {
      boolean result;
      if(this.accounts.get(service + ":" + userId) != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   // Drops stored accounts missing from both lists, then stores every listed account.
   public final void replaceAccounts(List accountInfos, List readLaterInfos) {
      // Holds the key of every account the server still lists. A null list counts as empty, so two
      // null lists remove every stored account.
      HashSet keys = new HashSet();
      Iterator iterator;
      if(accountInfos != null) {
         iterator = accountInfos.iterator();

         while(iterator.hasNext()) {
            AccountInfo info = (AccountInfo)iterator.next();
            keys.add(info.service + ":" + info.userId);
         }
      }

      if(readLaterInfos != null) {
         iterator = readLaterInfos.iterator();

         while(iterator.hasNext()) {
            AccountInfo info = (AccountInfo)iterator.next();
            keys.add(info.service + ":" + info.userId);
         }
      }

      // Accounts to drop are collected first and removed in a single task instead of while the map
      // is being walked.
      ArrayList removed = new ArrayList();
      Iterator entries = this.accounts.entrySet().iterator();

      while(entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         if(!keys.contains(entry.getKey())) {
            removed.add(entry.getValue());
         }
      }

      this.removeAccounts(removed);
      // Accounts that were already stored are written again through the same save task as new
      // ones.
      if(accountInfos != null) {
         iterator = accountInfos.iterator();

         while(iterator.hasNext()) {
            this.addAccount(new Account((AccountInfo)iterator.next()));
         }
      }

      if(readLaterInfos != null) {
         for(iterator = readLaterInfos.iterator(); iterator.hasNext(); this.addAccount(new Account((AccountInfo)iterator.next(), true))) {
            ;
         }
      }

   }

   /**
    * Checks the current section first, because it may not be in the list, then checks the list in
    * order. An id matches on either the remote id or the section id; null means no match.
    */
   public final FeedSection findSection(String id) {
      FeedSection result;
      if(this.currentSection != null && (id.equals(this.currentSection.getRemoteId()) || id.equals(this.currentSection.getSectionId()))) {
         result = this.currentSection;
      } else {
         Iterator iterator = this.sections.iterator();

         while(true) {
            if(!iterator.hasNext()) {
               result = null;
               break;
            }

            FeedSection section = (FeedSection)iterator.next();
            if(id.equals(section.getRemoteId()) || id.equals(section.getSectionId())) {
               result = section;
               break;
            }
         }
      }

      return result;
   }

   private void addAccount(Account account) {
      DatabaseWriter.instance.execute("accounts", new SaveAccountTask(this, account));
   }

   public final void removeAccounts(List removedAccounts) {
      DatabaseWriter.instance.execute("accounts", new RemoveAccountsTask(this, removedAccounts));
   }

   /**
    * Only private sections of the given service are removed. A matching current section is just
    * forgotten, not deleted. The targets are gathered first, and each one then goes through
    * removeSection, which persists and renumbers one section at a time.
    */
   public final void removeSectionsByService(String service) {
      ArrayList toRemove = null;
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         FeedSection section = (FeedSection)iterator.next();
         if(section.isPrivate() && service.equals(section.getService())) {
            if(toRemove == null) {
               toRemove = new ArrayList();
            }

            toRemove.add(section);
         }
      }

      if(this.currentSection != null && this.currentSection.isPrivate() && service.equals(this.currentSection.getService())) {
         this.currentSection = null;
      }

      if(toRemove != null) {
         Iterator removals = toRemove.iterator();

         while(removals.hasNext()) {
            this.removeSection((FeedSection)removals.next());
         }
      }

   }

   /**
    * A section counts as held if it is in the list or is the current section.
    */
   public final boolean containsSection(FeedSection section) {
      boolean result;
      if(!this.sections.contains(section) && section != this.currentSection) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * A missing local state counts as a mismatch, so in that case any revision triggers a full
    * fetch.
    */
   public final void syncIfRevisionMismatch(int revision) {
      if(this.userState == null || revision != this.userState.getRevision()) {
         log.info("revision mismatch: syncing", new Object[0]);
         this.syncWithCallback(null);
      }

   }

   /**
    * Runs the action under lock even when nothing will be pushed, so the local change always
    * happens; a null action stands for an unconditional push. A push is prepared only when there
    * is a uid, outside applyUserState, and when the action reports a change.
    */
   public final void syncState(SectionAction action) {
      synchronized(this.lock) {
         boolean changed;
         if(action == null) {
            changed = true;
         } else {
            changed = action.execute();
         }

         if(this.hasUid()) {
            if(!this.syncingSections && changed) {
               // Refuses to build a push from a list of one section or fewer. Cover stories is
               // left out of the push, so such a push would carry at most an empty section list.
               if(this.sections.size() <= 1) {
                  log.warning("not sync\'ng after state change: there\'s only %d sections on client!", new Object[]{Integer.valueOf(this.sections.size())});
                  return;
               }

               // The pending state starts from the current state and takes each section's metadata
               // in list order, skipping cover stories.
               this.pendingState = new UserState(this.userState);
               this.syncNeededTime = System.currentTimeMillis();
               Iterator iterator = this.sections.iterator();

               while(iterator.hasNext()) {
                  FeedSection section = (FeedSection)iterator.next();
                  if(section != this.coverStories) {
                     this.pendingState.addSection(section.getSectionMeta());
                  }
               }

               // With the network manager disabled, the pending state stays built but no timer is
               // set, and the syncNeeded time is not written either.
               if(!NetworkManager.instance.enabled) {
                  return;
               }

               // Five seconds. Each new change cancels and restarts the timer, so a burst of edits
               // ends in one push.
               this.scheduleSync(5000L);
            } else {
               return;
            }
         } else {
            return;
         }
      }

      // Writes the syncNeeded time outside the lock. This line is reached only after a push was
      // scheduled.
      DatabaseWriter.instance.execute("userstate", new UpdateSyncNeededTask(this));
   }

   /**
    * Shortens the wait to 100 ms for a push that is already pending; does nothing when none is
    * pending.
    */
   public final void scheduleSyncSoon() {
      if(this.pendingState != null) {
         this.scheduleSync(100L);
      }

   }

   /**
    * Replaces any earlier timer task. When there is no pending state, the old task is cancelled
    * and nothing is scheduled.
    */
   private void scheduleSync(long delay) {
      synchronized(this.lock) {
         if(this.pendingSyncTask != null) {
            this.pendingSyncTask.cancel();
         }

         if(this.pendingState != null) {
            this.pendingSyncTask = new SyncTimerTask(this);
            DatabaseWriter.instance.timer.schedule(this.pendingSyncTask, delay);
         }

      }
   }

   // Sends the given state through the remote service.
   void pushState(UserState state, long requestTime, boolean retry) {
      DatabaseWriter.instance.getRemoteService().pushUserState(this, state, new PutStateCallback(this, state, requestTime, retry));
   }

   public final void sync() {
      this.syncWithCallback(null);
   }

   /**
    * Callbacks become observers right away, and setSyncStatus detaches them once the fetch
    * succeeds or fails. Without a uid the call fails at once, which still releases the callbacks.
    * While a fetch is running no second one starts, and a new callback waits for the running
    * fetch's outcome.
    */
   public final void syncWithCallback(Observer callback) {
      RemoteService remoteService = DatabaseWriter.instance.getRemoteService();
      if(callback != null) {
         synchronized(this.pendingCallbacks) {
            this.pendingCallbacks.add(callback);
            this.addObserver(callback);
         }
      }

      if(!this.hasUid()) {
         this.setSyncStatus(SyncEvent.SYNC_FAILED);
      } else {
         switch(this.syncStatus) {
         case SYNC_STARTED:
            break;
         default:
            this.setSyncStatus(SyncEvent.SYNC_STARTED);
            int revision;
            // -1 marks a missing local state, the same value that getRevision returns.
            if(this.userState == null) {
               revision = -1;
            } else {
               revision = this.userState.getRevision();
            }

            remoteService.fetchUserState(this, revision, new GetStateCallback(this));
         }
      }

   }

   /**
    * Skips the refresh when less than ten minutes (600,000 ms) have passed and it isn't forced,
    * when offline, or when the writer is busy. For example, a refresh four minutes ago logs 240
    * sec and returns. Otherwise every section is queued on one updater, the updater is started,
    * and the refresh time is saved.
    */
   public final void refreshAllSections(boolean force) {
      long now = System.currentTimeMillis();
      if(!force && now - this.lastRefreshTime < 600000L) {
         log.info("not performing refresh all: only %,d sec since last", new Object[]{Long.valueOf((now - this.lastRefreshTime) / 1000L)});
      } else if(!NetworkManager.instance.isConnected()) {
         log.info("network not connected", new Object[0]);
      } else if(!DatabaseWriter.instance.isBusy()) {
         SectionUpdater refresher = DatabaseWriter.instance.getRemoteService().createUpdater(this);
         Iterator iterator = this.sections.iterator();

         while(iterator.hasNext()) {
            refresher.prepare((FeedSection)iterator.next(), null);
         }

         refresher.start();
         this.saveLastRefresh();
      }

   }

   /**
    * Sets the in-memory time first, because the writer task reads it from this object.
    */
   public final void saveLastRefresh() {
      this.lastRefreshTime = System.currentTimeMillis();
      DatabaseWriter.instance.execute("userstate", new LastRefreshWriter(this));
   }

   /**
    * Does nothing without a user state. When ten minutes have passed since the last refresh, a
    * full refresh is forced. Otherwise a lightweight sync runs at most every two minutes (120,000
    * ms). Example: refreshed 5 minutes ago and last checked 3 minutes ago, so a lightweight sync
    * runs.
    */
   public final void refreshIfStale() {
      if(this.hasUserState()) {
         long now = System.currentTimeMillis();
         if(now - this.lastRefreshTime >= 600000L) {
            this.refreshAllSections(true);
         } else if(now - this.lastSectionCheckTime >= 120000L) {
            this.lastSectionCheckTime = now;
            DatabaseWriter.instance.getRemoteService().syncUser(this, new SyncResultCallback(this));
         }
      }

   }

   /**
    * Requests stored items for sections that have none loaded. It then queues a remote update only
    * for sections whose items are still null or empty, leaving sections with items alone.
    */
   public final void updateNewSections() {
      if(!NetworkManager.instance.isConnected()) {
         log.info("network not connected: cannot update new sections", new Object[0]);
      } else if(!DatabaseWriter.instance.isBusy()) {
         SectionUpdater refresher = DatabaseWriter.instance.getRemoteService().createUpdater(this);
         Iterator iterator = this.sections.iterator();

         while(iterator.hasNext()) {
            FeedSection section = (FeedSection)iterator.next();
            this.refreshSectionItems(section);
            if(section.getItems() == null || section.getItems().size() == 0) {
               refresher.prepare(section, null);
            }
         }

         refresher.start();
      }

   }

   /**
    * Observers are notified before the callbacks are detached, so each callback still receives the
    * succeeded or failed event that ends its wait.
    */
   void setSyncStatus(SyncEvent status) {
      this.syncStatus = status;
      this.notifyObservers(status, null);
      switch(status) {
      case SYNC_FAILED:
      case SYNC_SUCCEEDED:
         synchronized(this.pendingCallbacks) {
            Iterator iterator = this.pendingCallbacks.iterator();

            while(iterator.hasNext()) {
               Observer callback = (Observer)iterator.next();
               this.removeObserver(callback);
            }

            this.pendingCallbacks.clear();
            return;
         }
      default:
      }
   }

   private void createUserStateIfMissing() {
      if(this.hasUid()) {
         DatabaseWriter.instance.execute("userstate", new UserStateCreator(this));
      }

   }

	final void saveUserState() {
      if (hasUid()) {
         DatabaseWriter.instance.execute("userstate", new SaveUserStateTask(this));
      }
	}

   final int getRevision() {
      int revision;
      if(this.userState == null) {
         revision = -1;
      } else {
         revision = this.userState.getRevision();
      }

      return revision;
   }

   // Applies a state from the server and aligns the local sections with it; returns whether a new section was added.
   boolean applyUserState(UserState state) {
      int revision = this.getRevision();
      boolean added;
      if(state.getRevision() == revision) {
         log.info("sync not required: revision %d", new Object[]{Integer.valueOf(revision)});
         added = false;
      } else if(state.data.unmodified && state.getRevision() != revision) {
         log.info("sync weirdness: got back unmodified, with different revision: old %d, new %d", new Object[]{Integer.valueOf(revision), Integer.valueOf(state.getRevision())});
         this.userState.data.syncMarker = state.data.syncMarker;
         added = false;
      } else {
         // The new state is adopted and saved, and the pending-change time is cleared, before the
         // sections are reconciled.
         this.userState = state;
         this.syncNeededTime = 0L;
         this.saveUserState();
         HashSet serverSections = new HashSet();
         Iterator metas = state.data.contents.sections.iterator();

         while(metas.hasNext()) {
            serverSections.add(((TocSection)metas.next()).remoteId);
         }

         log.info("sync: server sections: %s", new Object[]{serverSections});
         // An empty server list is refused rather than deleting every local section, although the
         // state itself has already been adopted.
         if(serverSections.size() == 0) {
            log.warning("refusing to nuke all my sections on a user sync: %s", new Object[]{state});
            added = false;
         } else {
            boolean positionsChanged = false;
            // Stops syncState from building pushes while the server's list is applied. The finally
            // block resets it even if a step throws.
            this.syncingSections = true;

            try {
               // Walks from the end, so deleting at an index only shifts sections already checked.
               // A local section stays if its section id or its remote id is among the server's
               // remote ids.
               int remaining = this.sections.size();

               while(true) {
                  int index = remaining - 1;
                  if(remaining <= 0) {
                     break;
                  }

                  FeedSection section = (FeedSection)this.sections.get(index);
                  if(serverSections.contains(section.getSectionId()) || serverSections.contains(section.getRemoteId())) {
                     log.info("keep section %s", new Object[]{section});
                     remaining = index;
                  } else {
                     remaining = index;
                     this.deleteSection(section.getRemoteKey(), false, false);
                  }
               }

               // Positions start at 1 because cover stories holds 0. Example: the third server
               // section gets position 3; if it had 5, it is set to 3 and saved without items.
               int position = 1;
               Iterator iterator = state.data.contents.sections.iterator();

               for(added = false; iterator.hasNext(); ++position) {
                  TocSection meta = (TocSection)iterator.next();
                  FeedSection candidate = new FeedSection(meta);
                  // addSectionAt returns the existing section when one matches, so getting the
                  // candidate back means it was new.
                  FeedSection section = this.addSectionAt(candidate, -1, false, false);
                  if(section == candidate) {
                     added = true;
                  }

                  if(section.getPosition() != position) {
                     section.setPosition(position);
                     this.saveSection(section, false);
                     positionsChanged = true;
                  }
               }

               // The list is re-sorted, and observers are told, only when some position changed.
               if(positionsChanged) {
                  this.sortSections();
                  this.notifyObservers(SyncEvent.SECTIONS_CHANGED, this);
               }
            } finally {
               this.syncingSections = false;
            }
         }
      }

      return added;
   }

   /**
    * Loads the stored sections and creates the cover stories section if none is set after the
    * load. It then forces that section to the front: when it was not at 0, it moves to index 0 and
    * every section is renumbered 0, 1, 2 and so on in list order.
    */
   private void ensureCoverStories() {
      DatabaseWriter.instance.execute("sections", new LoadSectionsTask(this));
      if(this.coverStories == null) {
         this.coverStories = new FeedSection("auth/flipboard/coverstories", "Cover Stories", "", "");
         this.addSection(this.coverStories, false);
      }

      this.sortSections();
      if(this.coverStories.getPosition() != 0) {
         this.sections.remove(this.coverStories);
         this.sections.add(0, this.coverStories);
         int position = 0;

         FeedSection section;
         for(Iterator iterator = this.sections.iterator(); iterator.hasNext(); section.setPosition(position++)) {
            section = (FeedSection)iterator.next();
         }
      }

   }

   /**
    * Builds a fresh copy-on-write list from a sorted array, so code still holding the old list
    * keeps the old order. Lists of 0 or 1 sections are left alone.
    */
   final void sortSections() {
      if(this.sections.size() > 1) {
         FeedSection[] sorted = new FeedSection[this.sections.size()];
         this.sections.toArray(sorted);
         Arrays.sort(sorted, new SectionPositionComparator(this));
         this.sections = new CopyOnWriteArrayList(sorted);
      }

   }

   public final FeedSection getCoverStories() {
      return this.coverStories;
   }

   /**
    * Returns a new list on each call, holding every section except cover stories.
    */
   public final List getVisibleSections() {
      ArrayList result = new ArrayList();
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         FeedSection section = (FeedSection)iterator.next();
         if(!section.isCoverStories()) {
            result.add(section);
         }
      }

      return result;
   }

   /**
    * The half-size capacity is only a starting guess. Matching is by exact service name.
    */
   public final List getSectionsByService(String service) {
      ArrayList result = new ArrayList(this.sections.size() / 2);
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         FeedSection section = (FeedSection)iterator.next();
         if(section.getService().equals(service)) {
            result.add(section);
         }
      }

      return result;
   }

   /**
    * Loads stored items only when the section's items are still null; an empty list that isn't
    * null is not reloaded.
    */
   public final void refreshSectionItems(FeedSection section) {
      if(section.getItems() == null) {
         long now = System.currentTimeMillis();
         DatabaseWriter.instance.execute("sections", new LoadSectionItemsTask(this, section, now));
      }

   }

   public final void setCurrentSection(FeedSection section) {
      this.currentSection = section;
   }

   /**
    * Finds the first listed section matching the given one and deletes it without renumbering. It
    * then re-inserts the given section at the index the match had, which is the count of sections
    * before it. With no match, the index equals the list size. Example: a match third in the list
    * gives index 2.
    */
   public final FeedSection moveSectionToTop(FeedSection section) {
      Iterator iterator = this.sections.iterator();
      int index = 0;

      FeedSection existing;
      while(true) {
         if(iterator.hasNext()) {
            existing = (FeedSection)iterator.next();
            if(!existing.isSameSection(section)) {
               ++index;
               continue;
            }
         } else {
            existing = null;
         }

         if(existing != null) {
            this.deleteSection(existing.getRemoteKey(), false, false);
         }

         return this.addSectionAt(section, index, true, false);
      }
   }

   /**
    * Passes index -1 and asks for positions to be renumbered afterwards.
    */
   public final FeedSection addSection(FeedSection section, boolean immediate) {
      return this.addSectionAt(section, -1, true, immediate);
   }

   /**
    * If an equal section is already listed, that section is returned and nothing changes, so
    * callers compare the result with their argument to detect a new add. Otherwise the add runs
    * through syncState and the section is inserted into the database with a flag saying whether it
    * has items. The shared listener then saves the section after any update that changed it.
    */
   private FeedSection addSectionAt(FeedSection section, int index, boolean resync, boolean immediate) {
      Iterator iterator = this.sections.iterator();

      FeedSection result;
      while(iterator.hasNext()) {
         result = (FeedSection)iterator.next();
         if(result.isSameSection(section)) {
            return result;
         }
      }

      // Clearing the current section stops findSection and containsSection from seeing it twice
      // once it joins the list.
      if(section == this.currentSection) {
         this.currentSection = null;
      }

      this.syncState(new AddSectionAction(this, section, index));
      boolean hasItems;
      if(section.getItems() != null && section.getItems().size() > 0) {
         hasItems = true;
      } else {
         hasItems = false;
      }

      DatabaseWriter.instance.execute("sections", new InsertSectionTask(this, section, hasItems, immediate));
      section.addObserver(this.sectionListener);
      // With resync, every section's position is checked and any changes are written; otherwise
      // observers only hear that the sections changed.
      if(resync) {
         this.onSectionsMoved(this.sections, true);
      } else {
         this.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
      }

      // A section inserted with items is marked clean, as saveSection does after saving items.
      if(hasItems) {
         section.setDirty(false);
      }

      result = section;
      return result;
   }

   /**
    * Removes from the end, so the indexes not yet reached stay valid. deleteSection refuses the
    * cover stories section, so that section remains.
    */
   public final void removeAllSections() {
      int remaining = this.sections.size();

      while(true) {
         int index = remaining - 1;
         if(remaining <= 0) {
            break;
         }

         this.removeSection((FeedSection)this.sections.get(index));
         remaining = index;
      }

   }

   /**
    * The dirty flag is cleared only when the items are saved too.
    */
   public final void saveSection(FeedSection section, boolean withItems) {
      long now = System.currentTimeMillis();
      DatabaseWriter.instance.execute("sections", new SaveSectionTask(this, withItems, section, now));
      if(withItems) {
         section.setDirty(false);
      }

   }

   /**
    * Serializes at most the first 200 items of a copy of the item list. Returns null when the
    * section has no items or when serialization fails; a failure is logged.
    */
   static byte[] serializeSectionItems(FeedSection section) {
      byte[] data;
      if(section.getItems() != null) {
         List items = new ArrayList(section.getItems());
         if(items.size() > 200) {
            items = items.subList(0, 200);
         }

         try {
            data = Serializer.toBytes(items);
            return data;
         } catch (IOException e) {
            Log.main.error("CANNOT SERIALIZE section items: %s %-E", new Object[]{section, e});
         }
      }

      data = null;
      return data;
   }

   /**
    * Indexes come from the visible list, which has no cover stories, so each non-negative index is
    * shifted up by 1 to skip index 0. Moving visible 0 to visible 2 becomes 1 to 3. Negative
    * values pass through unchanged.
    */
   public final boolean moveSection(int from, int to) {
      if(from >= 0) {
         from += 1;
      }

      if(to >= 0) {
         to += 1;
      }

      boolean moved;
      if(from != 0 && to != 0) {
         this.syncState(new MoveSectionAction(this, from, to));
         moved = true;
      } else {
         moved = false;
      }

      return moved;
   }

   /**
    * An empty list is ignored. The reposition action fills moved with the sections whose position
    * changed, and those positions are written after a 1,000 ms delay. With nothing moved,
    * observers are notified only when notify is true.
    */
   public final void onSectionsMoved(List movedSections, boolean notify) {
      if(movedSections.size() != 0) {
         ArrayList moved = new ArrayList();
         this.syncState(new RepositionSectionsAction(this, movedSections, moved));
         if(moved.size() > 0) {
            this.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
            log.info("Syncing state: %d moved", new Object[]{Integer.valueOf(moved.size())});
            DatabaseWriter.instance.executeDelayed(1000, new UpdateSectionPositionsRunnable(this, moved));
         } else if(notify) {
            this.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
         }
      }

   }

   public final boolean removeSection(FeedSection section) {
      return this.deleteSection(section.getRemoteKey(), true, true);
   }

   public final boolean removeSectionByUid(String remoteKey) {
      return this.deleteSection(remoteKey, true, true);
   }

   /**
    * The cover stories key is never deleted and yields false. The remove action reports the
    * removed section through the reference; null means no section had the key, and that is logged.
    * immediate is passed to the action, and resync chooses between renumbering positions and a
    * plain notice.
    */
   private boolean deleteSection(String remoteKey, boolean resync, boolean immediate) {
      boolean deleted = false;
      if(!remoteKey.equals(this.coverStories.getRemoteKey())) {
         AtomicReference removed = new AtomicReference();
         this.syncState(new RemoveSectionAction(this, remoteKey, removed, immediate));
         if(removed.get() == null) {
            log.error("failed to find section for deleting: %s", new Object[]{remoteKey});
         } else {
            DatabaseWriter.instance.execute("sections", new DeleteSectionTask(this, removed));
            if(resync) {
               this.onSectionsMoved(this.sections, true);
            } else {
               this.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
            }

            deleted = true;
         }
      }

      return deleted;
   }

   /**
    * Builds a rule from the item's source URL, domain, author and title. A null section gives a
    * null section id. The elapsed milliseconds are logged with the event.
    */
   public final void muteItem(FeedItem item, FeedSection section) {
      long start = System.currentTimeMillis();
      Token sectionId;
      if(section != null) {
         sectionId = Token.of(section.getRemoteKey());
      } else {
         sectionId = null;
      }

      MuteRule rule = new MuteRule();
      rule.sourceUrl = item.sourceURL;
      rule.sourceDomain = item.sourceDomain;
      rule.authorUsername = item.authorUsername;
      rule.title = item.title;
      this.addMuteRule(rule, sectionId);
      UsageTracker.logEvent("mute", "ms", System.currentTimeMillis() - start, "section", section, "item", item, "rule", rule);
   }

   public final void addMuteRule(MuteRule rule, Token sectionId) {
      this.syncState(new AddItemToStoreAction(this, rule, sectionId));
      this.refreshSections();
   }

   public final void removeMuteRule(MuteRule rule, Token sectionId) {
      this.syncState(new RemoveItemFromStoreAction(this, rule, sectionId));
      this.refreshSections();
   }

   /**
    * The checks run in order. Status items are muted while status updates are hidden, even without
    * a state. Then no state means not muted. Then a rule is built from the primary item. Last
    * comes a blocked author on the item, and on the primary item if it differs.
    */
   public final boolean isItemMuted(FeedItem item, Token sectionId) {
      boolean muted;
      if(!this.showStatusUpdates && item.type.equals("status")) {
         muted = true;
      } else if(this.userState == null) {
         muted = false;
      } else {
         FeedItem primary = item.getPrimaryItem();
         MuteRule rule = new MuteRule();
         rule.sourceUrl = primary.sourceURL;
         rule.sourceDomain = primary.sourceDomain;
         rule.authorUsername = primary.authorUsername;
         rule.title = primary.title;
         if(this.userState.isMuted(rule, sectionId)) {
            muted = true;
         } else {
            Token authorId = item.authorId;
            if(authorId != null && this.userState.isBlocked(authorId)) {
               muted = true;
            } else {
               if(item != primary) {
                  Token primaryAuthorId = primary.authorId;
                  if(primaryAuthorId != null && this.userState.isBlocked(primaryAuthorId)) {
                     muted = true;
                     return muted;
                  }
               }

               muted = false;
            }
         }
      }

      return muted;
   }

   /**
    * Items without an author id are ignored.
    */
   public final void blockAuthor(FeedItem item) {
      Token authorId = item.authorId;
      if(authorId != null) {
         this.syncState(new ApplyStateAction(this, authorId));
      }

   }

   private void refreshSections() {
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         ((FeedSection)iterator.next()).flushPending();
      }

   }

   public final UserState getUserStateCopy() {
      return new UserState(this.userState);
   }

   /**
    * Returns the service name of the first read-later account found, checking three services in a
    * fixed order. Returns null without a user state or when none of them is linked.
    */
   public final String getReadLaterService() {
      String result = null;
      if(this.userState != null) {
         Account account = this.getAccountByService("instapaper");
         if(account == null) {
            account = this.getAccountByService("readitlater");
         }

         if(account == null) {
            account = this.getAccountByService("readability");
         }

         if(account != null) {
            result = account.service;
         }
      }

      return result;
   }

   /**
    * Read-later accounts of every other service are gathered first and then removed by service
    * name through the writer, so the map is not being walked while removals run.
    */
   public final void disconnectOtherAccounts(String service) {
      ArrayList others = new ArrayList();
      Iterator entries = this.accounts.entrySet().iterator();

      while(entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         Account account = (Account)entry.getValue();
         if(account.readLater && !account.service.equals(service)) {
            others.add(entry.getValue());
         }
      }

      Iterator iterator = others.iterator();

      while(iterator.hasNext()) {
         Account account = (Account)iterator.next();
         DatabaseWriter.instance.removeAccount(account.service);
      }

   }

   /**
    * For each section with more than two loaded items, drops the first item and schedules a
    * refresh after a random delay of 2,000 to 3,999 ms, so the refreshes do not all start at once.
    */
   public final void trimSectionItems() {
      DatabaseWriter writer = DatabaseWriter.instance;
      Iterator iterator = this.sections.iterator();

		while (iterator.hasNext()) {
			FeedSection section = (FeedSection) iterator.next();
			if (section.loadItems().size() > 2) {
				section.getItems().remove(0);
				writer.executeDelayed((int) (Math.random() * 2000.0D) + 2000, new RefreshSectionRunnable(this, section));
			}
		}

   }

   public final void logSections() {
      Log.main.info("sections size: %d, sections: %s", new Object[]{Integer.valueOf(this.sections.size()), this.sections});
   }

   @Override
   public final String toString() {
      return TextUtil.format("User[uid=%s: %d sections, %d accounts]", new Object[]{this.uid, Integer.valueOf(this.sections.size()), Integer.valueOf(this.accounts.size())});
   }

   public final String toDebugString() {
      return TextUtil.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n\nsections=%s", new Object[]{this.uid, Integer.valueOf(this.sections.size()), Integer.valueOf(this.accounts.size()), this.accounts, this.sections});
   }
}
