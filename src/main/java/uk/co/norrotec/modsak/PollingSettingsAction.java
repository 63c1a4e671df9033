/*
 * Settings menu action that shows the dialog returned by Modsak.getMasterSettingsDialog for its
 * Modsak.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PollingSettingsAction extends AbstractAction {
    PollingSettingsAction(final Modsak modsak, String text) {
        super(text);
        this.modsak = modsak;
    }

    public final void actionPerformed(ActionEvent event) {
        // Looked up on each click, so this action keeps only the Modsak reference.
        Modsak.getMasterSettingsDialog(modsak).showDialog();
    } // end actionPerformed()

    private final Modsak modsak;
} // end class PollingSettingsAction
