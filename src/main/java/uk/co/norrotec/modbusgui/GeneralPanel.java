/*
 * Holds the three general settings in a record keyed by fixed names, with an editor for each in a
 * group: whether the program acts as slave or master, the slave id, and the trace flag. The
 * getters read the record on each call, so they return what the editors last stored.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.CheckBoxField;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.values.BooleanConstraint;

/**
 * The General settings: mode, slave id and tracing.
 */
public final class GeneralPanel extends SettingsBase {

    private LocalRecordData settingsData;
    private GroupItem settingsNode;

    public GeneralPanel(SettingsContext context) {
        // As a slave the program answers a master; as a master it sends requests to a slave.
        String[] modeNames = { "Slave", "Master" };
        // Starts as Slave. Controller.start opens a client only when this reads "Master" and
        // serves the register list for any other value.
        LocalOptionData mode = new LocalOptionData(modeNames, "Slave");
        ChoiceItem modeSetting = new ChoiceItem("Mode",
                "Act as a Modbus slave or as a Modbus master", modeNames);
        modeSetting.setMnemonic('M');

        // Slave ids of a Modbus device run from 1 to 247.
        LocalIntData slaveId = new LocalIntData(1, 247, 1);
        EditorItem slaveIdSetting = new EditorItem("Slave ID",
                "Slave id (1 to 247): this slave's, or the slave to send requests to");
        slaveIdSetting.setMnemonic('I');

        // Tracing starts off.
        BooleanConstraint trace = new BooleanConstraint(false);
        CheckBoxField traceSetting = new CheckBoxField();
        traceSetting.setLabel("Trace");
        traceSetting.setToolTip("Enable tracing");
        traceSetting.setMnemonic('T');

        // Names, types and the editor array below are parallel, with entry i of each being the
        // same setting.
        String[] names = { "mode", "slaveid", "trace" };
        Class[] types = { OptionData.class, IntData.class, BooleanData.class };
        settingsData = new LocalRecordData(names, types);
        settingsData.setField("mode", mode);
        settingsData.setField("slaveid", slaveId);
        settingsData.setField("trace", trace);

        settingsNode = new GroupItem(names, new EditorItem[] { modeSetting,
                slaveIdSetting, traceSetting });
        settingsNode.setTitle("General Settings");
        settingsNode.setLabel("General");
    }

    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    /** "Slave" or "Master". */
    public final String getMode() {
        // Returns the chosen label exactly as spelled in modeNames, so callers compare against
        // "Slave" or "Master".
        return ((StringData) settingsData.getField("mode")).getValue();
    }

    public final int getSlaveId() {
        // Within the range of 1 to 247 that the field was built with, and 1 until changed.
        return ((IntData) settingsData.getField("slaveid")).getValue();
    }

    /** The trace flag. */
    public final BooleanData getTrace() {
        // Gives the setting's data object rather than its current flag, so the caller can read or
        // set it directly.
        return (BooleanData) settingsData.getField("trace");
    }
}
