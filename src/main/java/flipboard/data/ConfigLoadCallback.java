/*
 * Parses a loaded config.json into a Config, then stores it and the latest version code on the
 * manager and signals that the config is loaded. Before that it lifts the phone idiom to the top
 * level, and on China builds the china variant too. Without either section the first parse is used
 * as it is. With one, the raw JSON is parsed again as a map, merged, and parsed once more into a
 * Config.
 */
package flipboard.data;

import java.io.IOException;

import flipboard.json.JsonMap;
import flipboard.model.Config;
import flipboard.util.Log;

final class ConfigLoadCallback implements ResourceListener {
    final DatabaseWriter manager;

    ConfigLoadCallback(final DatabaseWriter manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoaded(final String key, final byte[] data) throws IOException {
        // untouched copy of the data, parsed again when the config has to be merged
        final byte[] dataCopy = new byte[data.length];
        System.arraycopy(data, 0, dataCopy, 0, data.length);
        try {
            final Config parsed = new flipboard.json.JsonParser(data).parseConfig();
            JsonMap merged = null;
            // lift the phone idiom and, on China builds, the china variant to the top level
            if (parsed.idioms != null && parsed.idioms.get("aphone") != null) {
                merged = new flipboard.json.JsonParser(dataCopy).parseMap();
                merged.putAll(merged.getMap("idioms.aphone"));
                merged.remove("idioms");
            }
            // Runs after the phone idiom is lifted and reuses the map that step built, if there is
            // one.
            if (DatabaseWriter.chinaBuild && parsed.variants != null && parsed.variants.get("china") != null) {
                if (merged == null) {
                    merged = new flipboard.json.JsonParser(dataCopy).parseMap();
                }
                merged.putAll(merged.getMap("variants.china"));
                merged.remove("variants");
            }
            Config config = parsed;
            if (merged != null) {
                config = new flipboard.json.JsonParser(merged.toString()).parseConfig();
            }
            this.manager.latestVersion = (merged != null ? merged : new flipboard.json.JsonParser(dataCopy).parseMap()).getString("latestVersionCode");
            this.manager.config = config;
            // onConfigLoaded runs only after both latestVersion and config are set.
            DatabaseWriter.onConfigLoaded(this.manager);
        }
        catch (IOException ex) {
            // Every parse happens before the two assignments, so a parse error is logged and
            // rethrown with the manager's config and latestVersion left as they were.
            DatabaseWriter.log.warning("failed to parse config.json: %-E", ex);
            throw ex;
        }
    }

    @Override
    public final void onFailure(final String message) {
        Log.main.warning("fail loading config: %s", message);
    }
}
