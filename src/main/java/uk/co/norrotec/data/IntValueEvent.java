/*
 * An event that carries one int value with its source, both fixed when it is built.
 */
package uk.co.norrotec.data;

public class IntValueEvent extends SimpleEvent {

    private final int value;

    public IntValueEvent(Object source, int value) {
        super(source);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
