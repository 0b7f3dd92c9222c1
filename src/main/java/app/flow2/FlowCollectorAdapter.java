/*
 * Emitter that forwards each value to a SuspendingSink through send. It passes the suspended
 * marker through so the caller suspends, and maps any other result to KotlinUnit, the same way
 * ChannelFlowCollect treats collect.
 */
package app.flow2;

import app.flow.Emitter;

import runtime.KotlinUnit;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import channels.SuspendingSink;

@SuppressWarnings("ALL")
public final class FlowCollectorAdapter implements Emitter {

    private final SuspendingSink delegate;

    public FlowCollectorAdapter(
        SuspendingSink delegate
    ) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(
        Object value, Continuation continuation
    ) {
        Object result = delegate.send(value, continuation);
        return (result == CoroutineSingletons.getSuspended())
            ? result
            : (Object) KotlinUnit.INSTANCE;
    }
}
