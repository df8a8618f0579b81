/*
 * Handles the reply to a lightweight user sync. When the twice-unwrapped reply holds at least one
 * item, the once-unwrapped info becomes the new user state and its two account lists replace the
 * stored accounts. Failures are ignored.
 */
package flipboard.data;

import flipboard.model.UserInfo;
import flipboard.model.UserState;

final class SyncResultCallback implements ResponseCallback {
   final User user;

   SyncResultCallback(User user) {
      this.user = user;
   }

   @Override
   public final void onSuccess(Object response) {
      UserInfo info = ((UserInfo)response).unwrap();
      UserInfo inner = info.unwrap();
      if(inner.items != null && inner.items.size() != 0) {
         this.user.applyUserState(new UserState(info));
         this.user.replaceAccounts(info.accounts, info.readLaterAccounts);
      }
   }

   @Override
   public final void onFailure(String message) {
   }
}
