package flipboard.model;

import flipboard.io.Token;
import flipboard.util.ObjectUtil;

/**
 * Hides items: a stored rule matches an item when each of its non-null fields equals the item's.
 * section is the remote id of the section it applies to, null for every section.
 */
public class MuteRule extends DataObject {
    private static final long serialVersionUID = 1L;
    public String sourceUrl;
    public String sourceDomain;
    public String authorUsername;
    public String title;
    public Token section;

    /** True when this rule applies in the section and its non-null fields all equal the candidate's. */
    boolean matches(MuteRule candidate, Token sectionId) {
        return (this.section == null || this.section.equals(sectionId))
                && (this.sourceUrl != null || this.sourceDomain != null || this.authorUsername != null || this.title != null)
                && (this.sourceUrl == null || this.sourceUrl.equals(candidate.sourceUrl))
                && (this.sourceDomain == null || this.sourceDomain.equals(candidate.sourceDomain))
                && (this.authorUsername == null || this.authorUsername.equals(candidate.authorUsername))
                && (this.title == null || this.title.equals(candidate.title));
    }

    boolean sameRule(MuteRule other) {
        return ObjectUtil.equal(this.section, other.section) && ObjectUtil.equal(this.sourceUrl, other.sourceUrl)
                && ObjectUtil.equal(this.sourceDomain, other.sourceDomain)
                && ObjectUtil.equal(this.authorUsername, other.authorUsername) && ObjectUtil.equal(this.title, other.title);
    }
}
