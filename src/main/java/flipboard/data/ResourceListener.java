/*
 * Receives a CachedResource's bytes or a failure message; an IOException from onLoaded makes the
 * resource discard its local copy.
 */
package flipboard.data;

import java.io.IOException;

public interface ResourceListener
{
    void onLoaded(String key, byte[] data) throws IOException;
    
    void onFailure(String message);
}
