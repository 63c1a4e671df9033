/*
 * Command menu action that opens a new ReadWriteMultipleFrame wired to its Modsak's GUI factory,
 * controller and help broker.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReadWriteMultipleFrame;

final class ReadWriteRegistersAction extends AbstractAction {
    ReadWriteRegistersAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // A fresh frame is built on each click. The Modsak itself is passed as the first argument,
        // and the help link points at the "commands#commands_basic" topic.
        ReadWriteMultipleFrame commandsFrame = new
                ReadWriteMultipleFrame(modsak,
                        Modsak.getGuiFactory(modsak),
                        Modsak.getController(modsak),
                        new HelpLink(Modsak.getHelpBroker(modsak),
                                "commands#commands_basic"));
        commandsFrame.showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class ReadWriteRegistersAction
