/*
 * A value holder that is also a flow and an emitter, offering compare-and-set.
 */
package app.flow;

public interface MutableStateHolder extends ValueFlow, Flow, Emitter {


	boolean compareAndSet(Object expect, Object update);

	Object getValue();

}
