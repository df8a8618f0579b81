package flipboard.data;

import flipboard.io.Decoder;

import java.io.IOException;
import java.util.Date;

final class UserStateLoader extends DatabaseTask {
   final User user;

   UserStateLoader(User user) {
      this.user = user;
   }

	@Override
	public final void perform() {
      this.query("SELECT * FROM userstate where uid = ?", this.user.uid);
      if (this.cursor.moveToNext()) {
         User.log.info("cursor count: %d", this.cursor.getCount());

         try {
            byte[] state = this.getBlob("state");
            if(state != null) {
               this.user.userState = new Decoder(state).readUserState();
            }

            // Both columns hold seconds and are converted to milliseconds. A nonzero syncNeeded
            // marks a change not yet pushed; the User constructor resumes it once the sections
            // are loaded.
            this.user.syncNeededTime = this.getLong("syncNeeded") * 1000;

            this.user.lastRefreshTime = 1000L * this.getLong("lastRefresh");
            User.log.info("last refresh: %s", new Date(this.user.lastRefreshTime));
         } catch (IOException e) {
            User.log.error("failed to load user state: %E", e);
         }
      }
	}
}
