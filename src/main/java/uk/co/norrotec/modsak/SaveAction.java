/*
 * Opens Modsak's save-configuration dialog. ControlStateListener never changes this action, so
 * saving stays available while polling.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveAction extends AbstractAction {
    private final Modsak modsak;

    SaveAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Modsak.showSaveConfigDialog(modsak);
    }
}
