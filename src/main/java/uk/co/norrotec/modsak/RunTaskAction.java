package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RunTaskAction extends AbstractAction {
    private final Modsak modsak;

    RunTaskAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only shows the polling dialog held by Modsak; nothing starts running here.
        Modsak.getPollingDialog(modsak).showDialog();
    }

}
