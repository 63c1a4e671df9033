/*
 * Sends function 11 to the configured slave and shows the two words it returns in read-only
 * fields: the status in hexadecimal and the event count in decimal. setupFields creates the two
 * result fields, and execute later writes into them.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;

/**
 * Function 11: shows the status word (hex) and the event count.
 */
public final class CommEventCounterFrame extends ModbusFrame {

    /**
     * Read-only result, set from the first word of the response.
     */
    private LocalNumberData statusField;
    private LocalNumberData countField;

    public CommEventCounterFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("11 Get Comm Event Counter"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(3);
        setHasResults(true);
        statusField = new LocalNumberData(0L);
        statusField.initType(true, 2);
        // Radix 16 shows the status in hex, so 65535 appears as FFFF.
        statusField.setRadix(16);
        EditorItem item = new EditorItem("Status", "Returned status word (hex)"); //$NON-NLS-1$ //$NON-NLS-2$
        item.setEditable(false);
        addField("status", NumberData.class, item, statusField); //$NON-NLS-1$
        countField = new LocalNumberData(0L);
        countField.initType(true, 2);
        item = new EditorItem("Event Count", "Returned event count"); //$NON-NLS-1$ //$NON-NLS-2$
        item.setEditable(false);
        addField("count", NumberData.class, item, countField); //$NON-NLS-1$
    }

    /**
     * Sends a request with no data and accepts only a four-byte reply: the status word, then the
     * count word.
     */
    protected void execute(ModbusClient master)
            throws ModbusException {
        // Function 11 request with no data bytes.
        ModbusRequest request = new ModbusRequest(getSlaveId(), 11, 0);
        ModbusResponse response = master.execute(request);

        // The response carries the status word and the event count.
        if (response.getLength() != 4)
            throw new ModbusException(3, "Response is wrong length"); //$NON-NLS-1$
        // Both words are read unsigned, so each lands in 0 to 65535; reply bytes FF FF 00 05 give
        // status FFFF and count 5.
        try {
            statusField.setLong(response.readUnsignedShort(0));
            countField.setLong(response.readUnsignedShort(2));
        } catch (RangeException ex) {
            // ignore
        }
    }

}
