/*
 * Menu action that shows the dialog returned by Modsak.getMasterInterfaceDialog for the Modsak
 * given at construction.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MasterInterfaceAction extends AbstractAction {
    MasterInterfaceAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // The dialog is looked up on each click rather than kept in this action.
        Modsak.getMasterInterfaceDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class MasterInterfaceAction
