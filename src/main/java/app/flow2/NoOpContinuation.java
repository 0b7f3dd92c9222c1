/*
 * Singleton no-op continuation: its context is always EmptyCoroutineContext and resumeWith
 * discards whatever result it is given, so resuming it has no effect. The private constructor
 * keeps INSTANCE the only instance.
 */
package app.flow2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class NoOpContinuation implements Continuation {

    public static final NoOpContinuation INSTANCE = new NoOpContinuation();

    private static final CoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    private NoOpContinuation() {}

    @Override
    public CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }

    @Override
    public void resumeWith(Object result) {
        // Ignore
    }
}
