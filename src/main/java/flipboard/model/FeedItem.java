package flipboard.model;

import java.util.List;

import flipboard.io.Token;

/**
 * One item of a section feed. The feed stream also uses items for its begin (sectionInfo) and
 * end (eof, action "relogin" with reloginService) markers.
 */
public class FeedItem extends DataObject {
    private static final long serialVersionUID = 1L;
    public String id;
    public String type;
    public String title;
    public String text;
    public String author;
    public String authorUsername;
    public Token authorId;
    public String feedTitle;
    public String custom;
    public String sourceKey;
    public String sourceURL;
    public String sourceDomain;
    public String linkURL;
    /** Seconds since the epoch. */
    public long dateCreated;
    public boolean canMarkRead;
    public boolean isRead;
    public boolean canFavorite;
    public String image;
    public String inlineImage;
    public String posterImage;
    public String thumbnailImage;
    public String albumImage;
    public String previewImage;
    public String coverImage;
    public String videoUrl;
    /** The item a status update refers to, if any. */
    public FeedItem refersTo;
    public SectionReference sectionInfo;
    public String action;
    public Service reloginService;
    public boolean eof;
    public List<FeedItem> comments;

    public String getImage() {
        return this.image;
    }

    /** The referred item for a status update about another item, else this item. */
    public FeedItem getPrimaryItem() {
        return this.refersTo != null ? this.refersTo : this;
    }

    public boolean isFavoritable() {
        return this.canFavorite;
    }
}
