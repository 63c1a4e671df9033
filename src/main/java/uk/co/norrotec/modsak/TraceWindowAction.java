package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TraceWindowAction extends AbstractAction {
    private final Modsak modsak;

    TraceWindowAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Shows the trace window; its Clear button clears the trace.
        Modsak.getTraceBuffer(modsak).showWindow();
    }
}
