package app.sync;

import concurrency.Segment;
import concurrency.Symbol;
import coroutine.CoroutineContext;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreConstants.getSegmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int numberOfSlots() {
        return SemaphoreConstants.getSegmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        Symbol symbol = SemaphoreConstants.getTakenSymbol();
        getSlots().set(index, symbol);
        remove();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }
}
