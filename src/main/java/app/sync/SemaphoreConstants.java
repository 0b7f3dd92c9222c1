/*
 * Keeps the semaphore's segment size and CANCELLED marker as constants fixed once, at class load.
 */
package app.sync;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.SystemPropsKt;

abstract class SemaphoreConstants {
    /**
     * Read from the system property, 16 when unset; systemProp is given 1 to Integer.MAX_VALUE as
     * the allowed range.
     */
    private static final int SEGMENT_SIZE = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 1, Integer.MAX_VALUE);
    private static final Symbol CANCELLED = new Symbol("CANCELLED");

    public static final int getSegmentSize() {
        return SEGMENT_SIZE;
    }

    public static final Symbol getCancelledSymbol() {
        return CANCELLED;
    }
}
