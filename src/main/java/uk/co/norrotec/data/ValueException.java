package uk.co.norrotec.data;

/**
 * A value that cannot be accepted.
 */
public class ValueException extends Exception {

    public ValueException(String message) {
        super(message);
    }
}
