package flipboard.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.NetworkManager;
import flipboard.app.R;
import flipboard.io.DownloadCache;
import flipboard.io.Downloader;
import flipboard.model.Config;
import flipboard.model.FeedItem;
import flipboard.model.ItemSource;
import flipboard.model.PopularSearches;
import flipboard.model.Service;
import flipboard.model.ServiceInfo;
import flipboard.util.EventSource;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app-wide manager, made once in FlipboardApplication.onCreate: the database, the current
 * user, the server client, the remote resources (config, services, popular searches), the threads
 * (main-thread posts, the manager thread, one timer) and the account calls.
 */
public final class DatabaseWriter {
    public static DatabaseWriter instance;
    public static final Log log = Log.forTag("manager");
    public static final Log locationLog = Log.forTag("location");
    /** set for the China build: the config's variants.china block is merged */
    public static boolean chinaBuild;
    public static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    /** how long a cached remote resource stays fresh, and the period of the retry timer */
    static final long CACHE_TIMEOUT = 15 * 60 * 1000L;

    public final Context appContext;
    public final SharedPreferences prefs;
    public final Timer timer = new Timer("manager-timer", true);
    /** the manager thread's handler, set by ManagerThread */
    volatile Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EventSource eventBus = new EventSource();
    public final SectionManager sectionManager;
    private final DatabaseHelper database;
    private final RemoteService remoteService;
    private Downloader downloader;
    public volatile User currentUser;
    public volatile Config config;
    public volatile ConcurrentHashMap<String, ServiceInfo> services = new ConcurrentHashMap<String, ServiceInfo>();
    public volatile PopularSearches popularSearches;
    /** latestVersionCode of config.json, when it names one */
    volatile String latestVersion;
    private final CachedResource configResource;
    private final CachedResource servicesResource;
    private final CachedResource popularSearchesResource;
    Location lastLocation;
    int locationUpdateCount;
    private flipboard.gui.LoadingDialog loadingDialog;
    private boolean checksDone;
    /** true during the loading phase (until finishLoading): cover-stories updates then don't signal a change */
    private volatile boolean loadingMeta = true;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile Locale locale = Locale.getDefault();
    /** the resumed activity, kept by FlipboardApplication; prompts are shown on it */
    public volatile Activity currentActivity;
    private final Observer userEventRelay = new Observer() {
        @Override
        public void onEvent(Object sender, Object event, Object data) {
            if (event == SyncEvent.SECTIONS_CHANGED) {
                eventBus.notifyObservers(FlipboardEvent.SECTIONS_CHANGED, data);
            } else if (event == SyncEvent.ACCOUNT_ADDED) {
                eventBus.notifyObservers(FlipboardEvent.ADD_ACCOUNT, data);
            } else if (event == SyncEvent.ACCOUNT_REMOVED) {
                eventBus.notifyObservers(FlipboardEvent.REMOVE_ACCOUNT, data);
            }
        }
    };

    public DatabaseWriter(Context context) {
        instance = this;
        this.appContext = context;
        this.prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        this.prefs.edit().putInt("launch_count", this.prefs.getInt("launch_count", 0) + 1).apply();
        ManagerThread thread = new ManagerThread(this, "manager");
        thread.setDaemon(true);
        thread.start();
        while (this.handler == null) {
            Thread.yield();
        }
        typefaces.put("normal", Typeface.DEFAULT);
        this.database = new DatabaseHelper(this, context, "flipboard.db");
        this.postTask(new DeferredInitTask(this));
        this.remoteService = new RemoteService(this);
        this.sectionManager = new SectionManager(this);
        NetworkManager.instance.addObserver(new NetworkStateListener(this));
        InitThread init = new InitThread(this.sectionManager);
        init.setDaemon(true);
        init.start();
        this.setUser(new User(this.prefs.getString("uid", "0")));
        this.configResource = new CachedResource("config.json");
        this.configResource.addListener(new ConfigLoadCallback(this));
        this.servicesResource = new CachedResource("services.json");
        this.servicesResource.addListener(new ServicesLoadCallback(this));
        this.popularSearchesResource = new CachedResource("popularSearches.json");
        this.popularSearchesResource.addListener(new PopularSearchesLoadCallback(this));
        this.timer.schedule(new NetworkRetryTask(this), CACHE_TIMEOUT, CACHE_TIMEOUT);
        context.registerReceiver(new LocaleChangeReceiver(this), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        this.startLocationUpdates();
    }

    // ---- threads

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** runs r on the main thread, at once when called there */
    public void post(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            this.mainHandler.post(r);
        }
    }

    public void postDelayed(long ms, Runnable r) {
        this.mainHandler.postDelayed(r, ms);
    }

    /** runs r on the manager thread */
    public void postTask(Runnable r) {
        this.handler.post(r);
    }

    public void executeDelayed(long ms, Runnable r) {
        this.handler.postDelayed(r, ms);
    }

    // ---- database

    DatabaseHelper getDatabase() {
        return this.database;
    }

    /** runs the task on the table at once, one task at a time; callers read its results right after */
    public void execute(String table, DatabaseTask task) {
        this.setBusy(true);
        try {
            synchronized (this.database) {
                task.run(this.database.getWritableDatabase(), table);
            }
        } finally {
            this.setBusy(false);
        }
    }

    /** every write is done when execute returns, so this only waits for a running task */
    public void flush() {
        synchronized (this.database) {
            log.debug("flushed");
        }
    }

    /** true while a database task, a sign-in or an account change runs */
    public boolean isBusy() {
        return this.busy.get() > 0;
    }

    void setBusy(boolean on) {
        if (on) {
            this.busy.incrementAndGet();
        } else {
            this.busy.decrementAndGet();
        }
    }

    // ---- user

    public User getUser() {
        return this.currentUser;
    }

    /** makes the user current, keeps its uid in prefs and tells the TOC its sections changed */
    public void setUser(User user) {
        User old = this.currentUser;
        this.currentUser = user;
        this.prefs.edit().putString("uid", user.uid).commit();
        if (old != user) {
            if (old != null) {
                old.removeObserver(this.userEventRelay);
            }
            user.addObserver(this.userEventRelay);
        }
        this.sectionManager.setUserLoaded();
        this.eventBus.notifyObservers(FlipboardEvent.RESET_SECTIONS, user);
    }

    /** keeps the current user's uid and writes pending work */
    public void saveState() {
        this.prefs.edit().putString("uid", this.currentUser.uid).commit();
        this.flush();
    }

    // ---- remote resources and config

    public SectionManager getSectionManager() {
        return this.sectionManager;
    }

    public RemoteService getRemoteService() {
        return this.remoteService;
    }

    public Config getConfig() {
        return this.config;
    }

    /** the config.json resource that InitialConfigLoadActivity waits for */
    public CachedResource getConfigResource() {
        return this.configResource;
    }

    public ConcurrentHashMap<String, ServiceInfo> getServices() {
        return this.services;
    }

    /** the services.json entry of a service id (a String, Token or Service), or null */
    public ServiceInfo lookupService(Object id) {
        String key = id instanceof Service ? ((Service) id).id : String.valueOf(id);
        return key == null ? null : this.services.get(key);
    }

    public File getCacheDir() {
        File dir = new File(this.appContext.getCacheDir(), "remote");
        dir.mkdirs();
        return dir;
    }

    public long getCacheTimeout() {
        return CACHE_TIMEOUT;
    }

    static void onConfigLoaded(DatabaseWriter manager) {
        log.info("config loaded");
        manager.sectionManager.setConfigLoaded();
        manager.post(new Runnable() {
            @Override
            public void run() {
                instance.showPrompts();
            }
        });
    }

    /** reloads every remote resource that is stale */
    static void refreshAll(DatabaseWriter manager) {
        manager.configResource.reload();
        manager.servicesResource.reload();
        manager.popularSearchesResource.reload();
    }

    /** the locale is part of the resource URLs, so a change fetches them again */
    public void refreshLocale() {
        this.locale = Locale.getDefault();
        this.refreshResources();
    }

    public Locale getLocale() {
        return this.locale;
    }

    /** drops the cached copies of the remote resources and fetches them again */
    public void clearWatchedFiles() {
        File[] files = this.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        this.refreshResources();
    }

    private void refreshResources() {
        this.configResource.refresh();
        this.servicesResource.refresh();
        this.popularSearchesResource.refresh();
    }

    public synchronized Downloader getDownloader() {
        if (this.downloader == null) {
            this.downloader = new Downloader(DownloadCache.instance.getDownloadDir());
        }
        return this.downloader;
    }

    /** the source shown with an item: the user's section of that key, or null */
    public ItemSource getSource(String sourceKey) {
        if (sourceKey == null || this.currentUser == null) {
            return null;
        }
        FeedSection section = this.currentUser.findSection(sourceKey);
        if (section == null) {
            return null;
        }
        ItemSource source = new ItemSource();
        source.sourceKey = sourceKey;
        source.title = section.getTitle();
        source.imageUrl = section.getImage();
        return source;
    }

    public String getDetailUrl(FeedItem item) {
        return item.sourceURL;
    }

    /** the "offline_mode" setting: no section updates are fetched */
    public boolean isOfflineMode() {
        return this.prefs.getBoolean("offline_mode", false);
    }

    /**
     * true when the device is set to China: a build that is not the China build then warns once
     * (CompatibilityCheckRunnable)
     */
    public boolean isOnline() {
        return "CN".equals(this.locale.getCountry());
    }

    public boolean isLoadingMeta() {
        return this.loadingMeta;
    }

    /** the cover stories got a new TOC item: the TOC rebuilds its cover */
    public void onCoverStoriesChanged() {
        this.sectionManager.observers.notifyObservers(SectionsEvent.TOPLEVEL_INVALIDATED, this.sectionManager.sections);
    }

    // ---- loading phase, startup checks, prompts

    static flipboard.gui.LoadingDialog getLoadingDialog(DatabaseWriter manager) {
        if (manager.loadingDialog == null && manager.currentActivity != null) {
            manager.loadingDialog = new flipboard.gui.LoadingDialog(manager.currentActivity);
        }
        return manager.loadingDialog;
    }

    /** the loading phase is over (config ready, or the user gave up) */
    public void finishLoading() {
        this.loadingMeta = false;
        final flipboard.gui.LoadingDialog dialog = this.loadingDialog;
        this.loadingDialog = null;
        if (dialog != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /** the startup warnings are done; the rate or update prompt may follow */
    public void setChecksDone() {
        this.checksDone = true;
        this.showPrompts();
    }

    /** at most one prompt per run: the update prompt when the config names a newer version, else the rate prompt */
    void showPrompts() {
        Activity activity = this.currentActivity;
        if (!this.checksDone || this.config == null || !(activity instanceof FlipboardActivity)) {
            return;
        }
        this.checksDone = false;
        if (this.isUpdateAvailable()) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(R.string.update_title).setMessage(R.string.update_message)
                    .setPositiveButton(R.string.update_button, new UpdateDialogClickListener(this, activity)).setNegativeButton(R.string.later_button, null);
            this.post(new ShowDialogRunnable(this, activity, b));
            return;
        }
        String state = this.prefs.getString("rate_state", null);
        if ((state == null || state.equals("later")) && this.prefs.getInt("launch_count", 0) >= 5 && this.config.appStoreUrl != null) {
            this.prefs.edit().putInt("launch_count", 0).commit();
            AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_yes, new RateYesClickListener(this, activity, this.config))
                    .setNegativeButton(R.string.rate_no, new RateNoClickListener(this))
                    .setNeutralButton(R.string.rate_later, new RateLaterClickListener(this));
            this.post(new ShowDialogRunnable(this, activity, b));
        }
    }

    boolean isUpdateAvailable() {
        if (this.latestVersion == null || this.config.appStoreUrl == null) {
            return false;
        }
        try {
            long installed = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionCode;
            return Long.parseLong(this.latestVersion.trim()) > installed;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            log.warning("no version check: %-E", e);
            return false;
        }
    }

    /** hands a crash-report listener for the activity to the crash-report SDK */
    public void registerCrashReports(Activity activity) {
        net.hockeyapp.android.j.register(new File(this.appContext.getFilesDir(), "crashes"), this.remoteService.apiUrl("crash", this.currentUser), new CrashReportListener(this, activity));
    }

    // ---- location

    void startLocationUpdates() {
        LocationManager lm = (LocationManager) this.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        this.locationUpdateCount = 0;
        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, new LocationUpdateListener(this, lm), Looper.getMainLooper());
        } catch (SecurityException e) {
            locationLog.warning("no location permission: %-E", e);
        }
    }

    // ---- accounts

    /** signs in; the callback hears (manager, AccountOperationResult, message) */
    public flipboard.service.LoginTask login(String userName, String password, boolean allowSwitch, Observer callback) {
        AccountSyncCallback cb = new AccountSyncCallback(this, callback);
        this.remoteService.login(this.currentUser, userName, password, allowSwitch, this.busyUntilDone(cb));
        return new flipboard.service.LoginTask(cb);
    }

    /** creates an account and makes it the current user's; the callback hears (manager, AccountOperationResult, message) */
    public flipboard.service.LoginTask createAccount(String userName, String password, String email, String realName, Observer callback) {
        AccountCreateCallback cb = new AccountCreateCallback(this, callback);
        this.remoteService.createAccount(this.currentUser, userName, password, email, realName, this.busyUntilDone(cb));
        return new flipboard.service.LoginTask(cb);
    }

    /** attaches a service account (the key of a service sign-in) to the current user */
    public void updateAccount(String service, String key, String userName, String extra, Observer callback) {
        this.remoteService.updateAccount(this.currentUser, service, key, userName, extra, this.busyUntilDone(new AccountUpdateCallback(this, callback)));
    }

    /** removes a service account on the server, then its account and private sections here */
    public void removeAccount(final String service) {
        this.remoteService.removeAccount(this.currentUser, service, new AbstractRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                currentUser.removeSectionsByService(service);
                currentUser.replaceAccounts(((flipboard.model.UserInfo) result).accounts, ((flipboard.model.UserInfo) result).readLaterAccounts);
                eventBus.notifyObservers(FlipboardEvent.FLIPBOARD_ACCOUNT_UPDATED, currentUser);
            }

            @Override
            public void onFailure(int code, String message) {
                log.warning("removing account %s failed [%s]: %s", service, code, message);
            }
        });
    }

    /** signs in to a service; the listener hears the key, then SectionSyncTask attaches the account */
    public LoginTask loginService(String service, String userName, String password, String extra, LoginTask.Listener listener) {
        LoginTask task = new LoginTask(service, userName, password, extra, listener);
        this.remoteService.serviceLogin(this.currentUser, service, userName, password, new LoginCallback(task));
        return task;
    }

    /** the service's sign-in expired: open its sign-in screen again */
    public void relogin(FlipboardActivity activity, Service service) {
        activity.startActivity(new Intent(activity, ServiceLoginActivity.class).putExtra("service", service.id));
    }

    private AbstractRequestCallback busyUntilDone(final AbstractRequestCallback cb) {
        this.setBusy(true);
        return new AbstractRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                setBusy(false);
                if (!cb.isCanceled()) {
                    cb.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                setBusy(false);
                if (!cb.isCanceled()) {
                    cb.onFailure(code, message);
                }
            }
        };
    }
}
