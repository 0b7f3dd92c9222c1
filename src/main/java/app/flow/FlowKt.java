/*
 * Public entry points for the flow operators. Each static method forwards to one package-level
 * helper without changing its arguments, so callers depend on this class while the logic sits in
 * BufferKt, BlockFlowFactoryKt, CollectKt and kotlinx's FlowKt.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;

public abstract class FlowKt {
	public static final Collector buffer(Collector receiver, int capacity, BufferOverflow onBufferOverflow) {
		return BufferKt.buffered(receiver, capacity, onBufferOverflow);
	}

	/**
	 * The mask and trailing object pass through to BufferKt.bufferedDefault, where mask bit 1
	 * defaults the capacity and bit 2 defaults the overflow.
	 */
	public static Collector bufferDefault(Collector receiver, int capacity, BufferOverflow onBufferOverflow, int mask, Object object) {
		return BufferKt.bufferedDefault(receiver, capacity, onBufferOverflow, mask, object);
	}

	public static final Flow catchExceptions(Collector receiver, Function3 block) {
		// kotlinx's FlowKt.catch: "catch" is a Java keyword, so it is reached by reflection.
		try {
			return (Flow)kotlinx.coroutines.flow.FlowKt.class.getMethod("catch", Flow.class, Function3.class).invoke(null, receiver, block);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Object catchImpl(Collector receiver, Emitter emitter, Continuation below) {
		return kotlinx.coroutines.flow.FlowKt.catchImpl(receiver, emitter, below);
	}

	/**
	 * Builds a channel-backed BlockFlow with default context, capacity and overflow; flow
	 * instead wraps the block directly in a SafeFlow with no channel.
	 */
	public static final Collector channelFlow(Function2 block) {
		return BlockFlowFactoryKt.blockFlow(block);
	}

	public static final Collector conflate(Collector receiver) {
		return BufferKt.conflated(receiver);
	}

	public static final Flow flatMapConcat(Collector receiver, Function2 block) {
		return kotlinx.coroutines.flow.FlowKt.flatMapConcat(receiver, block);
	}

	public static final Object emitAll(Emitter emitter, ReceiveChannel channel, Continuation below) {
		return kotlinx.coroutines.flow.FlowKt.emitAll(emitter, channel, below);
	}

	/**
	 * The emitter goes through FlowKt.ensureActive before the collector writes into it, as
	 * CollectKt.emitCollect does.
	 */
	public static final Object emitAll(Emitter emitter, Collector collector, Continuation below) {
		return CollectKt.emitCollect(emitter, collector, below);
	}

	public static final void ensureActive(Emitter emitter) {
		kotlinx.coroutines.flow.FlowKt.ensureActive(emitter);
	}

	public static final Object first(Collector collector, Continuation below) {
		return kotlinx.coroutines.flow.FlowKt.first(collector, below);
	}

	public static final Object last(Collector collector, Continuation below) {
		return kotlinx.coroutines.flow.FlowKt.last(collector, below);
	}

	public static final Collector flow(Function2 block) {
		return BlockFlowFactoryKt.lambdaFlow(block);
	}

	public static final Flow transform(Collector receiver, Function3 block) {
		return kotlinx.coroutines.flow.FlowKt.transform(receiver, block);
	}

	public static final Flow onStart(Collector receiver, Function2 action) {
		return kotlinx.coroutines.flow.FlowKt.onStart(receiver, action);
	}

	public static final Flow mapLatest(Collector receiver, Function2 block) {
		return kotlinx.coroutines.flow.FlowKt.mapLatest(receiver, block);
	}
}
