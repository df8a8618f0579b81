package flipboard.data;

import flipboard.io.Token;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item keys of requests in flight; CleanupCallback drops a request's keys when it ends.
 */
final class RequestTracker {
    final Set<Token> pending = ConcurrentHashMap.newKeySet();
}
