package app.sync;

import functions.Function3;

public final class LockFunction implements Function3 {
    public final Mutex mutex;

    public LockFunction(Mutex mutex) {
        this.mutex = mutex;
    }

    @Override
    public final Object invoke(Object instance, Object argument, Object result) {
        Mutex mutex = this.mutex;
        android.support.v4.media.a_2.a(instance);
        return Mutex.select(mutex, null, argument, result);
    }
}
