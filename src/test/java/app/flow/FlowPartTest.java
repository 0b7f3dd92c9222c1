/*
 * Checks the app.flow channel flow, its buffer and conflate operators, the state holder's
 * compareAndSet and the app.sync mutex through their Java-callable entry points. Flows are built
 * from SEND_ONE_TO_FIVE and read back through collect, which runs the collection inside
 * runBlocking on the test thread and returns the emitted values in order.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.sync.Lock;
import app.sync.Locks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import org.junit.Test;

/** The coroutine and flow part, through its own entry points, against kotlinx-coroutines 1.9.0. */
public class FlowPartTest {

    /** Sends 1..5 into the producer scope; each send fits the channel, so none suspends. */
    private static final Function2 SEND_ONE_TO_FIVE = (scope, cont) -> {
        for (int i = 1; i <= 5; i++) {
            ((ProducerScope) scope).send(i, (Continuation) cont);
        }
        // The block's result; the producer ends after the fifth send.
        return Unit.INSTANCE;
    };

    private static List<Object> collect(Collector flow) throws InterruptedException {
        List<Object> out = new ArrayList<>();
        // The emitter never suspends: it appends the value and returns Unit, so values arrive in
        // emit order.
        Emitter emitter = (value, cont) -> {
            out.add(value);
            return Unit.INSTANCE;
        };
        // runBlocking returns only after collect completes, so out holds every value by the time
        // it is returned.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> flow.collect(emitter, cont));
        return out;
    }

    @Test
    public void blockFlowIsBufferedConflatedAndCollected() throws InterruptedException {
        Collector flow = FlowKt.channelFlow(SEND_ONE_TO_FIVE);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), collect(flow));

        // buffer fuses into the BlockFlow itself (no extra channel) and keeps every value.
        Collector buffered = FlowKt.buffer(flow, 10, BufferOverflow.SUSPEND);
        assertTrue(buffered instanceof BlockFlow);
        // The fused flow must report capacity=10 in its toString, the sign that buffer changed its
        // settings instead of wrapping it.
        assertTrue(buffered.toString(), buffered.toString().contains("capacity=10"));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), collect(buffered));

        // conflate keeps only the newest value while the collector is behind; the last one always arrives.
        Collector conflated = FlowKt.conflate(flow);
        assertTrue(conflated instanceof BlockFlow);
        assertTrue(conflated.toString(), conflated.toString().contains("onBufferOverflow=DROP_OLDEST"));
        List<Object> values = collect(conflated);
        // With the collector behind the producer, conflation must have dropped at least one of the
        // five values, yet the test requires the final 5 to arrive last.
        assertTrue(values.toString(), values.size() < 5);
        assertEquals(5, values.get(values.size() - 1));

        // The state holder: compareAndSet succeeds only from the current value.
        MutableStateHolder state = StateFlowKt.createState(null);
        assertNull(state.getValue());
        assertTrue(state.compareAndSet(null, 7));
        assertEquals(7, state.getValue());
        // null no longer matches the current 7, so the swap fails and 7 stays.
        assertFalse(state.compareAndSet(null, 8));
        assertEquals(7, state.getValue());
    }

    @Test
    public void bufferRejectsBadCapacities() {
        Collector flow = FlowKt.channelFlow(SEND_ONE_TO_FIVE);

        IllegalArgumentException negative = assertThrows(IllegalArgumentException.class,
                () -> FlowKt.buffer(flow, -3, BufferOverflow.SUSPEND));
        // -3 is neither non-negative nor one of the special negative capacities, so buffer rejects
        // it with this message.
        assertEquals("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was -3", negative.getMessage());

        IllegalArgumentException conflated = assertThrows(IllegalArgumentException.class,
                () -> FlowKt.buffer(flow, -1, BufferOverflow.DROP_OLDEST));
        assertEquals("CONFLATED capacity cannot be used with non-default onBufferOverflow", conflated.getMessage());
    }

    @Test
    public void mutexLocksAndUnlocksForItsOwner() {
        Object owner = new Object();
        Lock lock = Locks.createMutex(false);
        assertFalse(lock.isLocked());
        assertTrue(lock.tryLock(owner));
        assertTrue(lock.isLocked());
        assertFalse(lock.tryLock(new Object()));
        // An unlock by a different owner throws and leaves the mutex held; only the owner's unlock
        // releases it.
        assertThrows(IllegalStateException.class, () -> lock.unlock(new Object()));
        lock.unlock(owner);
        assertFalse(lock.isLocked());

        // Created already locked with no owner, so tryLock fails and unlock(null) releases it.
        Lock locked = Locks.createMutex(true);
        assertTrue(locked.isLocked());
        assertFalse(locked.tryLock(owner));
        locked.unlock(null);
        assertFalse(locked.isLocked());
    }
}
