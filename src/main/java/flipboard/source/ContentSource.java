package flipboard.source;

/**
 * what a TOC tile shows; tiles compare sources by reference to know when to build a new face
 */
public interface ContentSource {
}
