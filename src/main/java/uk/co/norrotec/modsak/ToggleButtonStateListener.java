package uk.co.norrotec.modsak;

import javax.swing.JToggleButton;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;

final class ToggleButtonStateListener implements DataListener {
    ToggleButtonStateListener(final ModsakFrame frame,
                                  JToggleButton button) {
        this.frame = frame;
        this.button = button;
    } // end constructor

    /**
     * Called when the trace flag changes
     */

    public final void dataChanged(DataEvent event) {
        // Keeps the toolbar toggle in step with the trace flag, including changes made from
        // elsewhere.
        button.setSelected(Modsak.getTraceData(ModsakFrame.getModsak(frame)).getValue());
    } // end dataChanged()

    private final ModsakFrame frame;
    private final JToggleButton button;
} // end class ToggleButtonStateListener
