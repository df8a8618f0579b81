/*
 * Handles the confirm button of the account dialog that TileDeleteClickListener shows after
 * removing a section.
 */
package flipboard.gui;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.data.DatabaseWriter;

final class DeleteNegativeListener implements DialogInterface.OnClickListener {
	
	final TileDeleteClickListener listener;
	
	DeleteNegativeListener(TileDeleteClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removes the account for the deleted section's service, then closes the dialog through
		// the hosting FlipboardActivity.
		DatabaseWriter.instance.removeAccount(listener.container.section.getService());
		
		// kill the dialog
		((FlipboardActivity) listener.container.getContext()).dismissDialog(dialog);
	}
	
}
