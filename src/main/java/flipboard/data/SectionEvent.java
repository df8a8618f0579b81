/*
 * Event kinds that FeedSection and its update callback send to observers.
 */
package flipboard.data;

public enum SectionEvent
{
    IN_PROGRESS, 
    NEW_TOC_ITEM, 
    RELOGIN, 
    END_UPDATE, 
    EXCEPTION;
}
