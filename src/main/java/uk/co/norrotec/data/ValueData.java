package uk.co.norrotec.data;

/**
 * Root of the data interfaces.
 */
public interface ValueData extends DataSource {

    /**
     * Copies the value of another data object of the same shape into this one, so that the
     * listeners of this one stay attached.
     */
    void setValue(Object value) throws ValueException;
}
