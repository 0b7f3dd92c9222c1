/*
 * Holds one shared int, -1 until setValue is called, in a lazily created single instance; both the
 * instance field and value are public and can be written directly.
 */
package app.util;

public class ValueHolder {
    public static ValueHolder instance;
    public int value = -1;

    private ValueHolder() {
    }

    public static ValueHolder getInstance() {
        if (instance == null) {
            instance = new ValueHolder();
        }
        return instance;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
