package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbus.CommandWorker;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusModel;

/**
 * Specialised frame for writing multiple holding register values
 */

public final class WriteMultipleRegistersFrame extends CommandFrame {
    private TablePanel valuesPanel;
    private RegisterTableModel valueTableModel;

    /**
     * @param parent
     *            the parent window
     * @param factory
     *            the GUI factory
     * @param controller
     *            the controller
     * @param help
     *            the help link
     */
    public WriteMultipleRegistersFrame(MainWindow parent, GuiFactory factory,
                                         Controller controller, HelpLink help) {
        super(parent, factory, controller, help);
        setTitle("16 Write Multiple Holding Registers");
    } // end constructor

    /**
     * Starts the frame as a writable, count-based command. The byte limit of 255 is the same
     * figure check() divides by.
     */
    protected final void defaultSettings() {
        setTypeIndex(5);
        setReadOnly(false);
        addAddressFields();
        setDefaultFormat("10");
        addCountFields();
        setMaxBytes(255);
    } // end defaultSettings()

    protected final void createLists() {
        valueTableModel = new RegisterTableModel(context.getSession(), getAddressData(), getTypeData(),
                getFormatData(), getCountData(), true);
        valuesPanel = new TablePanel("Values", valueTableModel, true);
        contentPanel.add(valuesPanel);
    } // end createLists()

    /**
     * Sends the table's cells to the slave at the table's addresses, starting at the frame's
     * address and count.
     */
    protected final void writeRegisters(ModbusClient client) throws ModbusException {
        ModbusModel modbus = context.getSession().getModbusModel();
        try {
            WriteRegistersCommand command = new WriteRegistersCommand(modbus, getType(),
                                                    valueTableModel.getAddresses(), valueTableModel.getCells());
            CommandWorker worker = new CommandWorker(command, client,
                    getSlaveId());
            worker.execute(getAddress(), getCount());
            // Refreshing the table on success and on failure keeps it showing the cells' current
            // values after every attempt.
            valueTableModel.refresh();
        } catch (ModbusException e) {
            valueTableModel.refresh();
            // The exception is rethrown after the refresh, so the caller still sees the failure.
            throw e;
        } // end catch
    } // end writeRegisters()

    protected final boolean check() {
        int count = getCount();
        // This is integer division: a size of 16 gives 255 / 16 = 15 registers at most.
        int maxCount = 255 / Register.getSize(getType());
        if (count > maxCount) {
            JOptionPane.showMessageDialog(this,
                    "Count must not exceed " + maxCount, "Count too big",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } // end if count too big
        return true;
    } // end check()

    /**
     * The model listens on the session registers, so it must be unregistered to stop updates
     * reaching this closed frame.
     */
    public final void dispose() {
        super.dispose();
        // stop listening for register changes
        valueTableModel.unregister();
    }

} // end class WriteMultipleRegistersFrame
