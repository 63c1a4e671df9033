/*
 * Exit menu action: it hides the main window if it is shown, then asks Modsak to shut down.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExitAction extends AbstractAction {
    private final Modsak modsak;

    ExitAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (modsak.isWindowVisible())
            modsak.setWindowVisible(false);
        // Shutdown is called with 0 whether or not the window was visible.
        modsak.shutdown(0);
    }

}
