package flipboard.model;

import flipboard.io.Token;

/** The section of a whole service, e.g. an account's own feed. */
public class ServiceSection extends DataObject {
    private static final long serialVersionUID = 1L;
    public Token service;
    public Token imageUrl;
}
