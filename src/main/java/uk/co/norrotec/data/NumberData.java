package uk.co.norrotec.data;

/**
 * An integer value of a given type, shown as text in a given radix.
 */
public interface NumberData extends ValueData {

    long getLong();

    void setLong(long value) throws RangeException;

    double getDouble();

    void setDouble(double value) throws RangeException;

    /**
     * Sets the value from its text; ValueException for a bad number, RangeException out of range.
     */
    void setValue(String text) throws ValueException;
}
