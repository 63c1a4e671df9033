package uk.co.norrotec.modbusgui;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 4: reads input registers into a table of values, as function 3 reads holding
 * registers.
 */
public final class ReadInputRegistersFrame extends ReadHoldingRegistersFrame {

    public ReadInputRegistersFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("4 Read Input Registers"); //$NON-NLS-1$
    }

    protected void read(ModbusFunctions mm) throws ModbusException {
        mm.readInputRegisters(getAddress(), getCount());
    }
}
