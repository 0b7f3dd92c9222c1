/*
 * Calls FlowKt.ensureActive on the emitter, then collects into it, reporting Unit unless collection
 * suspends.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

abstract class CollectKt {
   public static final Object emitCollect(Emitter receiver, Collector collector, Continuation continuation) {
      FlowKt.ensureActive(receiver);
      Object result = collector.collect(receiver, continuation);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}
