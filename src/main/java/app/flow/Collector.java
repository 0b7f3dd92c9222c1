/*
 * Collects a flow into an emitter as a suspending call.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Collector {

	Object collect(Emitter emitter, Continuation below);
}
