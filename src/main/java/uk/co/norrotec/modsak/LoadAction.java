/*
 * Opens Modsak's load-configuration dialog. ControlStateListener disables this action while
 * polling or when Modsak is read-only.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoadAction extends AbstractAction {
    private final Modsak modsak;

    LoadAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Modsak.showLoadConfigDialog(modsak);
    }
}
