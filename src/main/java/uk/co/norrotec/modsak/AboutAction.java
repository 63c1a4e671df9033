/*
 * Menu action that shows the About dialog of the Modsak that owns the given frame.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import uk.co.norrotec.gui.BaseDialog;
import uk.co.norrotec.gui.MenuAction;
import uk.co.norrotec.modbusgui.AboutDialog;

final class AboutAction extends MenuAction {
    AboutAction(final ModsakFrame frame, String text, String image) {
        super(text, null);
        this.frame = frame;
    } // end constructor

    public final void actionPerformed(ActionEvent event) {
        // Each click builds a new dialog and disposes of it once showDialog returns.
        BaseDialog about = new AboutDialog(ModsakFrame.getModsak(frame));
        about.showDialog();
        about.dispose();
    } // end actionPerformed()

    private final ModsakFrame frame;
} // end class AboutAction
