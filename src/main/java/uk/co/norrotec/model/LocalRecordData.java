package uk.co.norrotec.model;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.ListenableData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueData;
import uk.co.norrotec.data.ValueException;

/**
 * A record of named fields, given as parallel arrays of names and types. The record listens to
 * its fields and re-fires their changes.
 */
public class LocalRecordData extends ListenableData
        implements RecordData, DataListener {

    private final String[] names;
    private final Class[] types;
    private final Object[] fields;

    public LocalRecordData(String[] names, Class[] types) {
        this.names = names;
        this.types = types;
        this.fields = new Object[names.length];
    }

    public String[] getFieldNames() {
        return names;
    }

    /**
     * Returns the field, or null if it was never set or there is no such field.
     */
    public Object getField(String name) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name))
                return fields[i];
        }
        return null;
    }

    public void setField(String name, Object value) {
        int i = indexOf(name);
        if (!types[i].isInstance(value))
            throw new IllegalArgumentException("Field " + name + " must be a "
                    + types[i].getName());
        Object old = fields[i];
        if (old == value)
            return;
        if (old instanceof ListenableData)
            ((ListenableData) old).removeListener(this);
        fields[i] = value;
        if (value instanceof ListenableData)
            ((ListenableData) value).addListener(this);
        fireDataChanged();
    }

    /**
     * Copies another record of the same shape field by field.
     */
    public void setValue(Object value) throws ValueException {
        RecordData other = (RecordData) value;
        for (int i = 0; i < names.length; ++i) {
            Object from = other.getField(names[i]);
            if (fields[i] instanceof ValueData && from != null)
                ((ValueData) fields[i]).setValue(from);
        }
    }

    public void dataChanged(DataEvent event) {
        fireDataChanged();
    }

    private int indexOf(String name) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name))
                return i;
        }
        throw new IllegalArgumentException("No field " + name);
    }
}
