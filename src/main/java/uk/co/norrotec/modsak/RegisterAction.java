/*
 * Help menu action that loads a config file through Modsak, then disables the frame's Register
 * item if expert mode is on afterwards.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import uk.co.norrotec.gui.MenuAction;
import uk.co.norrotec.strings.StringTable;

final class RegisterAction extends MenuAction {
    RegisterAction(final ModsakFrame frame, String text, String image) {
        super(text, null);
        this.frame = frame;
    } // end constructor

    public final void actionPerformed(ActionEvent event) {
        // The file name is string table entry 23.
        Modsak.loadConfigFile(ModsakFrame.getModsak(frame), StringTable.get(23));
        if (Modsak.isExpertMode())
            ModsakFrame.getRegisterItem(frame).setEnabled(false);
    } // end actionPerformed()

    private final ModsakFrame frame;
} // end class RegisterAction
