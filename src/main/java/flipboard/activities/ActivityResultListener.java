/*
 * Callback that receives a request code, a result code and the returned intent.
 */
package flipboard.activities;

import android.content.Intent;

public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
