package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 2: reads discrete inputs into a table of bits.
 */
public final class ViewWindow extends ModbusFrame {

    private BitValues inputs;

    private ValuesPanel valuesPanel;

    public ViewWindow(
            SettingsContext settingsContext,
            GuiFactory function,
            Controller context,
            HelpLink help) {
        super(settingsContext, function, context, help);
        setTitle("2 Read Discrete Inputs"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(3);
        setHasResults(true);
        addAddressField("Address of first input"); //$NON-NLS-1$
        addCountField(2040, "Number of inputs"); //$NON-NLS-1$
    }

    protected void createComponents() {
        inputs = new BitValues(getAddressData(), getCountData(), false);
        valuesPanel = new ValuesPanel("Values", inputs, false); //$NON-NLS-1$
        contentPanel.add(valuesPanel);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        // Input bf maps to byte 0 of the value array.
        int bf = getAddress();
        try {
            ByteArrayRegisters regs = new ByteArrayRegisters(bf, inputs.getBytes());
            ModbusFunctions mm = new ModbusFunctions(regs, master, getSlaveId());
            mm.readDiscreteInputs(bf, getCount());
            inputs.update();
        } catch (ModbusException e) {
            inputs.update();
            throw e;
        }
    }

}
