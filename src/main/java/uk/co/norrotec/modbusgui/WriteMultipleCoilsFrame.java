/*
 * Sends Modbus function 15 with the coil values the user enters in a table. setupFields adds the
 * first-address and count fields, createComponents builds an editable bit table from them, and
 * execute wraps the table's bytes so that ModbusFunctions can write count coils from the address.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 15: writes a table of bits to coils.
 */
public final class WriteMultipleCoilsFrame extends ModbusFrame {

    private BitValues coils;

    private ValuesPanel valuesPanel;

    public WriteMultipleCoilsFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("15 Write Multiple Coils"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(3);
        setHasResults(true);
        addAddressField("Address of first coil"); //$NON-NLS-1$
        // 1968 is the largest number of coils one function 15 request can carry.
        addCountField(1968, "Number of coils"); //$NON-NLS-1$
    }

    protected void createComponents() {
        coils = new BitValues(getAddressData(), getCountData(), true);
        valuesPanel = new ValuesPanel("Values", coils, true); //$NON-NLS-1$
        contentPanel.add(valuesPanel);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        // Coil address maps to byte 0 of the value array.
        int address = getAddress();
        // The bytes are taken from the table each time the command runs, so recent edits are sent.
        ByteArrayRegisters regs = new ByteArrayRegisters(address, coils.getBytes());
        ModbusFunctions mm = new ModbusFunctions(regs, master, getSlaveId());
        mm.writeMultipleCoils(address, getCount());
    }

}
