// Stand-in for Cling's ActionArgumentValue: one named input or output value of an action.
package org.teleal.cling.model.action;

public class ActionArgumentValue {
    private final Object value;

    public ActionArgumentValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
