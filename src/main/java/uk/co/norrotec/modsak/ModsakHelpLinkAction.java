/*
 * Help menu action that opens the "modsak" topic in the application's help broker, reached through
 * the owning frame's Modsak.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import uk.co.norrotec.gui.MenuAction;

final class ModsakHelpLinkAction extends MenuAction {
    private final ModsakFrame owner;

    ModsakHelpLinkAction(ModsakFrame owner, String title, String target) {
        super(title, null);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The Modsak is looked up from the frame on every click, not stored when the action is
        // built.
        Modsak.getHelpBroker(ModsakFrame.getModsak(owner)).showTopic(
                                                                    null, "modsak");
    }
}
