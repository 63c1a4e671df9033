package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.CheckBoxField;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.values.BooleanConstraint;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;

/**
 * Hold all the Polling & Retries settings.
 */

public final class PollingSettings extends SettingsBase {
    private LocalRecordData settings;

    private GroupItem settingsGroup;

    private CheckBoxField singleValue;

    private EditorItem requestDelay;

    private EditorItem passDelay;

    private EditorItem maxDataBytes;

    private EditorItem retries;

    private EditorItem responseTimeout;

    private EditorItem pollCount;

    private ChoiceItem scanType;

    /**
     * Builds the input fields and their constraints. The names, classes and comps arrays are
     * parallel, so index i must mean the same setting in all three.
     */
    public PollingSettings(SettingsContext context) {
        BooleanConstraint singleValueConstraint = new BooleanConstraint(false);
        singleValue = new CheckBoxField();
        singleValue.setLabel("Single Values");
        singleValue
                .setToolTip("Whether to transfer values individually or in groups");
        singleValue.setMnemonic('S');

        // Delays and the timeout are in milliseconds and range from 0 to Integer.MAX_VALUE. The
        // defaults are 0 for request delay, 500 for pass delay and 1000 for the timeout.
        LocalIntData requestDelayConstraint = new LocalIntData(0, Integer.MAX_VALUE,
                0);
        requestDelay = new EditorItem("Request Delay",
                "Delay (in milliseconds) between transfer requests");
        requestDelay.setMnemonic('R');

        LocalIntData passDelayConstraint = new LocalIntData(0, Integer.MAX_VALUE,
                500);
        passDelay = new EditorItem("Pass Delay",
                "Delay (in milliseconds) between each pass through the registers");
        passDelay.setMnemonic('P');
        // Data bytes per packet must lie between 8 and 255, and the default is the maximum of 255.
        LocalIntData maxDataBytesConstraint = new LocalIntData(8, 255,
                255);
        maxDataBytes = new EditorItem("Max Data Bytes",
                "Maximum number of data bytes in a packet");
        maxDataBytes.setMnemonic('M');
        // Retries may be from 0 to 100, with 2 by default.
        LocalIntData retriesConstraint = new LocalIntData(0, 100, 2);
        retries = new EditorItem("Number of Retries",
                "Number of retries after request failure");
        retries.setMnemonic('N');
        LocalIntData responseTimeoutConstraint = new LocalIntData(0,
                Integer.MAX_VALUE, 1000);
        responseTimeout = new EditorItem("Response Timeout",
                "Response timeout in milliseconds");
        responseTimeout.setMnemonic('T');
        // What Poll does: the number of passes (0 = until Run is switched off), reading or
        // writing the registers.
        LocalIntData pollCountConstraint = new LocalIntData(0, Integer.MAX_VALUE, 0);
        pollCount = new EditorItem("Poll Count",
                "Number of passes that Poll makes (0 = until Run is switched off)");
        pollCount.setMnemonic('C');
        String[] scanTypeNames = {"Read", "Write"};
        LocalOptionData scanTypeConstraint = new LocalOptionData(scanTypeNames, "Read");
        scanType = new ChoiceItem("Poll Type",
                "Whether Poll reads the registers from the slave or writes them to it",
                scanTypeNames);
        scanType.setMnemonic('Y');

        // These keys are the stored setting names. "packetsize" and "replytimeout" differ from the
        // field labels, and the getters must use exactly these strings.
        String names[] = {"singlevalue", "requestdelay", "passdelay",
                "packetsize", "retries", "replytimeout", "pollcount", "scantype"};

        // singlevalue is the only boolean setting and scantype the only option. The getters cast
        // to BooleanData, IntData or StringData to match this array, so changing a class here
        // makes that cast throw ClassCastException.
        Class classes[] = {BooleanData.class, IntData.class, IntData.class,
                IntData.class, IntData.class, IntData.class, IntData.class,
                OptionData.class};

        settings = new LocalRecordData(names, classes);
        settings.setField("singlevalue", singleValueConstraint);
        settings.setField("requestdelay", requestDelayConstraint);
        settings.setField("passdelay", passDelayConstraint);
        settings.setField("packetsize", maxDataBytesConstraint);
        settings.setField("retries", retriesConstraint);
        settings.setField("replytimeout", responseTimeoutConstraint);
        settings.setField("pollcount", pollCountConstraint);
        settings.setField("scantype", scanTypeConstraint);

        EditorItem comps[] = {singleValue, requestDelay, passDelay,
                maxDataBytes, retries, responseTimeout, pollCount, scanType};

        settingsGroup = new GroupItem(names, comps);
        settingsGroup.setTitle("Polling & Retries Settings");
        settingsGroup.setLabel("Polling & Retries");
    } // end constructor

    public final EditorItem getSettingsNode() {
        return settingsGroup;
    } // end getSettingsNode()

    public final Object getSettings() {
        return settings;
    } // end getSettings()

    // Get the polling settings

    public final boolean isSingleValue() {
        BooleanData value = (BooleanData) settings
                .getField("singlevalue");
        return value.getValue();
    } // end isSingleValue()

    public final int getRequestDelay() {
        IntData value = (IntData) settings.getField("requestdelay");
        return value.getValue();
    } // end getRequestDelay()

    public final int getPassDelay() {
        IntData value = (IntData) settings.getField("passdelay");
        return value.getValue();
    } // end getPassDelay()

    public final int getMaxDataBytes() {
        IntData value = (IntData) settings.getField("packetsize");
        return value.getValue();
    } // end getMaxDataBytes()

    public final int getRetries() {
        IntData value = (IntData) settings.getField("retries");
        return value.getValue();
    } // end getRetries()

    public final int getResponseTimeout() {
        IntData value = (IntData) settings.getField("replytimeout");
        return value.getValue();
    } // end getResponseTimeout()

    /** Number of passes of Poll; 0 = until Run is switched off. */
    public final IntData getCount() {
        return (IntData) settings.getField("pollcount");
    } // end getCount()

    public final ScanType getScanType() {
        StringData value = (StringData) settings.getField("scantype");
        return value.getValue().equals("Write") ? ScanType.WRITE : ScanType.READ;
    } // end getScanType()

    /**
     * Every field is enabled only when the section and its parent are enabled.
     */
    public final void applyState(boolean parentEnabled, boolean polling) {
        super.applyState(parentEnabled, polling);

        singleValue.setEnabled(enabled && parentEnabled);
        requestDelay.setEnabled(enabled && parentEnabled);
        passDelay.setEnabled(enabled && parentEnabled);
        maxDataBytes.setEnabled(enabled && parentEnabled);
        retries.setEnabled(enabled && parentEnabled);
        responseTimeout.setEnabled(enabled && parentEnabled);
        pollCount.setEnabled(enabled && parentEnabled);
        scanType.setEnabled(enabled && parentEnabled);
    } // end applyState()

} // end class PollingSettings
