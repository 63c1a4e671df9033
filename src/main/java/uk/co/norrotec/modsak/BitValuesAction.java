package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class BitValuesAction extends AbstractAction {
    private final Modsak modsak;

    BitValuesAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only shows the 32/64-bit values dialog held by Modsak; nothing starts running here.
        Modsak.getBitValuesDialog(modsak).showDialog();
    }

}
