/*
 * Builds the top-level settings tree from six sub-panels: general, big values, address, polling
 * master settings, and two interface settings for the slave and master sides. The constructor
 * links each panel's editor node into a GroupItem and each panel's settings object into a
 * LocalRecordData under the same section name, so the editor tree and the stored record are keyed
 * alike. applyState passes a combined enabled flag down to every panel.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.model.LocalRecordData;

/**
 * Top-level settings panel.
 *
 * <pre>
 * -- Settings
 *    | -- General
 *    | -- BigValues
 *    | -- Address
 *    | -- Master
 *    | -- Slave Interface
 *    | -- Master Interface
 * </pre>
 */
public final class ModbusSettings extends SettingsBase {

    private GeneralPanel generalPanel;
    private AddressPanel addressPanel;
    private BigValuesPanel bigValuesPanel;
    private PollingSettings masterSettings;
    private InterfaceSettings slaveInterface;
    private InterfaceSettings masterInterface;
    private GroupItem settingsNode;
    private LocalRecordData settingsData;

    public ModbusSettings(SettingsContext context, Executor executor) {
        generalPanel = new GeneralPanel(context);
        masterSettings = new PollingSettings(context);
        // AddressPanel and BigValuesPanel are the only panels given the executor.
        addressPanel = new AddressPanel(context, executor);
        bigValuesPanel = new BigValuesPanel(context, executor);
        // The two interface settings differ only by their name and the final flag, which is false
        // for the slave side and true for the master side.
        slaveInterface = new InterfaceSettings(context, "slaveinterface",
                false);
        masterInterface = new InterfaceSettings(context, "masterinterface",
                true);
        // names, types and items are parallel arrays. Entry i of each belongs to the same section,
        // so reordering one means reordering all three. "bigvalues" holds bigValuesPanel
        // and "master" holds masterSettings.
        String[] names = new String[] { "general", "bigvalues", "address",
                "master", "slaveinterface", "masterinterface", };
        Class[] types = new Class[] { RecordData.class, RecordData.class,
                RecordData.class, RecordData.class, RecordData.class,
                RecordData.class, };
        EditorItem[] items = new EditorItem[] { generalPanel.getSettingsNode(),
                bigValuesPanel.getSettingsNode(), addressPanel.getSettingsNode(),
                masterSettings.getSettingsNode(), slaveInterface.getSettingsNode(),
                masterInterface.getSettingsNode(), };
        settingsNode = new GroupItem(names, items);
        settingsData = new LocalRecordData(names, types);
        // Each field is filled under the same name used in names, linking a panel's settings
        // object to the section its editor node sits under.
        settingsData.setField("general", generalPanel.getSettings());
        settingsData.setField("bigvalues", bigValuesPanel.getSettings());
        settingsData.setField("address", addressPanel.getSettings());
        settingsData.setField("master", masterSettings.getSettings());
        settingsData.setField("slaveinterface", slaveInterface.getSettings());
        if (masterInterface != null)
            settingsData.setField("masterinterface", masterInterface.getSettings());
        settingsNode.setTitle("Settings");
        settingsNode.setLabel("Settings");
    }

    /**
     * Returns the record whose six fields are the panels' settings objects.
     */
    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    public final GeneralPanel getGeneral() {
        return generalPanel;
    }

    public final PollingSettings getMaster() {
        return masterSettings;
    }

    public final BigValuesPanel getBigValues() {
        return bigValuesPanel;
    }

    public final AddressPanel getAddress() {
        return addressPanel;
    }

    public final InterfaceSettings getSlaveInterface() {
        return slaveInterface;
    }

    public final InterfaceSettings getMasterInterface() {
        return masterInterface;
    }

    @Override
    public final void applyState(boolean parentEnabled, boolean polling) {
        super.applyState(parentEnabled, polling);
        // A section is enabled only when both the parent and this panel are enabled. The polling
        // flag passes through unchanged.
        boolean isEnabled = parentEnabled && this.enabled;
        generalPanel.applyState(isEnabled, polling);
        bigValuesPanel.applyState(isEnabled, polling);
        addressPanel.applyState(isEnabled, polling);
        masterSettings.applyState(isEnabled, polling);
        slaveInterface.applyState(isEnabled, polling);
        if (masterInterface != null)
            masterInterface.applyState(isEnabled, polling);
    }

    /**
     * Only the big values and address panels have their values reset here; the general, polling
     * and interface settings are left as they are.
     */
    public final void reset() {
        bigValuesPanel.resetValues();
        addressPanel.resetValues();
    }

}
