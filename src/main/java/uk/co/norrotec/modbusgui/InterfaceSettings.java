package uk.co.norrotec.modbusgui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JComboBox;

import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.transport.Transport;

/**
 * An interface to the slave or to the master: the chosen kind ("type") and the settings of each
 * kind. Only the chosen kind's settings are enabled.
 */
public final class InterfaceSettings extends SettingsBase {

    private InterfaceSettingsBase[] kinds;
    private String[] kindNames;
    private ChoiceItem typeSetting;
    private GroupItem settingsNode;
    private LocalRecordData settingsData;

    /** The flags of the last applyState, replayed when the type changes. */
    private boolean parentEnabled = true;
    private boolean polling = false;

    public InterfaceSettings(SettingsContext context, String name, boolean master) {
        kinds = new InterfaceSettingsBase[] { new SocketSettings(context),
                new SerialSettings(context) };

        // Field 0 is the type; field i + 1 holds kind i under its name. The type options are the
        // kinds' titles.
        String[] names = new String[kinds.length + 1];
        Class[] types = new Class[kinds.length + 1];
        EditorItem[] items = new EditorItem[kinds.length + 1];
        kindNames = new String[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            kindNames[i] = kinds[i].getSettingsNode().getTitle();
            names[i + 1] = kinds[i].getName();
            types[i + 1] = RecordData.class;
            items[i + 1] = kinds[i].getSettingsNode();
        }

        LocalOptionData type = new LocalOptionData(kindNames, kindNames[0]);
        typeSetting = new ChoiceItem("Interface", "Socket or serial port", kindNames);
        typeSetting.setMnemonic('I');
        // A kind's settings are enabled as soon as it is chosen, before the dialog stores it.
        ((JComboBox) typeSetting.getComponent()).addActionListener(new KindListener());
        names[0] = "type";
        types[0] = OptionData.class;
        items[0] = typeSetting;

        settingsData = new LocalRecordData(names, types);
        settingsData.setField("type", type);
        for (int i = 0; i < kinds.length; i++)
            settingsData.setField(names[i + 1], kinds[i].getSettings());
        type.addListener(new DataChangeListener(this));

        settingsNode = new GroupItem(names, items);
        String title = master ? "Interface to Master" : "Interface to Slave";
        settingsNode.setTitle(title);
        settingsNode.setLabel(title);
    }

    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    /** The chosen kind. */
    public final InterfaceSettingsBase getSelected() {
        String type = ((StringData) settingsData.getField("type")).getValue();
        int i = 0;
        while (!kindNames[i].equals(type))
            i++;
        return kinds[i];
    }

    /** Opens a new connection of the chosen kind. */
    public final Transport openConnection() throws IOException {
        return getSelected().openConnection();
    }

    @Override
    public final void applyState(boolean parentEnabled, boolean polling) {
        this.parentEnabled = parentEnabled;
        this.polling = polling;
        super.applyState(parentEnabled, polling);
        boolean b = enabled && parentEnabled;
        // The kind, like the serial port, can be changed only while not running.
        typeSetting.setEnabled(b && !polling);
        enableKind(getSelected().getSettingsNode().getTitle());
    }

    /** Enables the settings of the kind named type only. */
    private void enableKind(String type) {
        boolean b = enabled && parentEnabled;
        for (int i = 0; i < kinds.length; i++)
            kinds[i].applyState(b && kindNames[i].equals(type), polling);
    }

    /**
     * Re-applies the state of the last applyState(boolean, boolean) after the type has changed.
     * The flag passed in is this section's own, which applyState already takes into account.
     */
    final void applyState(boolean enabled) {
        applyState(parentEnabled, polling);
    }

    private final class KindListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            enableKind((String) ((JComboBox) e.getSource()).getSelectedItem());
        }
    }
}
