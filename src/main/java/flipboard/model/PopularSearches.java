package flipboard.model;

import java.util.List;

/** popularSearches.json: search terms to offer. */
public class PopularSearches extends DataObject {
    private static final long serialVersionUID = 1L;
    public List<String> searches;
}
