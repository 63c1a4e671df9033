/*
 * Menu action that shows the dialog returned by Modsak.getSlaveInterfaceDialog for the Modsak
 * given at construction.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SlaveInterfaceAction extends AbstractAction {
    SlaveInterfaceAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // Looked up on each click, so this action keeps only the Modsak reference.
        Modsak.getSlaveInterfaceDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class SlaveInterfaceAction
