/*
 * Runnable that fetches the manager's loading dialog, sets its text to the request_failed string
 * and shows it.
 */
package flipboard.data;

import flipboard.app.R;
import flipboard.gui.LoadingDialog;

final class ShowLoadingRunnable implements Runnable {

	final DatabaseWriter manager;
	
	ShowLoadingRunnable(DatabaseWriter manager){
		this.manager = manager;
	}
	
    @Override
    public final void run() {
        final LoadingDialog loadingDialog = DatabaseWriter.getLoadingDialog(this.manager);
        loadingDialog.setText(R.string.request_failed);
        loadingDialog.show();
    }
}
