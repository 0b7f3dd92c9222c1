/*
 * Declares fuse, plus a static helper that fills in defaulted arguments before calling it on the
 * given flow.
 */
package app.flow2;

import app.flow.Collector;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * Flow that can be recreated with another context, buffer capacity and buffer overflow policy.
 */
@SuppressWarnings("ALL")
public interface FusibleFlow extends Collector {
    /**
     * Returns a flow that uses the given context, capacity and buffer overflow policy.
     */
    public abstract Collector fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class FusibleFlowDefaults {
        // Substitutes the default value for every argument whose bit is set in the mask.
        public static Collector fuseWithDefaults(final kotlinx.coroutines.flow.internal.FusibleFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object marker) {
            // A non-null marker always throws, so the helper only serves plain calls.
            if (marker != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");

            // Bits 1, 2 and 4 select EmptyCoroutineContext, capacity -3 and SUSPEND; e.g. mask 3
            // passes only the caller's overflow policy. These bits differ from
            // ChannelFlowCollect's 2, 4 and 8.
            return (Collector)flow.fuse((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? -3 : capacity, (mask & 4) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
        }
    }
}
