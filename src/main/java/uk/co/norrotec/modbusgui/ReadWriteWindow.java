package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;

/**
 * Command > Write...: OK writes the coils and holding registers of the list to the slave, in one
 * pass of the Scanner.
 */
public final class ReadWriteWindow extends ReadWriteDialog {

    public ReadWriteWindow(SettingsContext app, GuiFactory settings,
            Controller controller, HelpLink help) {
        super(app, controller, help, ScanType.WRITE, "Write",
                "Write the coils and holding registers in the list to the slave.");
    }
}
