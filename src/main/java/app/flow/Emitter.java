/*
 * Receives one value at a time from a flow, possibly suspending.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public interface Emitter extends FlowCollector {

	Object emit(Object x, Continuation continuation);
}
