/*
 * Frame for Modbus function 23, which writes one block of holding registers and reads another in a
 * single request. setupFields adds separate address and count fields for each block.
 * createComponents builds a RegisterTableModel and a ValuesPanel for each block, and both tables
 * share the type and radix fields. execute hands both tables to a ReadWriteRegisterMap, which
 * reaches them through the static accessors. validateCount keeps each block within its byte limit.
 */
package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.DataModel;

public final class ReadWriteMultipleFrame extends ModbusFrame {

    private RegisterTableModel readTable;
    private RegisterTableModel writeTable;
    private LocalIntData readAddressRange;
    private LocalIntData readCountRange;
    private LocalIntData writeAddressRange;
    private LocalIntData writeCountRange;
    private ValuesPanel readPanel;
    private ValuesPanel writePanel;

    public ReadWriteMultipleFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("23 Read/Write Multiple Holding Registers");
    }

    protected void setupFields() {
        setFieldCount(7);
        setHasResults(true);
        addTypeField();
        addRadixField("10"); //$NON-NLS-1$

        // read start address
        readAddressRange = new LocalIntData(
                0, 65535, 0);
        EditorItem item = new EditorItem(
                "Read Address",
                "Address of first register to read from");
        addField(
                "readAddress",
                IntData.class, item,
                readAddressRange);

        // read count
        readCountRange = new LocalIntData(
                1, 255);
        item = new EditorItem(
                "Read Count",
                "Number of values to read");
        addField(
                "readCount",
                IntData.class, item,
                readCountRange);

        // write start address
        writeAddressRange = new LocalIntData(
                0, 65535, 0);
        item = new EditorItem(
                "Write Address",
                "Address of first register to write to");
        addField("writeAddress", IntData.class,
                item, writeAddressRange);

        // write count
        writeCountRange = new LocalIntData(1, 255);
        item = new EditorItem(
                "Write Count",
                "Number of values to write");
        addField("writeCount", IntData.class,
                item, writeCountRange);

    }

    protected void createComponents() {
        // The read table gets false as its last argument and the write table gets true, matching
        // the flags given to their panels.
        readTable = new RegisterTableModel(
                factory.getSession(), readAddressRange, getTypeData(),
                getRadixData(), readCountRange, false);
        readPanel = new ValuesPanel("Read Values", readTable, false); //$NON-NLS-1$
        contentPanel.add(readPanel);

        writeTable = new RegisterTableModel(
                factory.getSession(), writeAddressRange, getTypeData(),
                getRadixData(), writeCountRange, true);
        writePanel = new ValuesPanel("Write Values", writeTable, true); //$NON-NLS-1$
        contentPanel.add(writePanel);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        try {
            // The map is rebuilt on each call, so it picks up the tables' current address and
            // value arrays.
            DataModel holding
                    = new ReadWriteRegisterMap(this);
            ModbusFunctions mm = new ModbusFunctions(
                    holding, master, getSlaveId());
            // Start addresses and counts come straight from the four range fields. The map
            // supplies the outgoing values from the write table and stores the returned values
            // into the read table.
            mm.readWriteRegisters(
                    readAddressRange.getValue(),
                    readCountRange.getValue(),
                    writeAddressRange.getValue(),
                    writeCountRange.getValue());
            readTable.update();
        } catch (ModbusException e) {
            // Only the read table is refreshed, since the map stores values only into its arrays.
            // The refresh runs on failure too, before the error is rethrown.
            readTable.update();
            throw e;
        }
    }

    /**
     * A Modbus PDU holds at most 253 bytes, so the read values are limited to 250 bytes and the
     * write values, after the addresses, counts and byte count, to 242. For example, a size of 2
     * allows a read count of 125 and a write count of 121. The read count is checked first, and
     * the first failure shows a dialog and returns false.
     */
    protected boolean validateCount() {
        int maxbytes = 250;
        int size = Register.getSize(getRegisterType());
        int maxcount = maxbytes / size;
        if (readCountRange.getValue() > maxcount) {
            JOptionPane.showMessageDialog(
                    this,
                    "Read Count must not exceed " + maxcount, //$NON-NLS-1$
                    "Count too big", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxcount = 242 / size;
        if (writeCountRange.getValue() > maxcount) {
            JOptionPane.showMessageDialog(
                    this,
                    "Write Count must not exceed " + maxcount, //$NON-NLS-1$
                    "Count too big", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void dispose() {
        super.dispose();
        // Both tables are released after the frame itself is disposed.
        readTable.release();
        writeTable.release();
    }

    /**
     * These static accessors let ReadWriteRegisterMap reach the private tables.
     */
    static RegisterTableModel getReadTable(ReadWriteMultipleFrame frame) {
        return frame.readTable;
    }

    static RegisterTableModel getWriteTable(ReadWriteMultipleFrame frame) {
        return frame.writeTable;
    }

}
