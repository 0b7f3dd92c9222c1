/*
 * Public entry points for the flow operators. Each static method forwards to one package-level
 * helper without changing its arguments, so callers depend on this class while the logic sits in
 * BufferKt, BlockFlowFactoryKt, CollectKt and the others.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ReceiveChannel;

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

	public static final Collector flowOn(Collector receiver, Function3 block) {
		return ChannelFlowProducer.flowOn(receiver, block);
	}

	public static final Object pipeTo(Collector receiver, Emitter emitter, Continuation below) {
		return ChannelFlowProducer.pipeTo(receiver, emitter, below);
	}

	/**
	 * Builds a channel-backed BlockFlow with default context, capacity and overflow; asFlow
	 * instead wraps the block directly in a LambdaCollector with no channel.
	 */
	public static final Collector fromBlock(Function2 block) {
		return BlockFlowFactoryKt.blockFlow(block);
	}

	public static final Collector conflate(Collector receiver) {
		return BufferKt.conflated(receiver);
	}

	public static final Collector transformWith(Collector receiver, Function2 block) {
		return FlowOperatorKt.transform(receiver, block);
	}

	public static final Object emitValue(Emitter emitter, ReceiveChannel result, Continuation below) {
		return ChannelFlowContext.send(emitter, result, below);
	}

	/**
	 * The emitter goes through FlowCollectKt.close before the collector writes into it, as
	 * CollectKt.emitCollect does.
	 */
	public static final Object emitAllFrom(Emitter emitter, Collector collector, Continuation below) {
		return CollectKt.emitCollect(emitter, collector, below);
	}

	public static final void close(Emitter emitter) {
		FlowCollectKt.close(emitter);
	}

	public static final Object collectNow(Collector collector, Continuation below) {
		return FlowCollectorKt.collectNow(collector, below);
	}

	public static final Object collectAll(Collector collector, Continuation below) {
		return FlowCollectorKt.collectAll(collector, below);
	}

	public static final Collector asFlow(Function2 block) {
		return BlockFlowFactoryKt.lambdaFlow(block);
	}

	public static final Collector dropFirst(Collector receiver, Function3 block) {
		return FlowCollectKt.dropFirst(receiver, block);
	}

	public static final Collector onEachSafe(Collector receiver, Function2 action) {
		return FlowCollectKt.onEachSafe(receiver, action);
	}

	public static final Collector mapLatest(Collector receiver, Function2 block) {
		return FlowOperatorKt.mapLatest(receiver, block);
	}
}
