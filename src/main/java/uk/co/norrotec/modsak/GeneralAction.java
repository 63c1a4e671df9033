/*
 * Menu action that shows the dialog returned by Modsak.getGeneralDialog for the Modsak given at
 * construction.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GeneralAction extends AbstractAction {
    GeneralAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // The dialog is fetched on each click rather than kept in this action.
        Modsak.getGeneralDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class GeneralAction
