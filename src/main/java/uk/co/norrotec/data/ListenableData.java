package uk.co.norrotec.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the data objects: holds the listener list. Subclasses fire only on a real change,
 * as records re-fire the changes of their fields.
 */
public abstract class ListenableData implements DataSource {

    private final List listeners = new ArrayList();

    public void addListener(DataListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends one event to each listener, iterating over a copy so that listeners may add or remove
     * listeners.
     */
    protected void fireDataChanged() {
        Object[] copy;
        synchronized (listeners) {
            if (listeners.isEmpty())
                return;
            copy = listeners.toArray();
        }
        DataEvent event = new DataEvent(this);
        for (int i = 0; i < copy.length; ++i)
            ((DataListener) copy[i]).dataChanged(event);
    }
}
