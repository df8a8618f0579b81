/*
 * Reloads the GL content on the timer thread. It looks for a ReloadableView first at the
 * activity's content view, then at its first child, and only logs when neither matches.
 */
package flipboard.activities;

import android.view.ViewGroup;

import flipboard.gui.gl.ReloadableView;

import java.util.TimerTask;

final class GlDumpTask extends TimerTask {
	GlDumpTask(DebugMenuClickListener outer) {
		this.outer = outer;
	}

	public final void run() {
		ViewGroup group = (ViewGroup) this.outer.activity.getContentView();
		if (group instanceof ReloadableView) {
			((ReloadableView) group).reload();
			return;
		}
		ViewGroup child = (ViewGroup) group.getChildAt(0);
		if (child instanceof ReloadableView) {
			((ReloadableView) child).reload();
		} else {
			FlipboardActivity.log.info("no reloadable view in %s", group);
		}
	}

	final DebugMenuClickListener outer;
}
