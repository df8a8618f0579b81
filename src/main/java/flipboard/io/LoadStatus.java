package flipboard.io;

/**
 * the states a download passes through
 */
public enum LoadStatus {
	Loading,
	Ready,
	Failed
}
