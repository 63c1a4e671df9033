/*
 * Run toggle: the clicked button's selection decides whether Modsak starts or stops running.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

final class ToggleRunAction extends AbstractAction {
    private final Modsak modsak;

    ToggleRunAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton, or the cast throws ClassCastException.
        AbstractButton rb = (AbstractButton)e.getSource();
        if (rb.isSelected())
            modsak.startRunning();
        else
            modsak.stopRunning();
    }
}
