/*
 * Holds one string, which may be null, and notifies listeners only when a new value differs from
 * the old one. Both setValue overloads end in the final store method, which subclasses call after
 * their own checks.
 */
package uk.co.norrotec.model;

import uk.co.norrotec.data.ListenableData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.data.ValueException;

/**
 * Free text. Subclasses may restrict it, hence the throws clause.
 */
public class LocalStringData extends ListenableData implements StringData {

    private String value;

    public LocalStringData(String initial) {
        this.value = initial;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) throws RangeException {
        store(value);
    }

    public void setValue(Object value) throws ValueException {
        // Takes the value from another StringData, and any other type throws ClassCastException.
        // It goes through the String overload so that subclass checks still apply.
        setValue(((StringData) value).getValue());
    }

    /**
     * Stores the value and fires if it changed.
     */
    protected final void store(String value) {
        if (value == null ? this.value != null : !value.equals(this.value)) {
            this.value = value;
            fireDataChanged();
        }
    }
}
