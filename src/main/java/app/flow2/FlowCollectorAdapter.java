/*
 * Emitter that forwards each value to a SendChannel through send. It passes the suspended
 * marker through so the caller suspends, and maps any other result to Unit, the same way
 * ChannelFlowCollect treats collect.
 */
package app.flow2;

import app.flow.Emitter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;

@SuppressWarnings("ALL")
public final class FlowCollectorAdapter implements Emitter {

    private final SendChannel delegate;

    public FlowCollectorAdapter(
        SendChannel delegate
    ) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(
        Object value, Continuation continuation
    ) {
        Object result = delegate.send(value, continuation);
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED())
            ? result
            : Unit.INSTANCE;
    }
}
