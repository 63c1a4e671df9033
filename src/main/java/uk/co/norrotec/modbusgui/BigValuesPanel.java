/*
 * Holds three flags that decide how values wider than 16 bits are laid out, with a checkbox editor
 * for each. The constructor builds the flags, the record that stores them under fixed names, and
 * the group of editors. getFormat reads that record again on every call, so a ValueFormat reflects
 * the flags at the moment it is made. resetValues puts back the same defaults that the constructor
 * sets.
 */
package uk.co.norrotec.modbusgui;

import javax.swing.JFrame;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.gui.CheckBoxField;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.HelpViewer;
import uk.co.norrotec.gui.SettingsDialog;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.modbus.ValueFormat;
import uk.co.norrotec.values.BooleanConstraint;

/**
 * The 32/64-bit Values settings: how values bigger than 16 bits are addressed and ordered.
 */
public final class BigValuesPanel extends SettingsBase {

    /**
     * Kept so that createDialog can put the context's name in front of the dialog title.
     */
    private SettingsContext context;
    /**
     * Record of the three flags, keyed by the names that getFlag and resetValues use; getSettings
     * hands out this object.
     */
    private LocalRecordData settingsData;
    private GroupItem settingsNode;

    public BigValuesPanel(SettingsContext context, Executor executor) {
        this.context = context;

        // Packed is the usual layout: a 32-bit value takes two addresses, one per 16-bit word.
        BooleanConstraint packed = new BooleanConstraint(true);
        CheckBoxField packedSetting = new CheckBoxField();
        packedSetting.setLabel("Packed");
        packedSetting.setToolTip("Each 16-bit word of a value takes an address (otherwise one address per value)");
        packedSetting.setMnemonic('P');

        // Default off: the most significant 16-bit word comes first.
        BooleanConstraint wordSwapped = new BooleanConstraint(false);
        CheckBoxField wordSwappedSetting = new CheckBoxField();
        wordSwappedSetting.setLabel("Words Swapped");
        wordSwappedSetting.setToolTip("Least significant 16-bit word first");
        wordSwappedSetting.setMnemonic('W');

        // Default off: the most significant byte comes first within each word.
        BooleanConstraint byteSwapped = new BooleanConstraint(false);
        CheckBoxField byteSwappedSetting = new CheckBoxField();
        byteSwappedSetting.setLabel("Bytes Swapped");
        byteSwappedSetting.setToolTip("Least significant byte first in each 16-bit word");
        byteSwappedSetting.setMnemonic('B');

        // Names, types and the editor array below are parallel, with entry i of each describing
        // the same flag, so add or reorder them together.
        String[] names = { "packed", "wordswapped", "byteswapped" };
        Class[] types = { BooleanData.class, BooleanData.class, BooleanData.class };
        settingsData = new LocalRecordData(names, types);
        settingsData.setField("packed", packed);
        settingsData.setField("wordswapped", wordSwapped);
        settingsData.setField("byteswapped", byteSwapped);

        // The group gets the same names array, matched index by index with the editors.
        settingsNode = new GroupItem(names, new EditorItem[] { packedSetting,
                wordSwappedSetting, byteSwappedSetting });
        settingsNode.setTitle("32/64-bit Values Settings");
        settingsNode.setLabel("32/64-bit Values");
    }

    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    /** The format as the settings stand. */
    public final ValueFormat getFormat() {
        // Built from the flags as they stand at this call; with the defaults that is packed true,
        // words swapped false and bytes swapped false.
        return new ValueFormat(getFlag("packed"), getFlag("wordswapped"),
                getFlag("byteswapped"));
    }

    private boolean getFlag(String name) {
        // The cast relies on every field being declared BooleanData in the types array.
        return ((BooleanData) settingsData.getField(name)).getValue();
    }

    /** Restores the defaults. */
    public final void resetValues() {
        ((BooleanData) settingsData.getField("packed")).setValue(true);
        ((BooleanData) settingsData.getField("wordswapped")).setValue(false);
        ((BooleanData) settingsData.getField("byteswapped")).setValue(false);
    }

    /**
     * Opens the editors on this panel's own record, linked to the big-values section of the help.
     */
    public final SettingsDialog createDialog(JFrame owner, HelpViewer help) {
        SettingsDialog dialog = SettingsDialog.create(owner, settingsData,
                settingsNode, new HelpLink(help, "settings#bigvalues_settings"));
        // The context name goes first, so a context named Pump gives a title that starts with
        // "Pump: ".
        dialog.setTitle(context.getName() + ": " + dialog.getTitle());
        return dialog;
    }
}
