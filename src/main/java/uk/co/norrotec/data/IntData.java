/*
 * An int data value whose typed setter may refuse a value with RangeException.
 */
package uk.co.norrotec.data;

public interface IntData extends ValueData {

    int getValue();

    void setValue(int value) throws RangeException;
}
