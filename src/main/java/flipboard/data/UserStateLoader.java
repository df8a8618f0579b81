package flipboard.data;

import flipboard.io.DataReader;

import java.io.IOException;
import java.util.Date;

final class UserStateLoader extends DatabaseTask {
   final User user;

   UserStateLoader(User user) {
      this.user = user;
   }

	@Override
	public final void execute() {
      this.query("SELECT * FROM userstate where uid = ?", this.user.uid);
      if (this.cursor.moveToNext()) {
         User.log.info("cursor count: %d", new Object[]{Integer.valueOf(this.cursor.getCount())});

         try {
            byte[] state = this.getBlob("state");
            if(state != null) {
               this.user.userState = new DataReader(state).readUserState();
            }

            // Both columns hold seconds and are converted to milliseconds. A nonzero syncNeeded
            // marks a change not yet pushed, so the sync resumes with a null action.
            this.user.syncNeededTime = this.getLong("syncNeeded") * 1000;
            if(this.user.syncNeededTime > 0L) {
               this.user.syncState((SectionAction)null);
            }

            this.user.lastRefreshTime = 1000L * this.getLong("lastRefresh");
            User.log.info("last refresh: %s", new Object[]{new Date(this.user.lastRefreshTime)});
         } catch (IOException e) {
            User.log.error("failed to load user state: %E", e);
         }
      }
	}
}
