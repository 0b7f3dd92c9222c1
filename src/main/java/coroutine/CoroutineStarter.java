package coroutine;

import C0.o_2;
import C0.p_2;
import C0.v_2;

import G0.d_2;

import H0.b_2;

import concurrency.Resumer;

public abstract class CoroutineStarter {
    private static final void resumeWithException(d_2 continuation, Throwable exception) {
        continuation.resumeWith(o_2.a(p_2.a(exception)));
        throw rethrow(exception);
    }

    public static final void startCoroutine(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = b_2.c(continuation);
            v_2 unit = v_2.a;
            Object result = o_2.a(unit);
            Resumer.resume(intercepted, result);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineWithReceiver(P0.p_2 block, Object receiver, d_2 completion) {
        try {
            d_2 coroutine = b_2.a(block, receiver, completion);
            d_2 intercepted = b_2.c(coroutine);
            v_2 unit = v_2.a;
            Object result = o_2.a(unit);
            Resumer.resume(intercepted, result);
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
