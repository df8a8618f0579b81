package flipboard.gui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An indeterminate progress dialog whose cancel (back key) only calls onCancel: each subclass
 * decides whether to dismiss itself.
 */
public abstract class CancelableDialog extends ProgressDialog {
	public CancelableDialog(Activity activity, int messageResourceId) {
		this(activity, activity.getString(messageResourceId));
	}

	public CancelableDialog(Activity activity, String message) {
		super(activity);
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setMessage(message);
	}

	@Override
	public void cancel() {
		onCancel();
	}

	public abstract void onCancel();
}
