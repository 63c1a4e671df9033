/*
 * Frame for Modbus function 1, which reads a run of coils from a slave into a BitValues array
 * shown in a ValuesPanel. execute wraps the array's bytes in a ByteArrayRegisters map. It then
 * calls read, which issues the request and which a subclass may override to use another function.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ModbusClient;

public class ReadCoilsFrame
    extends ModbusFrame {

    private BitValues coils;

    private ValuesPanel valuesPanel;

    public ReadCoilsFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("1 Read Coils"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(3);
        setHasResults(true);
        addAddressField("Address of first coil"); //$NON-NLS-1$
        addCountField(2040, "Number of coils"); //$NON-NLS-1$
    }

    protected void createComponents() {
        coils = new BitValues(getAddressData(), getCountData(), false);
        valuesPanel = new ValuesPanel("Values", coils, false); //$NON-NLS-1$
        contentPanel.add(valuesPanel);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        // The byte map is offset by the first coil address, so that coil maps to byte 0 of the value
        // array.
        int address = getAddress();
        try {
            // A fresh map wraps the current byte array on each call.
            ByteArrayRegisters regs = new ByteArrayRegisters(address, coils.getBytes());
            ModbusFunctions mm = new ModbusFunctions(regs, master, getSlaveId());
            read(mm);
            coils.update();
        } catch (ModbusException e) {
            // The view is refreshed on failure as well as on success before the exception is
            // rethrown to the caller.
            coils.update();
            throw e;
        }
    }

    /** Sends the read; function 2 reads discrete inputs instead. */
    protected void read(ModbusFunctions mm) throws ModbusException {
        mm.readCoils(getAddress(), getCount());
    }

}
