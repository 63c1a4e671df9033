/*
 * Opens the read holding registers command window for each click, built from the Modsak's GUI
 * factory and controller, with help on the basic commands topic.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReadHoldingRegistersFrame;

final class ReadHoldingRegistersAction extends AbstractAction {
    private final Modsak modsak;

    ReadHoldingRegistersAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The frame shares the application's controller. ControlStateListener enables this action
        // only while polling and the controller has a client.
        ReadHoldingRegistersFrame frame =
            new ReadHoldingRegistersFrame(modsak,
                                                       Modsak.getGuiFactory(modsak),
                                                       Modsak.getController(modsak),
                                                       new HelpLink(Modsak.getHelpBroker(modsak),
                                                                           "commands#commands_basic"));
        frame.showDialog();
    }

}
