/*
 * Swing action that, on each use, builds a ReadInputRegistersFrame from the Modsak's GUI factory,
 * controller and help broker, and shows it as a dialog. Its help opens at the basic commands
 * topic.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReadInputRegistersFrame;

final class ReadInputRegistersAction extends AbstractAction {
    private final Modsak modsak;

    ReadInputRegistersAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ReadInputRegistersFrame frame =
            new ReadInputRegistersFrame(modsak,
                                               Modsak.getGuiFactory(modsak),
                                               Modsak.getController(modsak),
                                               new HelpLink(Modsak.getHelpBroker(modsak),
                                                                   "commands#commands_basic"));
        // A fresh frame is built per click, and none is kept for reuse.
        frame.showDialog();
    }

}
