/*
 * Creates Mutex instances and holds shared marker symbols. The three-argument createMutex treats
 * bit 0 of mask as an omitted locked argument, so mask 1 always yields an unlocked Mutex.
 */
package app.sync;

import kotlinx.coroutines.internal.Symbol;

public abstract class Locks {
    private static final Symbol noOwner = new Symbol("NO_OWNER");
    private static final Symbol alreadyLockedByOwner = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Lock createMutex(boolean locked) {
        return new Mutex(locked);
    }

    public static Lock createMutex(boolean locked, int mask, Object ignored) {
        return createMutex((mask & 1) != 0 ? false : locked);
    }

    public static final Symbol getNoOwner() {
        return noOwner;
    }
}
