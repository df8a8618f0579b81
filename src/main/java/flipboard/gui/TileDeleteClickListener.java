/*
 * Handles clicks on a container's edit icon: in edit mode it removes the section from the user
 * and, when an account for the section's service exists, offers a keep-or-remove dialog.
 */
package flipboard.gui;

import android.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.data.Account;
import flipboard.data.DatabaseWriter;
import flipboard.util.TextUtil;

final class TileDeleteClickListener implements View.OnClickListener {
	
	final TileContainer container;
	
	TileDeleteClickListener(TileContainer container) {
		this.container = container;
	}
	
	/**
	 * Removes the tile's section and, if the user has an account for the
	 * section's service, shows a dialog about that account.
	 * @param v - the view that was clicked. 
	 */
	@Override
	public final void onClick(View v) {
		// Dropped while the database writer is busy, like the container's own click and long-click
		// handling.
		if (DatabaseWriter.instance.isBusy())
			return;
		
		// Outside edit mode the click does nothing.
		if (container.getDrawer().isEditing()) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			DatabaseWriter.instance.getUser().removeSection(container.section);
			// The account is looked up by the removed section's service, so the dialog only
			// appears when such an account exists.
			final Account account = DatabaseWriter.instance.getUser().getAccountByService(container.section.getService());
			
			if (account != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext()).setTitle(container.getContext().getString(R.string.remove_account_title)).setMessage(TextUtil.format(container.getContext().getString(R.string.remove_account_message), DatabaseWriter.instance.lookupService(account.service).displayName));
				
				// Keep only closes the dialog; confirm also removes the account for the section's
				// service.
				builder.setPositiveButton(R.string.remove_account_keep, new DeletePositiveListener(this));
				builder.setNegativeButton(R.string.remove_account_confirm, new DeleteNegativeListener(this));
				
				// show the dialog
				((FlipboardActivity) container.getContext()).showDialog(builder);
			}
		}
	}
	
}
