/*
 * Turns tooltips on or off to match the clicked button's selection.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ToolTipManager;

final class ToggleTooltipsAction extends AbstractAction {
    ToggleTooltipsAction(Modsak modsak, String title) {
        super(title);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AbstractButton cb = (AbstractButton)e.getSource();
        // ToolTipManager's shared instance controls tooltips for every Swing component in the
        // application, not just this window.
        ToolTipManager.sharedInstance().setEnabled(cb.isSelected());
    }
}
