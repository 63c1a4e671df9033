/*
 * Opens Modsak's dialog for saving the trace. ControlStateListener never changes this action, so
 * it stays enabled while polling.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveTraceAction extends AbstractAction {
    private final Modsak modsak;

    SaveTraceAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Modsak.showSaveTraceDialog(modsak);
    }
}
