package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetConnectionAction extends AbstractAction {
    private final Modsak modsak;

    ResetConnectionAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // This action only clears the trace buffer; nothing else is reset.
        Modsak.getTraceBuffer(modsak).clear();
    }
}
