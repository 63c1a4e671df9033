package uk.co.norrotec.modsak;

import javax.swing.JCheckBoxMenuItem;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;

final class CheckBoxStateListener implements DataListener {
    CheckBoxStateListener(final ModsakFrame frame,
                              JCheckBoxMenuItem checkBox) {
        this.frame = frame;
        this.checkBox = checkBox;
    } // end constructor

    /**
     * Called when the trace flag changes
     */

    public final void dataChanged(DataEvent event) {
        // Keeps the menu check box in step with the trace flag, including changes made from
        // elsewhere.
        checkBox.setSelected(Modsak.getTraceData(ModsakFrame.getModsak(frame)).getValue());
    } // end dataChanged()

    private final ModsakFrame frame;
    private final JCheckBoxMenuItem checkBox;
} // end class CheckBoxStateListener
