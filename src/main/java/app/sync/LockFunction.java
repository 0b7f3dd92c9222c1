package app.sync;

import kotlin.jvm.functions.Function3;

public final class LockFunction implements Function3 {
    public final Mutex mutex;

    public LockFunction(Mutex mutex) {
        this.mutex = mutex;
    }

    @Override
    public final Object invoke(Object instance, Object argument, Object result) {
        Mutex mutex = this.mutex;
        return Mutex.select(mutex, null, argument, result);
    }
}
