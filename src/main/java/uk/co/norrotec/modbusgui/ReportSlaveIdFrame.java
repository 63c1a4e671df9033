/*
 * Runs Modbus function 17 against the configured slave and shows the reply in three read-only
 * result fields. setupFields registers the fields, and execute fills them after it sends a request
 * with no data bytes. Execute checks the reply's byte count against the reply length before it
 * decodes the slave id, the run indicator and the remaining bytes. A reply of the wrong length
 * ends the command with a ModbusException, and the fields keep their old values.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.model.LocalStringData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;

/**
 * Function 17: shows the slave id, the run indicator and the rest of the reply as text.
 */
public final class ReportSlaveIdFrame extends ModbusFrame {

    private LocalNumberData idField;
    private LocalStringData runField;
    private LocalStringData dataField;

    public ReportSlaveIdFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("17 Report Slave ID"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(4);
        setHasResults(true);
        idField = new LocalNumberData(0L);
        // Unsigned and one byte wide, so the field takes 0 to 255, the same range readUnsignedByte
        // returns.
        idField.initType(true, 1);
        EditorItem item = new EditorItem("Returned ID", "Slave id returned by the slave"); //$NON-NLS-1$ //$NON-NLS-2$
        item.setEditable(false);
        addField("id", NumberData.class, item, idField); //$NON-NLS-1$
        runField = new LocalStringData(""); //$NON-NLS-1$
        item = new EditorItem("Run Indicator", "ON when the slave reports FF"); //$NON-NLS-1$ //$NON-NLS-2$
        item.setEditable(false);
        addField("run", StringData.class, item, runField); //$NON-NLS-1$
        dataField = new LocalStringData(""); //$NON-NLS-1$
        item = new EditorItem("Data", "Rest of the reply, as text"); //$NON-NLS-1$ //$NON-NLS-2$
        item.setEditable(false);
        addField("data", StringData.class, item, dataField); //$NON-NLS-1$
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        // Function 17 request with no data bytes.
        ModbusRequest request = new ModbusRequest(getSlaveId(), 17, 0);
        ModbusResponse response = master.execute(request);

        // A byte count, the slave id, the run indicator, then the rest.
        int length = response.getLength();
        // Byte 0 must count the bytes after it, and there must be at least the count, id and run
        // bytes. For example, a 5-byte reply whose byte 0 is 4 passes and has 2 data bytes. The
        // length test comes first, so byte 0 is never read from an empty reply.
        if (length < 3 || response.readUnsignedByte(0) != length - 1)
            throw new ModbusException(3, "Response is wrong length"); //$NON-NLS-1$
        try {
            // The id field is unsigned one-byte, so any value readUnsignedByte gives fits it.
            idField.setLong(response.readUnsignedByte(1));
            // Only 0xFF shows ON; every other byte, 0x00 included, shows OFF.
            runField.setValue(response.readUnsignedByte(2) == 0xFF ? "ON" : "OFF"); //$NON-NLS-1$ //$NON-NLS-2$
            // The bytes after the run indicator are decoded with the platform default charset. A
            // 3-byte reply gives an empty string.
            dataField.setValue(new String(response.readBytes(3, length - 3)));
        } catch (RangeException ex) {
            // ignore
        }
    }

}
