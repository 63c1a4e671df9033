/*
 * Lets the user pick a diagnostics sub-function from a fixed list and a 16-bit data word, sends
 * them to the configured slave as function 8, and shows the data word of the reply in a read-only
 * field. The sub-function code is not stored separately. execute parses it from the front of the
 * chosen label, so the label list and the codes that are sent are tied together.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;

/**
 * Function 8: sends a diagnostics sub-function with one data word and shows the word returned.
 */
public final class DiagnosticsFrame extends ModbusFrame {

    // Each choice starts with its sub-function code.
    private static final String[] SUBFUNCTIONS = {
        "0 Return Query Data", //$NON-NLS-1$
        "1 Restart Communications Option", //$NON-NLS-1$
        "2 Return Diagnostic Register", //$NON-NLS-1$
        "4 Force Listen Only Mode", //$NON-NLS-1$
        "10 Clear Counters and Diagnostic Register", //$NON-NLS-1$
        "11 Return Bus Message Count", //$NON-NLS-1$
        "12 Return Bus Communication Error Count", //$NON-NLS-1$
        "13 Return Bus Exception Error Count", //$NON-NLS-1$
        "14 Return Slave Message Count", //$NON-NLS-1$
        "15 Return Slave No Response Count", //$NON-NLS-1$
        "16 Return Slave NAK Count", //$NON-NLS-1$
        "17 Return Slave Busy Count", //$NON-NLS-1$
        "18 Return Bus Character Overrun Count", //$NON-NLS-1$
        "20 Clear Overrun Counter and Flag", //$NON-NLS-1$
    };

    /**
     * Holds the chosen label, one of SUBFUNCTIONS, and starts at the first.
     */
    private LocalOptionData subFunctionField;
    private LocalIntData dataField;
    private LocalNumberData resultField;

    public DiagnosticsFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("8 Diagnostics"); //$NON-NLS-1$
    }

    protected void setupFields() {
        setFieldCount(4);
        setHasResults(true);
        subFunctionField = new LocalOptionData(SUBFUNCTIONS, SUBFUNCTIONS[0]);
        addField("subfunction", StringData.class, //$NON-NLS-1$
                new ChoiceItem("Sub-function", "Diagnostics sub-function", SUBFUNCTIONS), //$NON-NLS-1$ //$NON-NLS-2$
                subFunctionField);
        // The range of 0 to 65535 keeps the value within the one word it is sent as.
        dataField = new LocalIntData(0, 65535, 0);
        addField("data", IntData.class, //$NON-NLS-1$
                new EditorItem("Data", "Data word sent with the sub-function"), //$NON-NLS-1$ //$NON-NLS-2$
                dataField);
        // The returned data word is read-only.
        resultField = new LocalNumberData(0L);
        // Marked read-only below because the slave, not the user, supplies this word.
        resultField.initType(true, 2);
        EditorItem ri = new EditorItem("Returned Data", "Data word returned by the slave"); //$NON-NLS-1$ //$NON-NLS-2$
        ri.setEditable(false);
        addField("result", NumberData.class, ri, resultField); //$NON-NLS-1$
    }

    protected void execute(ModbusClient master)
            throws ModbusException {
        String s = subFunctionField.getValue();
        // Takes the digits before the first space, so "10 Clear Counters and Diagnostic Register"
        // gives 10. A label without a leading code and a space would make substring or parseInt
        // throw.
        int subFunction = Integer.parseInt(s.substring(0, s.indexOf(' ')));
        // Function 8 with an empty body; the two words written next make four data bytes,
        // sub-function first.
        ModbusRequest request = new ModbusRequest(getSlaveId(), 8, 0);
        request.writeShort(subFunction);
        request.writeShort(dataField.getValue());
        ModbusResponse response = master.execute(request);

        // The response echoes the sub-function and carries one data word.
        if (response.getLength() != 4)
            throw new ModbusException(3, "Response is wrong length"); //$NON-NLS-1$
        // Bytes 0 and 1 of the reply, the echoed sub-function, are not checked. Only the word at
        // offset 2 is shown, read unsigned, so it is 0 to 65535.
        try {
            resultField.setLong(response.readUnsignedShort(2));
        } catch (RangeException ex) {
            // ignore
        }
    }

}
