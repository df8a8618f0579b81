/*
 * Saves a section together with its items when the section reports the end of an update whose data
 * map has its changes flag set. An update without changes is only logged, and every other section
 * event is ignored.
 */
package flipboard.data;

import flipboard.json.JsonMap;
import flipboard.util.Observer;

final class SectionUpdateListener implements Observer {
   final User user;

   SectionUpdateListener(User user) {
      this.user = user;
   }

   @Override
   public final void onEvent(Object sender, Object event, Object data) {
      FeedSection section = (FeedSection)sender;
      switch((SectionEvent)event) {
      case END_UPDATE:
         JsonMap params = (JsonMap)data;
         if(params.getBoolean("changes")) {
            User.log.info("Section %s needs saving", section.getTitle());
            this.user.saveSection(section, true);
            return;
         }

         User.log.info("No changes for section %s", section.getTitle());
         return;
      default:
      }
   }
}
