/*
 * Creates state holders and decides how buffer settings apply to a value flow. createState stores
 * a null initial value as FlowSymbols.NULL_SYMBOL. NONE and PENDING are shared sentinel symbols
 * exposed through getters.
 */
package app.flow;

import app.flow2.FlowSymbols;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.internal.Symbol;

public abstract class StateFlowKt {
   private static final Symbol NONE = new Symbol("NONE");
   private static final Symbol PENDING = new Symbol("PENDING");

   public static final MutableStateHolder createState(Object initial) {
      return new StateValue(initial != null ? initial : FlowSymbols.NULL_SYMBOL);
   }

   public static final Symbol getNone() {
      return NONE;
   }

   public static final Symbol getPending() {
      return PENDING;
   }

   public static final Collector fuseState(ValueFlow receiver, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
      if (DebugKt.getASSERTIONS_ENABLED() && capacity == -1) {
         throw new AssertionError();
      }
      // Capacity 0, 1 or -2 with DROP_OLDEST returns the flow itself. For example, capacity 1 with
      // DROP_OLDEST skips fusion, while capacity 1 with SUSPEND goes on to FusionKt.fuse.
      if ((capacity >= 0 && capacity < 2 || capacity == -2) && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
         return receiver;
      }
      return FusionKt.fuse(receiver, context, capacity, onBufferOverflow);
   }

}
