package uk.co.norrotec.modbusgui;

/**
 * Told by the Controller each time it starts or stops.
 */
public interface PollingListener {
    void pollingChanged(boolean isPolling);
}
