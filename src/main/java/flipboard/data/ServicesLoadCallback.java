/*
 * Parses a loaded services.json into a catalog and indexes its services by id in a new map. It
 * then stores the map on the manager and the catalog on the section manager.
 */
package flipboard.data;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import flipboard.json.JsonParser;
import flipboard.model.ServiceCatalog;
import flipboard.model.ServiceInfo;

final class ServicesLoadCallback implements ResourceListener {
    final DatabaseWriter manager;

    ServicesLoadCallback(final DatabaseWriter manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoaded(final String key, final byte[] data) throws IOException {
        try {
            final ConcurrentHashMap<String, ServiceInfo> services = new ConcurrentHashMap<String, ServiceInfo>();
            final ServiceCatalog catalog = new JsonParser(data).parseServices();
            for (final ServiceInfo service : catalog.services) {
                // A repeated id keeps the last service listed, and ConcurrentHashMap rejects a
                // null id or service with NullPointerException.
                services.put(service.id, service);
            }
            // The map is fully built before it is assigned, so a parse error leaves the old
            // services and catalog in place.
            this.manager.services = services;
            this.manager.sectionManager.serviceInfo = catalog;
        }
        catch (IOException ex) {
            DatabaseWriter.log.warning("failed to parse services.json: %-E", ex);
            throw ex;
        }
    }

    @Override
    public final void onFailure(final String message) {
        DatabaseWriter.log.warning("fail loading services: %s", message);
    }
}
