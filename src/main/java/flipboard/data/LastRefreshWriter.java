/*
 * Stores the user's last refresh time on their userstate row, converted from milliseconds to whole
 * seconds (12,345 ms becomes 12).
 */
package flipboard.data;

import android.content.ContentValues;

final class LastRefreshWriter extends DatabaseTask {
   final User user;

   LastRefreshWriter(User user) {
      this.user = user;
   }

	@Override
	public final void perform() {
      ContentValues values = new ContentValues();
      values.put("lastRefresh", this.user.lastRefreshTime / 1000L);
      this.update(values, "uid = ?", new String[]{this.user.uid});
	}
}
