/*
 * Frame for Modbus function 7. It builds the request by hand, sends it through the client, and
 * shows the single status byte the slave returns in a read-only binary field. It uses no
 * ModbusFunctions or register map.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.ModbusRequest;

public final class ReadExceptionStatusFrame extends ModbusFrame {

    private LocalNumberData statusField;

    public ReadExceptionStatusFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("7 Read Exception Status");
    }

    protected void setupFields() {
        setFieldCount(2);
        setHasResults(true);
        // Status
        statusField = new LocalNumberData(0L);
        // The field is one byte wide and unsigned, so it holds 0 to 255, and radix 2 shows each
        // status bit.
        statusField.initType(true, 1);
        statusField.setRadix(2);
        EditorItem si = new EditorItem("Status",
                "Returned exception status (binary)");
        si.setEditable(false);
        addField(
                "status",
                NumberData.class,
                si,
                statusField);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        int slaveId = getSlaveId();
        // Without an open client the request cannot be sent, so this fails with code 10 before the
        // request is built.
        if (master == null)
            throw new ModbusException(
                    10,
                    "Connection not open"); //$NON-NLS-1$

        ModbusRequest request = new ModbusRequest(
                slaveId,
                7, 0);
        ModbusResponse response = master.execute(request);

        // The reply must carry exactly one byte; any other length is rejected with code 3.
        if (response.getLength() != 1)
            throw new ModbusException(
                    3,
                    "Response is wrong length"); //$NON-NLS-1$

        int status = response.readUnsignedByte(0);
        // An unsigned byte always fits the field.
        try {
            statusField.setLong(status);
        } catch (RangeException ex) {
            // ignore
        }
    }

}
