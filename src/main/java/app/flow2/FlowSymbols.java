/*
 * Holds three shared Symbol constants labeled NULL, UNINITIALIZED and DONE, created once per class
 * load.
 */
package app.flow2;

import kotlinx.coroutines.internal.Symbol;

public abstract class FlowSymbols {

    public static final Symbol NULL_SYMBOL = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_SYMBOL = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_SYMBOL = new Symbol("DONE");

}
