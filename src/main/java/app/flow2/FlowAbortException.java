/*
 * Cancellation exception that carries an identity value, so AbortChecks.checkAbortValue can
 * rethrow any abort raised for some other value. A stack trace is captured only when
 * DebugKt.getDEBUG() returns true.
 */
package app.flow2;

import kotlinx.coroutines.DebugKt;

import java.util.concurrent.CancellationException;

@SuppressWarnings("ALL")
public final class FlowAbortException extends CancellationException {

    public final transient Object value;

    public FlowAbortException(
        Object value
    ) {
        super("Flow was aborted, no more elements needed");
        this.value = value;
    }

    @Override
    public Throwable fillInStackTrace() {
        if (DebugKt.getDEBUG()) return super.fillInStackTrace();
        // Otherwise the exception gets an empty trace and the capture is skipped.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
