package uk.co.norrotec.data;

import java.util.EventListener;

/**
 * Called after any change of the data it listens to. The event may be null when the listener is
 * called directly.
 */
public interface DataListener extends EventListener {

    void dataChanged(DataEvent event);
}
