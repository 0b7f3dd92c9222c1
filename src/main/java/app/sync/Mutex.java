package app.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.sync.MutexImpl;

public class Mutex extends MutexImpl implements Lock {
    public Mutex(boolean locked) {
        super(locked);
    }

    // Lock's raw lock does not override MutexImpl's generic one by itself.
    @Override
    public Object lock(Object owner, Continuation continuation) {
        return super.lock(owner, continuation);
    }

    // The select-cancellation handler: when the select is cancelled, the owner's lock is released.
    public static Function3 onSelectCancellationUnlock(Mutex mutex, Object select, Object owner, Object result) {
        return (cause, value, context) -> {
            mutex.unlock(owner);
            return Unit.INSTANCE;
        };
    }
}
