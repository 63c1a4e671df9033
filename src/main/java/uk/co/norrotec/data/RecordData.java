package uk.co.norrotec.data;

/**
 * A set of named fields.
 */
public interface RecordData extends ValueData {

    Object getField(String name);

    String[] getFieldNames();
}
