/*
 * Opens the read coils command window for each click, built from the Modsak's GUI factory and
 * controller, with help on the basic commands topic.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReadCoilsFrame;

final class ReadCoilsAction extends AbstractAction {
    private final Modsak modsak;

    ReadCoilsAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // ControlStateListener enables this action only while polling and the controller has a
        // client.
        ReadCoilsFrame frame =
            new ReadCoilsFrame(modsak,
                                            Modsak.getGuiFactory(modsak),
                                            Modsak.getController(modsak),
                                            new HelpLink(Modsak.getHelpBroker(modsak),
                                                                "commands#commands_basic"));
        frame.showDialog();
    }

}
