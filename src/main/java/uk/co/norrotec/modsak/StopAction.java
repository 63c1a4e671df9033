package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StopAction extends AbstractAction {
    StopAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    /**
     * Opens the connection dialog of the Modsak this action was built with.
     */
    public final void actionPerformed(ActionEvent event) {
        Modsak.getConnectionDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class StopAction
