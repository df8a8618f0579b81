package flipboard.model;

/** A section found by a search: a found source with its content type. */
public class SectionResult extends SourceResult {
    private static final long serialVersionUID = 1L;
    public String contentType;
}
