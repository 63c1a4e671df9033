/*
 * Opens the write multiple coils command, using the owning Modsak as parent and its shared GUI
 * factory and controller for settings and requests.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.WriteMultipleCoilsFrame;

/**
 * Each click builds a new WriteMultipleCoilsFrame and shows it as a dialog.
 */
final class WriteMultipleCoilsAction extends AbstractAction {
    private final Modsak modsak;

    WriteMultipleCoilsAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Help points at the basic commands topic. ControlStateListener enables this action only
        // while polling and the controller has a client.
        WriteMultipleCoilsFrame frame =
            new WriteMultipleCoilsFrame(modsak,
                                        Modsak.getGuiFactory(modsak),
                                        Modsak.getController(modsak),
                                        new HelpLink(Modsak.getHelpBroker(modsak),
                                                            "commands#commands_basic"));
        frame.showDialog();
    }

}
