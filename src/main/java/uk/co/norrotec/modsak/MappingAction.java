package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MappingAction extends AbstractAction {
    MappingAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    /**
     * Opens the address mapping dialog of the Modsak this action was built with.
     */
    public final void actionPerformed(ActionEvent event) {
        Modsak.getMappingDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class MappingAction
