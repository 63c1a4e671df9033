/*
 * Holds one boolean and notifies the listeners inherited from ListenableData only when a set
 * changes it; the Object setter takes the value from another BooleanData.
 */
package uk.co.norrotec.values;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.ListenableData;

/**
 * A boolean value, e.g. the trace flag.
 */
public class BooleanConstraint extends ListenableData implements BooleanData {

    private boolean value;

    public BooleanConstraint(boolean initial) {
        this.value = initial;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        // Setting the current value again returns without firing, so repeated sets raise no change
        // events.
        if (value != this.value) {
            this.value = value;
            fireDataChanged();
        }
    }

    public void setValue(Object value) {
        setValue(((BooleanData) value).getValue());
    }
}
