package uk.co.norrotec.data;

import java.util.EventObject;

/**
 * Tells a DataListener that a data object has changed. The source is the changed data.
 */
public class DataEvent extends EventObject {

    public DataEvent(Object source) {
        super(source);
    }
}
