/*
 * The state holder behind StateFlowKt.createState, kept in kotlinx's MutableStateFlow. The
 * NULL_SYMBOL that createState stores for a null initial value is turned back into null.
 */
package app.flow;

import app.flow2.FlowSymbols;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

final class StateValue implements MutableStateHolder {
   private final MutableStateFlow state;

   public StateValue(Object initial) {
      this.state = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(initial == FlowSymbols.NULL_SYMBOL ? null : initial);
   }

   @Override
   public boolean compareAndSet(Object expect, Object update) {
      return this.state.compareAndSet(expect, update);
   }

   @Override
   public Object getValue() {
      return this.state.getValue();
   }

   @Override
   public Object emit(Object value, Continuation continuation) {
      return this.state.emit(value, continuation);
   }

   @Override
   public Object collect(FlowCollector collector, Continuation continuation) {
      return this.state.collect(collector, continuation);
   }
}
