/*
 * Writes one 16-bit value to a holding register with Modbus function 6. The type (S16 or U16) and
 * radix fields decide how the value field is checked and shown; dataChanged keeps the value field
 * in step with them whenever either one changes. execute maps the register address to the value
 * field through a RegisterDataModel, using the session's value format, and sends it.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;

/**
 * Function 6: writes one value to a holding register.
 */
public final class WriteSingleRegisterFrame extends ModbusFrame implements DataListener {

    private LocalNumberData valueField;

    public WriteSingleRegisterFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("6 Write Single Holding Register"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(5);
        setHasResults(false);
        // Function 6 carries exactly one 16-bit register.
        addTypeField(new String[] { "S16", "U16" }); //$NON-NLS-1$ //$NON-NLS-2$
        // The radix starts at 10.
        addRadixField("10"); //$NON-NLS-1$
        addAddressField("Address of the register"); //$NON-NLS-1$
        valueField = new LocalNumberData();
        addField("value", NumberData.class, //$NON-NLS-1$
                new EditorItem("Value", "Value to write"), //$NON-NLS-1$ //$NON-NLS-2$
                valueField);
    }

    /**
     * The value follows the type and radix, as the cells of RegisterTableModel do.
     */
    protected void createComponents() {
        getTypeData().addListener(this);
        getRadixData().addListener(this);
        // The initial call applies the starting type and radix before the user edits the value.
        dataChanged(null);
    }

    public void dataChanged(DataEvent ev) {
        String t = getRegisterType();
        // initType does no check and keeps the low bits. For example, 65535 as U16 becomes -1 when
        // the type is switched to S16.
        valueField.initType(Register.isUnsigned(t), Register.getSize(t));
        valueField.setRadix(getRadix());
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        int address = getAddress();
        // The model maps the single address to valueField, using the current value format and
        // register type.
        RegisterDataModel map = new RegisterDataModel(
                factory.getSession().getFormat(), getRegisterType(),
                new int[] { address }, new NumberData[] { valueField });
        ModbusFunctions mm = new ModbusFunctions(map, master, getSlaveId());
        mm.writeSingleRegister(address);
    }

}
