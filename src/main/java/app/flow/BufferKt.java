/*
 * Validates buffer settings and wraps a collector in a buffered form. A FusibleFlow is asked to
 * fuse the new capacity and overflow into itself, and any other collector is wrapped in a
 * ChannelFlowCollect. bufferedDefault and conflated are thin front ends that fill in defaults
 * before reaching buffered.
 */
package app.flow;

import app.flow2.ChannelFlowCollect;
import app.flow2.FusibleFlow.FusibleFlowDefaults;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.internal.FusibleFlow;

abstract class BufferKt {
   public static final Collector buffered(Collector receiver, int capacity, BufferOverflow onBufferOverflow) {
      int bufferCapacity;
      BufferOverflow overflow;
      StringBuilder message;
      // Allowed capacities are zero or more, -2 and -1; anything else, such as -3, goes to the
      // else branch and throws.
      if (capacity >= 0 || capacity == -2 || capacity == -1) {
         if (capacity != -1 || onBufferOverflow == BufferOverflow.SUSPEND) {
            // Capacity -1 with SUSPEND becomes a zero-size buffer that drops the oldest element.
            // For example, conflated passes -1 and mask 2, so the overflow is SUSPEND and this
            // branch yields capacity 0 with DROP_OLDEST.
            if (capacity == -1) {
               bufferCapacity = 0;
               overflow = BufferOverflow.DROP_OLDEST;
            } else {
               bufferCapacity = capacity;
               overflow = onBufferOverflow;
            }

            return receiver instanceof FusibleFlow ? FusibleFlowDefaults.fuseWithDefaults((FusibleFlow)receiver, null, bufferCapacity, overflow, 1, null) : new ChannelFlowCollect(receiver, null, bufferCapacity, overflow, 2, null);
         }

         message = new StringBuilder();
         throw new IllegalArgumentException(message.append("CONFLATED capacity cannot be used with non-default onBufferOverflow").toString().toString());
      } else {
         message = new StringBuilder();
         throw new IllegalArgumentException(message.append("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was ").append(capacity).toString().toString());
      }
   }

	public static Collector bufferedDefault(Collector receiver, int capacity, BufferOverflow onBufferOverflow, int mask, Object unused) {
		if ((mask & 1) != 0) {
			capacity = -2;
		}

		if ((mask & 2) != 0) {
			onBufferOverflow = BufferOverflow.SUSPEND;
		}

		return FlowKt.buffer(receiver, capacity, onBufferOverflow);
	}

   public static final Collector conflated(Collector receiver) {
      return FlowKt.bufferDefault(receiver, -1, (BufferOverflow)null, 2, (Object)null);
   }
}
