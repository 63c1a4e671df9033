package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddRegisterAction extends AbstractAction {
    AddRegisterAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    /**
     * Opens the add-register dialog of the Modsak this action was built with.
     */
    public final void actionPerformed(ActionEvent event) {
        Modsak.getAddRegisterDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class AddRegisterAction
