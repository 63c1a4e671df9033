package uk.co.norrotec.data;

/**
 * A value out of range or not one of the options.
 */
public class RangeException extends ValueException {

    public RangeException(String message) {
        super(message);
    }
}
