/*
 * Static helpers for coroutine dispatchers: one optionally wraps a dispatcher so it carries a
 * name, and the other rejects parallelism levels below one.
 */
package concurrency;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.NamedDispatcher;

public abstract class ConcurrencyUtils {
    public static final CoroutineDispatcher withName(CoroutineDispatcher dispatcher, String name) {
        // A null name returns the dispatcher unchanged, while any non-null name, even an empty
        // one, wraps it.
        if (name != null) {
            dispatcher = new NamedDispatcher(dispatcher, name);
        }

        return dispatcher;
    }

    public static final void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
