/*
 * Declares an owner-aware lock with a non-blocking try, a state query, a release and a suspending
 * acquire that takes a Continuation. LockDefaults fills in an omitted owner: when bit 0 of mask is
 * set, the owner becomes null. A non-null extra argument throws UnsupportedOperationException.
 */
package app.sync;

import kotlin.coroutines.Continuation;

public interface Lock {
    boolean tryLock(Object owner);

    boolean isLocked();

    void unlock(Object owner);

    Object lock(Object owner, Continuation continuation);

    abstract class LockDefaults {
        public static boolean tryLockWithDefaults(Lock lock, Object owner, int mask, Object extra) {
            if (extra != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
            }
            return lock.tryLock((mask & 1) != 0 ? null : owner);
        }

        public static void unlockWithDefaults(Lock lock, Object owner, int mask, Object extra) {
            if (extra != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            }
            lock.unlock((mask & 1) != 0 ? null : owner);
        }
    }
}
