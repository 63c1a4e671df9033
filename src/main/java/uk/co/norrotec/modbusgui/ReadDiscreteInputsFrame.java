/*
 * Dialog for function 2: it reuses the parent frame's dialog and replaces only the field setup and
 * the request, calling readDiscreteInputs with the address and count from the form.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 2: reads discrete inputs into a table of bits, as function 1 reads coils.
 */
public final class ReadDiscreteInputsFrame extends ReadCoilsFrame {

    public ReadDiscreteInputsFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("2 Read Discrete Inputs"); //$NON-NLS-1$
    }

    protected void setupFields() {
        // Three fields: the Slave ID added by setFieldCount, then address and count, with the
        // count bounded at 2040.
        setFieldCount(3);
        setHasResults(true);
        addAddressField("Address of first input"); //$NON-NLS-1$
        addCountField(2040, "Number of inputs"); //$NON-NLS-1$
    }

    protected void read(ModbusFunctions mm) throws ModbusException {
        mm.readDiscreteInputs(getAddress(), getCount());
    }
}
