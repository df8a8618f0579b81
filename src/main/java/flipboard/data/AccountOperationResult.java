package flipboard.data;

/**
 * In AccountCreateCallback, FAILED_WITH_MESSAGE marks failures with code 0 or no network.
 */
public enum AccountOperationResult {
	SUCCEEDED,
	FAILED,
	FAILED_WITH_MESSAGE,
	/** sign-in: the account belongs to another user; retry with the switch flag */
	SWITCHAROO,
}
