/*
 * Overrides five hooks with one-letter names. a returns an id for the current user, and b builds a
 * multi-line text with version, system, screen and user details. c, d and e log crash status, and
 * c also returns true.
 */
package flipboard.data;

import android.app.Activity;
import android.content.pm.PackageManager;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;
import flipboard.util.TextUtil;
import net.hockeyapp.android.j;

final class CrashReportListener extends j {
	
	final DatabaseWriter manager;
	final Activity activity;
	
	CrashReportListener(DatabaseWriter manager, Activity activity){
		this.manager = manager;
		this.activity = activity;
	}
	
    @Override
    public final String a() {
        final User user = DatabaseWriter.instance.getUser();
        final Account accountByService = user.getAccountByService("flipboard");
        // Uses the serviceId of the user's flipboard account, or the local uid when the user has
        // no such account.
        return (accountByService != null) ? accountByService.serviceId : user.uid;
    }
    
    @Override
    public final String b() {
    	FlipboardApplication app = FlipboardApplication.instance;
    	String newline = System.getProperty("line.separator");
        String versionName;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = e.getMessage();
        }
        return TextUtil.format("flap ver: %s%sbuild ver: %s%ssystem: %s%sscreen: %s%suser: %s", "1.8.4", newline, versionName, newline, FlipboardApplication.getSystemInfo(), newline, app.getScreenInfo(), newline, DatabaseWriter.instance.getUser().toDebugString());
	}

    @Override
    public final Boolean c() {
        Log.main.warning("hockeyapp, crashes found");
        return true;
    }

    @Override
    public final void d() {
        Log.main.warning("hockeyapp, crashes sent");
    }

    @Override
    public final void e() {
        Log.main.warning("hockeyapp, crashes not sent");
    }
}
