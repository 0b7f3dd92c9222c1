/*
 * A flow that always holds a current value.
 */
package app.flow;

public interface ValueFlow extends Flow {

	Object getValue();
}
