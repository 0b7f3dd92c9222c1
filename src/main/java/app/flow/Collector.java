/*
 * Collects a flow into an emitter as a suspending call.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public interface Collector extends kotlinx.coroutines.flow.Flow {

	Object collect(FlowCollector emitter, Continuation below);
}
