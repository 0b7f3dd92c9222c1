/*
 * Channel-flow operator whose collection step hands the emitter straight to the wrapped flow's
 * collect. Any result other than the suspended marker is turned into Unit. create rebuilds
 * the same operator around this.flow with a new context, capacity and overflow policy, so fusing
 * keeps the same upstream.
 */
package app.flow2;

import app.flow.Collector;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;

public final class ChannelFlowCollect extends ChannelFlowOperator implements Collector {
    /**
     * Bits 2, 4 and 8 of defaultsMask replace the context, capacity and overflow with
     * EmptyCoroutineContext, -3 and SUSPEND; e.g. mask 6 keeps only the caller's overflow policy.
     */
    public ChannelFlowCollect(Collector collector, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow, int defaultsMask, DefaultConstructorMarker marker) {
        this(collector, (defaultsMask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (defaultsMask & 4) != 0 ? -3 : capacity, (defaultsMask & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }

    public ChannelFlowCollect(Collector collector, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        super(collector, coroutineContext, capacity, bufferOverflow);
    }

    @Override
    protected ChannelFlow create(CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        return new ChannelFlowCollect((Collector)this.flow, coroutineContext, capacity, bufferOverflow);
    }

    @Override
    protected Object flowCollect(FlowCollector emitter, Continuation continuation) {
        Object collect = this.flow.collect(emitter, continuation);
        // Returning the suspended marker as is lets the caller suspend; a completed collect
        // reports Unit.
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
