/*
 * Inserts a userstate row holding only the uid when no row exists for that uid yet, so running it
 * again for the same user changes nothing.
 */
package flipboard.data;

import android.content.ContentValues;

final class UserStateCreator extends DatabaseTask {
   final User user;

   UserStateCreator(User user) {
      this.user = user;
   }

	@Override
	public final void perform() {
      this.query("select uid from userstate where uid = ?", this.user.uid);
      if (!this.cursor.moveToNext()) {
         ContentValues values = new ContentValues();
         values.put("uid", this.user.uid);
         this.insert(values);
         User.log.info("created userstate for uid=%s", this.user.uid);
      }
	}
}
