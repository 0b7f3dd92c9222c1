/*
 * Decides whether applying buffer settings to a flow needs a channel. Capacity 0 or -3 with
 * SUSPEND overflow leaves the flow unchanged, and any other combination wraps it in a
 * ChannelFlowCollect. NO_VALUE is a shared sentinel symbol.
 */
package app.flow;

import app.flow2.ChannelFlowCollect;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.internal.Symbol;

public abstract class FusionKt {
	public static final Symbol NO_VALUE = new Symbol("NO_VALUE");

	public static final Collector fuse(
			Flow receiver, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
		return (capacity != 0 && capacity != -3)
				|| onBufferOverflow != BufferOverflow.SUSPEND
				? new ChannelFlowCollect(receiver, context, capacity, onBufferOverflow)
				: receiver;
	}
}
