/*
 * Rethrows the abort unless its value is the very same reference as value, compared with !=.
 */
package app.flow2;

@SuppressWarnings("ALL")
public abstract class AbortChecks {

    public static final void checkAbortValue(FlowAbortException e, Object value) {
        //noinspection ObjectEquality
        boolean checkValues = e.value != value;
        if (checkValues) throw e;
    }

}
