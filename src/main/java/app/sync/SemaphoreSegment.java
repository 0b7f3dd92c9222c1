/*
 * Implements a fixed-size segment of slots for a segment-based semaphore queue. Both its slot
 * array and getNumberOfSlots are sized from SemaphoreConstants.getSegmentSize(). Cancelling a
 * waiter replaces its slot with the cancelled marker and then reports the slot as cleaned to the
 * Segment base class.
 */
package app.sync;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreConstants.getSegmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreConstants.getSegmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        getSlots().set(index, SemaphoreConstants.getCancelledSymbol());
        onSlotCleaned();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }
}
