/*
 * Menu action that deletes the registers selected in the register view, after a confirmation
 * prompt.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import uk.co.norrotec.dialog.Dialogs;
import uk.co.norrotec.modbusgui.Register;

final class DeleteSelectedRegistersAction extends AbstractAction {
    DeleteSelectedRegistersAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        Object[] registers = Modsak.getRegisterView(modsak).getSelected();

        // An empty selection shows an error and returns before any prompt, so the user is never
        // asked to confirm deleting nothing.
        if (registers.length == 0) {
            JOptionPane.showMessageDialog(Modsak.getFrame(modsak),
                    "Select one or more registers first", "Delete error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        } // end if

        // Each selected object must be a Register, since it is cast before delete is called.
        // Registers are deleted one at a time in selection order.
        if (Dialogs.confirm(Modsak.getFrame(modsak),
                "Delete selected registers?", "Delete registers"))
            for (int i = 0; i < registers.length; i++)
                Modsak.getRegisterModel(modsak).delete((Register)registers[i]);
    } // end actionPerformed()

    private final Modsak modsak;
} // end class DeleteSelectedRegistersAction
