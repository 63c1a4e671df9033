package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ValueFormat;

/**
 * Specialised frame for writing multiple holding register values
 */

public final class WriteMultipleRegistersFrame extends ModbusFrame {
    private ValuesPanel valuesPanel;
    private RegisterTableModel valueTableModel;

    /**
     * @param app
     *            the application context
     * @param factory
     *            the GUI factory
     * @param controller
     *            the controller
     * @param help
     *            the help link
     */
    public WriteMultipleRegistersFrame(SettingsContext app, GuiFactory factory,
                                         Controller controller, HelpLink help) {
        super(app, factory, controller, help);
        setTitle("16 Write Multiple Holding Registers");
    } // end constructor

    /**
     * Starts the frame as a count-based command. The field allows up to 255; validateCount then
     * lowers the limit according to the register size.
     */
    protected final void setupFields() {
        setFieldCount(5);
        setHasResults(true);
        addTypeField();
        addRadixField("10");
        addAddressField();
        addCountField(255);
    } // end setupFields()

    protected final void createComponents() {
        valueTableModel = new RegisterTableModel(factory.getSession(), getAddressData(), getTypeData(),
                getRadixData(), getCountData(), true);
        valuesPanel = new ValuesPanel("Values", valueTableModel, true);
        contentPanel.add(valuesPanel);
    } // end createComponents()

    /**
     * Sends the table's cells to the slave at the table's addresses, starting at the frame's
     * address and count.
     */
    protected final void execute(ModbusClient master) throws ModbusException {
        ValueFormat format = factory.getSession().getFormat();
        try {
            RegisterDataModel map = new RegisterDataModel(format, getRegisterType(),
                                                    valueTableModel.getAddresses(), valueTableModel.getValues());
            new ModbusFunctions(map, master, getSlaveId()).writeMultipleRegisters(getAddress(), getCount());
            // Refreshing the table on success and on failure keeps it showing the cells' current
            // values after every attempt.
            valueTableModel.update();
        } catch (ModbusException e) {
            valueTableModel.update();
            // The exception is rethrown after the refresh, so the caller still sees the failure.
            throw e;
        } // end catch
    } // end execute()

    protected final boolean validateCount() {
        int count = getCount();
        // A request PDU carries at most 246 bytes of values. This is integer division: a size of 4
        // bytes gives 246 / 4 = 61 values at most.
        int maxCount = 246 / Register.getSize(getRegisterType());
        if (count > maxCount) {
            JOptionPane.showMessageDialog(this,
                    "Count must not exceed " + maxCount, "Count too big",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } // end if count too big
        return true;
    } // end validateCount()

    /**
     * The model listens on the session registers, so it must be unregistered to stop updates
     * reaching this closed frame.
     */
    public final void dispose() {
        super.dispose();
        // stop listening for register changes
        valueTableModel.release();
    }

} // end class WriteMultipleRegistersFrame
