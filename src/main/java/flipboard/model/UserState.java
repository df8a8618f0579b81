package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.io.Token;

/**
 * The user's synced state (sections, mute rules, blocked authors) with the server's revision. The
 * same type is the server's reply to a get or put: success, errorMessage and newRevision, and on
 * a conflict the server's state with its modified time.
 */
public class UserState extends DataObject {
    private static final long serialVersionUID = 1L;
    public boolean success;
    public String errorMessage;
    public int newRevision;
    public Meta meta;
    public Data data;

    public static class Meta extends DataObject {
        private static final long serialVersionUID = 1L;
        public int revision = -1;
        /** Seconds since the epoch. */
        public long modified;
    }

    public static class Data extends DataObject {
        private static final long serialVersionUID = 1L;
        /** The server's state has not changed since the revision asked with. */
        public boolean unmodified;
        public String syncMarker;
        public Contents contents;
    }

    public static class Contents extends DataObject {
        private static final long serialVersionUID = 1L;
        public List<TocSection> sections = new ArrayList<TocSection>();
        public List<MuteRule> mutes = new ArrayList<MuteRule>();
        public List<Token> blockedAuthors = new ArrayList<Token>();
    }

    public UserState() {
    }

    /**
     * Copies revision, sync marker, mute rules and blocked authors of the given state (which may be
     * null); the section list starts empty, since the caller adds every current section.
     */
    public UserState(UserState other) {
        this.meta = new Meta();
        this.data = new Data();
        this.data.contents = new Contents();
        if (other != null && other.meta != null) {
            this.meta.revision = other.meta.revision;
            this.meta.modified = other.meta.modified;
        }
        if (other != null && other.data != null) {
            this.data.syncMarker = other.data.syncMarker;
            if (other.data.contents != null) {
                this.data.contents.mutes.addAll(other.data.contents.mutes);
                this.data.contents.blockedAuthors.addAll(other.data.contents.blockedAuthors);
            }
        }
    }

    /** The state a user sync reply carries. */
    public UserState(UserInfo info) {
        UserState state = info.items.get(0);
        this.success = state.success;
        this.meta = state.meta;
        this.data = state.data;
    }

    /** -1 when there is none. */
    public int getRevision() {
        return this.meta == null ? -1 : this.meta.revision;
    }

    public void setRevision(int revision) {
        if (this.meta == null) {
            this.meta = new Meta();
        }
        this.meta.revision = revision;
    }

    /** True when the reply holds no state: the server has none for this user. */
    public boolean isEmpty() {
        return this.data == null || !this.data.unmodified && this.data.contents == null;
    }

    private Contents contents() {
        if (this.data == null) {
            this.data = new Data();
        }
        if (this.data.contents == null) {
            this.data.contents = new Contents();
        }
        return this.data.contents;
    }

    public void addSection(TocSection section) {
        contents().sections.add(section);
    }

    public boolean isMuted(MuteRule candidate, Token sectionId) {
        for (MuteRule rule : contents().mutes) {
            if (rule.matches(candidate, sectionId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBlocked(Token authorId) {
        return contents().blockedAuthors.contains(authorId);
    }

    /** Adds the rule for the section (null: every section); false when it is already there. */
    public boolean addMuteRule(MuteRule rule, Token sectionId) {
        MuteRule stored = forSection(rule, sectionId);
        for (MuteRule existing : contents().mutes) {
            if (existing.sameRule(stored)) {
                return false;
            }
        }
        return contents().mutes.add(stored);
    }

    /** Removes the rule stored for the section; false when there was none. */
    public boolean removeMuteRule(MuteRule rule, Token sectionId) {
        MuteRule stored = forSection(rule, sectionId);
        boolean removed = false;
        for (MuteRule existing : new ArrayList<MuteRule>(contents().mutes)) {
            if (existing.sameRule(stored)) {
                removed |= contents().mutes.remove(existing);
            }
        }
        return removed;
    }

    /** Blocks the author; false when already blocked. */
    public boolean blockAuthor(Token authorId) {
        return !isBlocked(authorId) && contents().blockedAuthors.add(authorId);
    }

    private static MuteRule forSection(MuteRule rule, Token sectionId) {
        MuteRule stored = new MuteRule();
        stored.sourceUrl = rule.sourceUrl;
        stored.sourceDomain = rule.sourceDomain;
        stored.authorUsername = rule.authorUsername;
        stored.title = rule.title;
        stored.section = sectionId;
        return stored;
    }
}
