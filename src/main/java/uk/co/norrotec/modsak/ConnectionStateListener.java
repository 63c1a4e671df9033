package uk.co.norrotec.modsak;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.util.State;

final class ConnectionStateListener implements DataListener {
    private final Modsak modsak;

    ConnectionStateListener(Modsak modsak) {
        this.modsak = modsak;
    }

    @Override
    public final void dataChanged(DataEvent event) {
        // The event itself is ignored; tracing follows the current running-data flag, with true
        // meaning ON.
        boolean isSettings =
            Modsak.getRunningData(modsak).getValue();
        Modsak.getTraceBuffer(modsak).setState((isSettings)
                ? State.ON
                : State.OFF);
    }
}
