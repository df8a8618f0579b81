package flipboard.model;

import java.util.List;

/** services.json: the services the app can connect. */
public class ServiceCatalog extends DataObject {
    private static final long serialVersionUID = 1L;
    public List<ServiceInfo> services;
}
