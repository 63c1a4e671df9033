package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ValueFormat;

public class ReadHoldingRegistersFrame extends ModbusFrame {

    private RegisterTableModel holdingRegisters;

    private ValuesPanel valuesPanel;

    public ReadHoldingRegistersFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("3 Read Holding Registers"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(5);
        setHasResults(true);
        addTypeField();
        addRadixField("10"); //$NON-NLS-1$
        addAddressField();
        // The field allows up to 255. validateCount then lowers the limit according to the
        // register size.
        addCountField(255);
    }

    protected void createComponents() {
        holdingRegisters = new RegisterTableModel(
                factory.getSession(), getAddressData(), getTypeData(),
                getRadixData(), getCountData(), false);
        valuesPanel = new ValuesPanel("Values", holdingRegisters, false); //$NON-NLS-1$
        contentPanel.add(valuesPanel);
    }

    /**
     * Limits the count so the values fit in the 250 bytes that a response PDU can carry, using
     * maxcount = 250 / size. For example, a size of 2 allows 125 and a size of 4 allows 62. If the
     * limit is exceeded, a dialog is shown and false is returned.
     */
    protected boolean validateCount() {
        int count = getCount();

        int maxbytes = 250;
        int size = Register.getSize(getRegisterType());
        int maxcount = maxbytes / size;
        if (count > maxcount) {
            JOptionPane.showMessageDialog(
                    this,
                    "Count must not exceed " + maxcount, //$NON-NLS-1$
                    "Count too big", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        ValueFormat format = factory.getSession().getFormat();
        // A new data model is built for each request from the table's current addresses and
        // values.
        RegisterDataModel holding
                = new RegisterDataModel(
                        format, getRegisterType(), holdingRegisters.getAddresses(),
                        holdingRegisters.getValues());
        ModbusFunctions mm = new ModbusFunctions(
                holding, master, getSlaveId());
        try {
            read(mm);
            // The table is refreshed on both success and failure. On failure the exception is
            // rethrown afterwards.
            holdingRegisters.update();
        } catch (ModbusException e) {
            holdingRegisters.update();
            throw e;
        }
    }

    /** Sends the read; function 4 reads input registers instead. */
    protected void read(ModbusFunctions mm) throws ModbusException {
        mm.readHoldingRegisters(getAddress(), getCount());
    }

    /**
     * The table is released after the frame itself has been disposed.
     */
    public void dispose() {
        super.dispose();
        holdingRegisters.release();
    }

}
