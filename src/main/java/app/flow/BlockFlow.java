/*
 * Wraps a suspending block as a channel-backed flow. The block runs with the producer scope that
 * the ChannelFlow base supplies. Context, capacity and overflow live in the base class, and create
 * rebuilds a copy around the same block when those settings change, so fused buffer or context
 * changes keep the original producer.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

class BlockFlow extends ChannelFlow implements Collector {
   private final Function2 block;

   // Bits in mask select the default for context (2), capacity (4) and overflow (8).
   public BlockFlow(Function2 block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, DefaultConstructorMarker marker) {
      // For example, mask 14 sets all three bits, giving the empty context, capacity -2 and
      // SUSPEND whatever the other arguments hold.
      this(block, (mask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 4) != 0 ? -2 : capacity, (mask & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
   }

   public BlockFlow(Function2 block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
      super(context, capacity, onBufferOverflow);
      this.block = block;
   }

   @Override
   protected Object collectTo(ProducerScope producerScope, Continuation continuation) {
      Object result = this.block.invoke(producerScope, continuation);
      // A suspended marker is passed back unchanged so the caller suspends; any other finished
      // result is reported as Unit.
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
      return Unit.INSTANCE;
   }

   @Override
   protected ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
      return new BlockFlow(this.block, context, capacity, onBufferOverflow);
   }

   public String toString() {
      return "block[" + this.block + "] -> " + super.toString();
   }
}
