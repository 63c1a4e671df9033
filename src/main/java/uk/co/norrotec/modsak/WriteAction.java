package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReadWriteWindow;

/**
 * Each click builds a new ReadWriteWindow and shows it as a dialog.
 */
final class WriteAction extends AbstractAction {
    private final Modsak modsak;

    WriteAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Help opens at the read/write commands topic, not the basic commands topic most windows
        // use.
        ReadWriteWindow frame =
            new ReadWriteWindow(modsak,
                                               Modsak.getGuiFactory(modsak),
                                               Modsak.getController(modsak),
                                               new HelpLink(Modsak.getHelpBroker(modsak),
                                                                   "commands#commands_read_write"));
        frame.showDialog();
    }

}
