package flipboard.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import flipboard.data.DatabaseWriter;
import flipboard.io.DownloadCache;
import flipboard.io.UsageTracker;

import java.util.Calendar;

/**
 * The application: makes the network manager, the caches and DatabaseWriter, and keeps the
 * resumed activity for the manager's prompts.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
    /** the build date: a clock before it is wrong */
    static final long BUILD_TIME = 1293840000000L;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new NetworkManager(this);
        new DownloadCache(this);
        new UsageTracker(this);
        new DatabaseWriter(this);
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                DatabaseWriter.instance.currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                if (DatabaseWriter.instance.currentActivity == activity) {
                    DatabaseWriter.instance.currentActivity = null;
                }
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The app ends (in an emulated process): its manager's timer stops, so no pending push outlives it. */
    @Override
    public void onTerminate() {
        DatabaseWriter.instance.timer.cancel();
        super.onTerminate();
    }

    public boolean isLargeScreen() {
        int size = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** the screen's diagonal in inches */
    public float getScreenSize() {
        DisplayMetrics m = this.getResources().getDisplayMetrics();
        double w = m.widthPixels / (double) m.xdpi;
        double h = m.heightPixels / (double) m.ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    /** the app needs OpenGL ES 2 for its page flips */
    public boolean isCompatibleDevice() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** false when the clock is set before the build or in the far future */
    public boolean isDateCorrect() {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.set(2100, Calendar.JANUARY, 1);
        return now > BUILD_TIME && now < c.getTimeInMillis();
    }

    public static String getSystemInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public String getScreenInfo() {
        DisplayMetrics m = this.getResources().getDisplayMetrics();
        return m.widthPixels + "x" + m.heightPixels + " px, " + m.densityDpi + " dpi, " + String.format("%.1f", this.getScreenSize()) + " in";
    }
}
