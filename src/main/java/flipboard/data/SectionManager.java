package flipboard.data;

import flipboard.model.ServiceCatalog;
import flipboard.model.ServiceInfo;
import flipboard.util.EventSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TOC's model, owned by DatabaseWriter: the current user's sections in TOC order. InitThread
 * waits for the user and the config and then syncs once; UserEventHandler hears the manager's
 * eventBus and tells the TOC through observers (SectionsEvent) what to rebuild. sections is also
 * the lock of all of this.
 */
public final class SectionManager {
    final DatabaseWriter writer;
    public final List<FeedSection> sections = new ArrayList<FeedSection>();
    public final EventSource observers = new EventSource();
    volatile ServiceCatalog serviceInfo = new ServiceCatalog();
    boolean userLoaded;
    boolean configLoaded;
    volatile boolean initialSyncDone;
    private boolean initialized;

    SectionManager(DatabaseWriter writer) {
        this.writer = writer;
    }

    /** starts listening to the manager's events (once) */
    void initialize() {
        synchronized (this.sections) {
            if (!this.initialized) {
                this.initialized = true;
                this.writer.eventBus.addObserver(new UserEventHandler(this));
                this.sections.addAll(loadSections());
            }
        }
    }

    /** a snapshot of the current user's sections, cover stories first */
    static List<FeedSection> loadSections() {
        User user = DatabaseWriter.instance.currentUser;
        List<FeedSection> list = new ArrayList<FeedSection>();
        if (user != null) {
            for (Object s : user.sections) {
                list.add((FeedSection) s);
            }
        }
        return list;
    }

    /** syncs the current user with the server (the sections are part of its state) */
    void syncSections(List<FeedSection> sections) {
        User user = this.writer.currentUser;
        if (user != null) {
            user.sync();
        }
    }

    /** makes the manager's service map the given catalogue's entries */
    void refreshServices(List<ServiceInfo> services) {
        if (services != null) {
            ConcurrentHashMap<String, ServiceInfo> map = new ConcurrentHashMap<String, ServiceInfo>();
            for (ServiceInfo info : services) {
                map.put(info.id, info);
            }
            this.writer.services = map;
        }
    }

    void setUserLoaded() {
        synchronized (this.sections) {
            this.userLoaded = true;
            this.sections.notifyAll();
        }
    }

    /** the config arrived: wakes InitThread, or syncs again when a reset undid the first sync */
    void setConfigLoaded() {
        synchronized (this.sections) {
            boolean reload = this.configLoaded;
            this.configLoaded = true;
            this.sections.notifyAll();
            // the first load wakes InitThread, which syncs
            if (reload && this.userLoaded && !this.initialSyncDone) {
                this.writer.postTask(new InitialSyncRunnable(this));
            }
        }
    }
}
