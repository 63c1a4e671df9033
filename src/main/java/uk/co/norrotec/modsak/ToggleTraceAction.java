package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

final class ToggleTraceAction extends AbstractAction {
    private final Modsak modsak;

    ToggleTraceAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton; its selection state is copied into the
        // trace flag.
        AbstractButton cb = (AbstractButton)e.getSource();
        Modsak.getTraceData(modsak).setValue(cb.isSelected());
    }
}
