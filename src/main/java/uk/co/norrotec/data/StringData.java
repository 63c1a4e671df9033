/*
 * A string data value whose typed setter may refuse a value with RangeException.
 */
package uk.co.norrotec.data;

public interface StringData extends ValueData {

    String getValue();

    void setValue(String value) throws RangeException;
}
