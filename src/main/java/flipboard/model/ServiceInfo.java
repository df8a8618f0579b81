/*
 * One services.json entry, filled field by field by JsonParser.
 */
package flipboard.model;

import flipboard.io.Token;

/** One entry of services.json. */
public class ServiceInfo extends DataObject {
    private static final long serialVersionUID = 1L;
    public String id;
    public Token displayName;
    public String imageUrl;
}
