/*
 * Forwards every CoroutineContext operation unchanged to delegate, so the wrapper adds nothing but
 * the cause field. minusKey and plus return the delegate's result, so the context they produce no
 * longer carries this wrapper or its cause.
 */
package app.flow2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine context that delegates to another context and carries the throwable it was created with.
 */
public final class DownstreamExceptionContext implements CoroutineContext {

    private final CoroutineContext delegate;

    /**
     * Set once at construction and read directly; it never affects lookups.
     */
    public final Throwable cause;

    public DownstreamExceptionContext(Throwable cause, CoroutineContext delegate) {
        this.delegate = delegate;
        this.cause = cause;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }
}
