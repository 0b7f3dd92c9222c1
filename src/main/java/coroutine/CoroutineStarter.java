/*
 * Starts coroutines through the dispatcher-aware, cancellable resume path. Any exception thrown
 * while starting is reported to the completion continuation and then rethrown unchanged. One
 * overload resumes an existing continuation, and the other first builds a coroutine from a
 * two-argument block and its receiver.
 */
package coroutine;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    /**
     * Completion is resumed with a failure result first, so whatever waits on it sees the error,
     * and then the same Throwable propagates to the caller. The generic cast in rethrow lets
     * checked exceptions escape without a throws clause.
     */
    private static final void resumeWithException(Continuation continuation, Throwable exception) {
        continuation.resumeWith(ResultKt.createFailure(exception));
        throw rethrow(exception);
    }

    public static final void startCoroutineCancellable(Continuation continuation, Continuation completion) {
        try {
            // Interception makes the start run on the dispatcher of the continuation's context,
            // with Unit as the start value. Errors go to completion, not to continuation.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion) {
        try {
            // The block is bound to the receiver with completion as its final continuation, and
            // the steps after that match the other overload.
            Continuation coroutine = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
