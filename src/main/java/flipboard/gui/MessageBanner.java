package flipboard.gui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;

/**
 * a banner shown for a few seconds across the top of a screen
 */
public final class MessageBanner {
	static final int SHOW_MS = 3000;

	/**
	 * shows the message in a red banner over the activity's content; may be called from any thread
	 */
	public static void showError(final FlipboardActivity activity, final String message) {
		// posted, so a banner asked for while the screen sets its content shows over that content
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				if (content == null || activity.isFinishing()) {
					return;
				}
				final TextView banner = new TextView(activity);
				banner.setText(message);
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(0xffb00020);
				banner.setGravity(Gravity.CENTER);
				banner.setPadding(16, 16, 16, 16);
				content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
				banner.postDelayed(new Runnable() {
					@Override
					public void run() {
						content.removeView(banner);
					}
				}, SHOW_MS);
			}
		});
	}
}
