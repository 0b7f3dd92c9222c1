/*
 * A collector type with no members of its own.
 */
package app.flow;

public interface Flow extends Collector {
}
