/*
 * Writes one coil with Modbus function 5. setupFields adds an address field and an OFF/ON choice,
 * which defaults to OFF. execute turns the chosen state into a one-byte buffer at that address,
 * and ModbusFunctions sends the buffer as the coil value.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 5: sets one coil ON (FF00) or OFF (0000).
 */
public final class WriteSingleCoilFrame extends ModbusFrame {

    /**
     * Both the choice list and the option data use these names, and execute compares the selected
     * value against "ON".
     */
    private static final String[] STATES = { "OFF", "ON" }; //$NON-NLS-1$ //$NON-NLS-2$

    private LocalOptionData stateField;

    public WriteSingleCoilFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("5 Write Single Coil"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(3);
        setHasResults(false);
        addAddressField("Address of the coil"); //$NON-NLS-1$
        stateField = new LocalOptionData(STATES, "OFF"); //$NON-NLS-1$
        addField("value", StringData.class, //$NON-NLS-1$
                new ChoiceItem("Value", "New state of the coil", STATES), //$NON-NLS-1$ //$NON-NLS-2$
                stateField);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        int address = getAddress();
        // Any value other than "ON" gives 0. The single byte holds the coil at address.
        byte[] bits = new byte[] { (byte) ("ON".equals(stateField.getValue()) ? 1 : 0) }; //$NON-NLS-1$
        ByteArrayRegisters regs = new ByteArrayRegisters(address, bits);
        ModbusFunctions mm = new ModbusFunctions(regs, master, getSlaveId());
        mm.writeSingleCoil(address);
    }

}
