/*
 * Parses a loaded popularSearches.json into the manager's popularSearches. A parse error is logged
 * and rethrown, leaving the previous value, and a load failure is only logged.
 */
package flipboard.data;

import java.io.IOException;

final class PopularSearchesLoadCallback implements ResourceListener {
	final DatabaseWriter manager;
	
	PopularSearchesLoadCallback(DatabaseWriter manager) {
		this.manager = manager;
	}
		
	@Override
	public final void onLoaded(String fileName, byte[] data) throws IOException {
		try {
			manager.popularSearches = new flipboard.json.JsonParser(data).parsePopularSearches();
		} catch (IOException e) {
			DatabaseWriter.log.warning("failed to parse popularSearches.json: %-E", e);
			throw e;
		}
	}

	@Override
	public final void onFailure(String errorMessage) {
		DatabaseWriter.log.warning("fail loading popularSearches: %s", errorMessage);
	}
}
