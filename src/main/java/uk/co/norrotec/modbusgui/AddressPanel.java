/*
 * Holds the address mapping settings in a record of five fields and shows them through a matching
 * group of editor items. getAddressMap reads the record afresh on each call, so a map built after
 * the settings change reflects them. Every table shares one base, and the coil and discrete input
 * multipliers are parsed from the chosen option strings. createDialog edits the same record that
 * getSettings returns, and resetValues puts back the values given at construction.
 */
package uk.co.norrotec.modbusgui;

import javax.swing.JFrame;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.CheckBoxField;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.HelpViewer;
import uk.co.norrotec.gui.SettingsDialog;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.modbus.AddressMap;
import uk.co.norrotec.values.BooleanConstraint;

/**
 * The Address Mapping settings: how the addresses of the four Modbus tables map onto the register
 * list when serving. Address n of a table is register base + n / k, bit n % k, where k is 1 for
 * the registers and the number of coils (or discrete inputs) per register; bits are counted from
 * bit 0 of the register's first byte on the wire.
 */
public final class AddressPanel extends SettingsBase {

    /**
     * The options for bits per register; getBits parses the chosen one as a number, and "1" means
     * one register for each coil or input.
     */
    private static final String[] BITS_NAMES = { "1", "16", "32", "64" };

    /**
     * Used only to prefix the dialog title with the program name.
     */
    private SettingsContext context;
    private LocalRecordData settingsData;
    private GroupItem settingsNode;

    public AddressPanel(SettingsContext context, Executor executor) {
        this.context = context;

        // A register address from 0 to 65535, defaulting to 0.
        LocalIntData base = new LocalIntData(0, 65535, 0);
        EditorItem baseSetting = new EditorItem("Base Address",
                "Register address of address 0 in every table");
        baseSetting.setMnemonic('B');

        LocalOptionData coilBits = new LocalOptionData(BITS_NAMES, "1");
        ChoiceItem coilBitsSetting = new ChoiceItem("Coils per Register",
                "1: a register of its own for each coil; 16, 32, 64: coils are the bits of registers of that size",
                BITS_NAMES);
        coilBitsSetting.setMnemonic('C');

        BooleanConstraint coilSwapped = new BooleanConstraint(false);
        CheckBoxField coilSwappedSetting = new CheckBoxField();
        coilSwappedSetting.setLabel("Coil Words Swapped");
        coilSwappedSetting.setToolTip("Swap the two bytes of each 16-bit word of the registers that hold the coils");
        coilSwappedSetting.setMnemonic('W');

        LocalOptionData inputBits = new LocalOptionData(BITS_NAMES, "1");
        ChoiceItem inputBitsSetting = new ChoiceItem("Discrete Inputs per Register",
                "1: a register of its own for each input; 16, 32, 64: inputs are the bits of registers of that size",
                BITS_NAMES);
        inputBitsSetting.setMnemonic('D');

        BooleanConstraint inputSwapped = new BooleanConstraint(false);
        CheckBoxField inputSwappedSetting = new CheckBoxField();
        inputSwappedSetting.setLabel("Discrete Input Words Swapped");
        inputSwappedSetting.setToolTip("Swap the two bytes of each 16-bit word of the registers that hold the discrete inputs");
        inputSwappedSetting.setMnemonic('S');

        // The same names key the record fields and, in the same order, the editor items of the
        // group.
        String[] names = { "base", "coilbits", "coilswapped", "inputbits", "inputswapped" };
        Class[] types = { IntData.class, OptionData.class, BooleanData.class,
                OptionData.class, BooleanData.class };
        settingsData = new LocalRecordData(names, types);
        settingsData.setField("base", base);
        settingsData.setField("coilbits", coilBits);
        settingsData.setField("coilswapped", coilSwapped);
        settingsData.setField("inputbits", inputBits);
        settingsData.setField("inputswapped", inputSwapped);

        settingsNode = new GroupItem(names, new EditorItem[] { baseSetting,
                coilBitsSetting, coilSwappedSetting, inputBitsSetting,
                inputSwappedSetting });
        settingsNode.setTitle("Address Mapping Settings");
        settingsNode.setLabel("Address Mapping");
    }

    /**
     * This is the live record, so edits made through it show in the next getAddressMap.
     */
    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    /** A new map as the settings stand. */
    public final AddressMap getAddressMap() {
        // A new map is built on every call; for example, with base 100 and 16 coils per register,
        // coil 35 is register 102, bit 3, and DataModel.getCoilSize gives 16 / 8 = 2 bytes, while
        // a choice of "1" gives 0.
        AddressMap map = new AddressMap();
        int base = ((IntData) settingsData.getField("base")).getValue();
        try {
            // All four tables take the same base.
            map.getCoils().setBase(base);
            map.getDiscreteInputs().setBase(base);
            map.getInputRegisters().setBase(base);
            map.getHoldingRegisters().setBase(base);
            // The multipliers come from the option strings, so "32" sets 32 coils per register.
            map.setCoilMultiplier(getBits("coilbits"));
            map.setDiscreteInputMultiplier(getBits("inputbits"));
        } catch (ValueException e) {
            // The settings only hold bases and multipliers that the map takes.
        }
        map.setCoilWordsSwapped(((BooleanData) settingsData.getField("coilswapped")).getValue());
        map.setDiscreteInputWordsSwapped(((BooleanData) settingsData
                .getField("inputswapped")).getValue());
        return map;
    }

    private int getBits(String name) {
        // Parses the selected option string as an integer, so "64" gives 64.
        return Integer.parseInt(((StringData) settingsData.getField(name)).getValue());
    }

    /** Restores the defaults. */
    public final void resetValues() {
        // These are the same values the fields were created with: base 0, one bit per register,
        // and no swaps.
        try {
            ((IntData) settingsData.getField("base")).setValue(0);
            ((StringData) settingsData.getField("coilbits")).setValue("1");
            ((StringData) settingsData.getField("inputbits")).setValue("1");
        } catch (RangeException e) {
            // The defaults are in range.
        }
        ((BooleanData) settingsData.getField("coilswapped")).setValue(false);
        ((BooleanData) settingsData.getField("inputswapped")).setValue(false);
    }

    public final SettingsDialog createDialog(JFrame owner, HelpViewer help) {
        // Each call builds a new dialog over the same record and editor group.
        SettingsDialog dialog = SettingsDialog.create(owner, settingsData,
                settingsNode, new HelpLink(help, "settings#address_settings"));
        dialog.setTitle(context.getName() + ": " + dialog.getTitle());
        return dialog;
    }
}
