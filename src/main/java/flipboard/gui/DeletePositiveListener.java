/*
 * Handles the keep button of the account dialog shown after a section is removed; the account is
 * left untouched.
 */
package flipboard.gui;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;

final class DeletePositiveListener implements DialogInterface.OnClickListener {
	
	final TileDeleteClickListener listener;
	
	DeletePositiveListener(TileDeleteClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// kill the dialog
		((FlipboardActivity) listener.container.getContext()).dismissDialog(dialog);
	}
	
}
