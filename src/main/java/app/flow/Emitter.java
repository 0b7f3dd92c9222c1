/*
 * Receives one value at a time from a flow, possibly suspending.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Emitter {

	Object emit(Object x, Continuation continuation);
}
