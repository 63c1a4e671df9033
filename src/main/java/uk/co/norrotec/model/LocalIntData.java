/*
 * Holds an int limited to an inclusive range and tells listeners when it changes. Values set
 * through setValue are checked against the range; the initial value given to the constructor is
 * not.
 */
package uk.co.norrotec.model;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.ListenableData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.ValueException;

/**
 * An int between min and max, both inclusive.
 */
public class LocalIntData extends ListenableData implements IntData {

    private final int min;
    private final int max;
    private int value;

    public LocalIntData(int min, int max) {
        this(min, max, min);
    }

    public LocalIntData(int min, int max, int initial) {
        this.min = min;
        this.max = max;
        // The initial value is not checked against min and max.
        this.value = initial;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) throws RangeException {
        // For example, with the range 1 to 65535, setValue rejects 0 and 65536.
        if (value < min || value > max)
            throw new RangeException("Value must be between " + min + " and "
                    + max);
        // Setting the same value again fires no event.
        if (value != this.value) {
            this.value = value;
            fireDataChanged();
        }
    }

    public void setValue(Object value) throws ValueException {
        // The argument must be an IntData; its value goes through the same range check.
        setValue(((IntData) value).getValue());
    }
}
