/*
 * Shuts Modsak down with status 0 when the frame window is closed.
 */
package uk.co.norrotec.modsak;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitWindowListener extends WindowAdapter {
    ExitWindowListener(final ModsakFrame frame) {
        this.frame = frame;
    } // end constructor

    /**
     * Called when the user tries to close the window, for example from its title bar.
     */
    public final void windowClosing(WindowEvent event) {
        ModsakFrame.getModsak(frame).shutdown(0);
    } // end windowClosing()

    private final ModsakFrame frame;
} // end class ExitWindowListener
