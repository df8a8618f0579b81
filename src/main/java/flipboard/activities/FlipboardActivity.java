package flipboard.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import flipboard.app.NetworkManager;
import flipboard.data.DatabaseWriter;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the app manager and preferences, dialogs that are dismissed with the
 * screen, toasts, the QUIT broadcast, the one-time startup warnings and the debug menu.
 */
public class FlipboardActivity extends Activity {
	public static final Log log = Log.forTag("activity");
	/** Sent only inside the app (setPackage); every open screen finishes when it arrives. */
	public static final String ACTION_QUIT = "flipboard.app.QUIT";
	/** The debug menu, in the labels DebugMenuClickListener dispatches on. */
	static final String[] DEBUG_MENU_ITEMS = {"Dump Views", "Fake New TOC Items", "Sync Down User State", "Clear Watched Files", "Dump SharedPrefs", "Dump Bitmaps", "Garbage Collect", "Dump Downloads", "Dump Network", "Purge Bitmaps", "Purge Downloads", "Test Search", "Dump Sections", "Dump Usage", "Purge Usage", "Upload Usage", "Dump memory to sd", "Dump gl"};
	/** Set once the startup warnings have run in this process. */
	static boolean startupChecked;

	public final DatabaseWriter flipboardManager = DatabaseWriter.instance;
	public SharedPreferences prefs;
	private final List<Dialog> dialogs = new ArrayList<>();
	private final FlagCallback flagCallback = new FlagCallback(this);
	private QuitReceiver quitReceiver;

	static void markStartupChecked() {
		startupChecked = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.prefs = this.flipboardManager.prefs;
		this.quitReceiver = new QuitReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_QUIT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(this.quitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.quitReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading screen goes away at once, so the warnings wait for the first real screen.
		if (!startupChecked && !(this instanceof InitialConfigLoadActivity)) {
			new Handler(Looper.getMainLooper()).post(new CompatibilityCheckRunnable(this));
		}
		NetworkManager.instance.addObserver(this.flagCallback);
		this.flipboardManager.registerCrashReports(this);
	}

	@Override
	protected void onPause() {
		NetworkManager.instance.removeObserver(this.flagCallback);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.quitReceiver);
		for (Dialog d : this.dialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		this.dialogs.clear();
		super.onDestroy();
	}

	public boolean isAlive() {
		return !isFinishing() && !isDestroyed();
	}

	/**
	 * Shows the built dialog while this screen is alive; it is dismissed with the screen.
	 */
	public void showDialog(AlertDialog.Builder builder) {
		if (!isAlive()) {
			return;
		}
		this.dialogs.removeIf(d -> !d.isShowing());
		AlertDialog dialog = builder.create();
		this.dialogs.add(dialog);
		dialog.show();
	}

	public void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
			this.dialogs.remove(dialog);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public View getContentView() {
		return findViewById(android.R.id.content);
	}

	/**
	 * The debug menu: the 18 entries of DebugMenuClickListener.
	 */
	public void showDebugMenu() {
		showDialog(new AlertDialog.Builder(this).setItems(DEBUG_MENU_ITEMS, new DebugMenuClickListener(this, DEBUG_MENU_ITEMS)));
	}

	/**
	 * Called when the network comes back: the options menu is rebuilt, as its entries depend on
	 * the connection and the current user.
	 */
	void refreshFlags() {
		invalidateOptionsMenu();
	}

	/**
	 * True at most once per key: the key is remembered in the preferences when it is first asked.
	 */
	boolean shouldShowWarning(String key) {
		String pref = "warning_shown_" + key;
		if (this.prefs.getBoolean(pref, false)) {
			return false;
		}
		this.prefs.edit().putBoolean(pref, true).apply();
		return true;
	}

	/**
	 * Flips run on OpenGL ES 2 (below that the device is incompatible); without ES 3 or on a
	 * low-memory device they are slow.
	 */
	boolean isGpuLimited() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && (am.isLowRamDevice() || am.getDeviceConfigurationInfo().reqGlEsVersion < 0x30000);
	}
}
