/*
 * A boolean data value with a typed getter and setter.
 */
package uk.co.norrotec.data;

public interface BooleanData extends ValueData {

    boolean getValue();

    void setValue(boolean value);
}
