package uk.co.norrotec.modbusgui;

import java.io.IOException;

import uk.co.norrotec.transport.Transport;

/**
 * One kind of interface (socket or serial port) of an InterfaceSettings.
 */
public abstract class InterfaceSettingsBase extends SettingsBase {

    protected final SettingsContext context;

    protected InterfaceSettingsBase(SettingsContext context) {
        this.context = context;
    }

    /** The name of the kind's field in the interface record. */
    public abstract String getName();

    /** Opens a new connection as the settings say. */
    public abstract Transport openConnection() throws IOException;
}
