package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;

/**
 * Command > Write...: OK writes the coils and holding registers of the list to the slave, in one
 * pass of the Scanner.
 */
public final class WriteDialog extends ReadWriteDialog {

    public WriteDialog(SettingsContext app, GuiFactory factory,
            Controller controller, HelpLink help) {
        super(app, controller, help, ScanType.WRITE, "Write",
                "Write the coils and holding registers in the list to the slave.");
    }
}
