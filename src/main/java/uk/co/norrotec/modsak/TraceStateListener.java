package uk.co.norrotec.modsak;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.util.State;

final class TraceStateListener implements DataListener {
    private final Modsak modsak;

    TraceStateListener(Modsak modsak) {
        this.modsak = modsak;
    }

    @Override
    public final void dataChanged(DataEvent event) {
        // The event itself is ignored; tracing follows the current trace flag, with true
        // meaning ON.
        boolean tracing =
            Modsak.getTraceData(modsak).getValue();
        Modsak.getTraceBuffer(modsak).setState((tracing)
                ? State.ON
                : State.OFF);
    }
}
