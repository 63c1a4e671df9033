/*
 * Opens the report slave ID command, using the owning Modsak as parent and its shared GUI factory
 * and controller for settings and requests.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.ReportSlaveIdFrame;

/**
 * Each click builds a new ReportSlaveIdFrame and shows it as a dialog.
 */
final class ReportSlaveIdAction extends AbstractAction {
    private final Modsak modsak;

    ReportSlaveIdAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Help points at the basic commands topic. ControlStateListener enables this action only
        // while polling with a client present.
        ReportSlaveIdFrame frame =
            new ReportSlaveIdFrame(modsak,
                                      Modsak.getGuiFactory(modsak),
                                      Modsak.getController(modsak),
                                      new HelpLink(Modsak.getHelpBroker(modsak),
                                                          "commands#commands_basic"));
        frame.showDialog();
    }

}
