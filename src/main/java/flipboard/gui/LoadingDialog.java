/*
 * An indeterminate spinner that the back key can cancel; setText replaces its message with a
 * string resource.
 */
package flipboard.gui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The manager's dialog of the loading phase (DatabaseWriter.getLoadingDialog).
 */
public final class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        this.setIndeterminate(true);
        this.setCancelable(true);
    }

    public void setText(int resId) {
        this.setMessage(this.getContext().getText(resId));
    }
}
