package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.gui.CheckBoxField;
import uk.co.norrotec.gui.FieldGroup;
import uk.co.norrotec.gui.InputField;
import uk.co.norrotec.values.BooleanConstraint;
import uk.co.norrotec.values.IntConstraint;
import uk.co.norrotec.values.SettingsMap;

/**
 * Hold all the Polling & Retries settings.
 */

public final class PollingSettings extends Settings {
    private SettingsMap settings;

    private FieldGroup settingsGroup;

    private CheckBoxField singleValue;

    private InputField requestDelay;

    private InputField passDelay;

    private InputField maxDataBytes;

    private InputField retries;

    private InputField responseTimeout;

    /**
     * Builds six input fields and their constraints. The names, classes and comps arrays are
     * parallel, so index i must mean the same setting in all three.
     */
    public PollingSettings(MainWindow mainWindow) {
        BooleanConstraint singleValueConstraint = new BooleanConstraint(false);
        singleValue = new CheckBoxField();
        singleValue.setLabel("Single Values");
        singleValue
                .setToolTip("Whether to transfer values individually or in groups");
        singleValue.setMnemonic('S');

        // Delays and the timeout are in milliseconds and range from 0 to Integer.MAX_VALUE. The
        // defaults are 0 for request delay, 500 for pass delay and 1000 for the timeout.
        IntConstraint requestDelayConstraint = new IntConstraint(0, Integer.MAX_VALUE,
                0);
        requestDelay = new InputField("Request Delay",
                "Delay (in milliseconds) between transfer requests");
        requestDelay.setMnemonic('R');

        IntConstraint passDelayConstraint = new IntConstraint(0, Integer.MAX_VALUE,
                500);
        passDelay = new InputField("Pass Delay",
                "Delay (in milliseconds) between each pass through the registers");
        passDelay.setMnemonic('P');
        // Data bytes per packet must lie between 8 and 255, and the default is the maximum of 255.
        IntConstraint maxDataBytesConstraint = new IntConstraint(8, 255,
                255);
        maxDataBytes = new InputField("Max Data Bytes",
                "Maximum number of data bytes in a packet");
        maxDataBytes.setMnemonic('M');
        // Retries may be from 0 to 100, with 2 by default.
        IntConstraint retriesConstraint = new IntConstraint(0, 100, 2);
        retries = new InputField("Number of Retries",
                "Number of retries after request failure");
        retries.setMnemonic('N');
        IntConstraint responseTimeoutConstraint = new IntConstraint(0,
                Integer.MAX_VALUE, 1000);
        responseTimeout = new InputField("Response Timeout",
                "Response timeout in milliseconds");
        responseTimeout.setMnemonic('T');

        // These keys are the stored setting names. "packetsize" and "replytimeout" differ from the
        // field labels, and the getters must use exactly these strings.
        String names[] = {"singlevalue", "requestdelay", "passdelay",
                "packetsize", "retries", "replytimeout"};

        // singlevalue is the only boolean setting. The getters cast to BooleanData or IntData to
        // match this array, so changing a class here makes that cast throw ClassCastException.
        Class classes[] = {BooleanData.class, IntData.class, IntData.class,
                IntData.class, IntData.class, IntData.class};

        settings = new SettingsMap(names, classes);
        settings.setConstraint("singlevalue", singleValueConstraint);
        settings.setConstraint("requestdelay", requestDelayConstraint);
        settings.setConstraint("passdelay", passDelayConstraint);
        settings.setConstraint("packetsize", maxDataBytesConstraint);
        settings.setConstraint("retries", retriesConstraint);
        settings.setConstraint("replytimeout", responseTimeoutConstraint);

        InputField comps[] = {singleValue, requestDelay, passDelay,
                maxDataBytes, retries, responseTimeout};

        settingsGroup = new FieldGroup(names, comps);
        settingsGroup.setTitle("Polling & Retries Settings");
        settingsGroup.setLabel("Polling & Retries");
    } // end constructor

    public final InputField getSettingsGroup() {
        return settingsGroup;
    } // end getSettingsGroup()

    public final Object getSettings() {
        return settings;
    } // end getSettings()

    // Get the polling settings

    public final boolean isSingleValue() {
        BooleanData value = (BooleanData) settings
                .get("singlevalue");
        return value.getValue();
    } // end isSingleValue()

    public final int getRequestDelay() {
        IntData value = (IntData) settings.get("requestdelay");
        return value.getValue();
    } // end getRequestDelay()

    public final int getPassDelay() {
        IntData value = (IntData) settings.get("passdelay");
        return value.getValue();
    } // end getPassDelay()

    public final int getMaxDataBytes() {
        IntData value = (IntData) settings.get("packetsize");
        return value.getValue();
    } // end getMaxDataBytes()

    public final int getRetries() {
        IntData value = (IntData) settings.get("retries");
        return value.getValue();
    } // end getRetries()

    public final int getResponseTimeout() {
        IntData value = (IntData) settings.get("replytimeout");
        return value.getValue();
    } // end getResponseTimeout()

    /**
     * Every field is enabled only when the settings are editable and a connection exists.
     */
    public final void enableFields(boolean connected, boolean polling) {
        super.enableFields(connected, polling);

        singleValue.setEnabled(editable && connected);
        requestDelay.setEnabled(editable && connected);
        passDelay.setEnabled(editable && connected);
        maxDataBytes.setEnabled(editable && connected);
        retries.setEnabled(editable && connected);
        responseTimeout.setEnabled(editable && connected);
    } // end enableFields()

} // end class PollingSettings
