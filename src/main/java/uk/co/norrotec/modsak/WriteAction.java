/*
 * Opens the general write dialog for each click. Like the read action, it links to the read/write
 * help topic rather than the basic commands topic.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.WriteDialog;

/**
 * Each click builds a new WriteDialog and shows it as a dialog.
 */
final class WriteAction extends AbstractAction {
    private final Modsak modsak;

    WriteAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The dialog shares the Modsak's controller. ControlStateListener enables this action only
        // while polling with a client present.
        WriteDialog frame =
            new WriteDialog(modsak,
                                               Modsak.getGuiFactory(modsak),
                                               Modsak.getController(modsak),
                                               new HelpLink(Modsak.getHelpBroker(modsak),
                                                                   "commands#commands_read_write"));
        frame.showDialog();
    }

}
