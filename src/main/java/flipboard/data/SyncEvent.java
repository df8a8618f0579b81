/*
 * Status and change events the store reports to its observers for syncs and account changes.
 */
package flipboard.data;

public enum SyncEvent
{
	SECTIONS_CHANGED, SYNC_STARTED, SYNC_FAILED, SYNC_SUCCEEDED, ACCOUNT_ADDED, ACCOUNT_REMOVED
}
