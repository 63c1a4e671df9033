/*
 * Opens the write single coil command, using the owning Modsak as parent and its shared GUI
 * factory and controller for settings and requests.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.WriteSingleCoilFrame;

/**
 * Each click builds a new WriteSingleCoilFrame and shows it as a dialog.
 */
final class WriteSingleCoilAction extends AbstractAction {
    private final Modsak modsak;

    WriteSingleCoilAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Help points at the basic commands topic. ControlStateListener enables this action only
        // while polling and the controller has a client present.
        WriteSingleCoilFrame frame =
            new WriteSingleCoilFrame(modsak,
                                             Modsak.getGuiFactory(modsak),
                                             Modsak.getController(modsak),
                                             new HelpLink(Modsak.getHelpBroker(modsak),
                                                                 "commands#commands_basic"));
        frame.showDialog();
    }

}
