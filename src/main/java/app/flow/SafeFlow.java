/*
 * Runs the stored block directly on the emitter, with no channel between producer and consumer; a
 * suspended marker passes through and any other result becomes Unit.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.AbstractFlow;
import kotlinx.coroutines.flow.FlowCollector;

final class SafeFlow extends AbstractFlow implements Collector {
   private final Function2 block;

   public SafeFlow(Function2 block) {
      this.block = block;
   }

   @Override
   public Object collectSafely(FlowCollector emitter, Continuation continuation) {
      Object result = this.block.invoke(emitter, continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
      return Unit.INSTANCE;
   }
}
