/*
 * Menu action that empties the register model of its Modsak after the user confirms.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.dialog.Dialogs;

final class DeleteAllRegistersAction extends AbstractAction {
    DeleteAllRegistersAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // Nothing is deleted unless Dialogs.confirm returns true, and the prompt is parented on
        // the Modsak frame.
        if (Dialogs.confirm(Modsak.getFrame(modsak),
                "Delete ALL registers?", "Delete all registers"))
            Modsak.getRegisterModel(modsak).deleteAll();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class DeleteAllRegistersAction
