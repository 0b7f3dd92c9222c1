/*
 * Wraps a Mutex as a three-argument function. Its invoke ignores the first argument and hands
 * owner and result to Mutex.onSelectCancellationUnlock.
 */
package app.sync;

import kotlin.jvm.functions.Function3;

public final class LockFunction implements Function3 {
    public final Mutex mutex;

    public LockFunction(Mutex mutex) {
        this.mutex = mutex;
    }

    @Override
    public final Object invoke(Object select, Object owner, Object result) {
        return Mutex.onSelectCancellationUnlock(this.mutex, null, owner, result);
    }
}
