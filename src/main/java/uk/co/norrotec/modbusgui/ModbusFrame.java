/*
 * Base of the command dialogs, building a form whose fields a subclass declares in setupFields
 * through setFieldCount and the addField helpers. The constructor turns the collected names,
 * types, editors and values into a record and a group editor, and adds the subclass's extra
 * components. It then wires every field to store itself when left or chosen, loads the form, and
 * adds Send, Close and Help. Send stores and checks the whole form, runs execute on the
 * controller's current client and reloads the form so results appear. The loading flag keeps a
 * reload from being stored back field by field.
 */
package uk.co.norrotec.modbusgui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.BaseDialog;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;

/**
 * Base of the command dialogs: a form of fields (the slave id first, then the fields the
 * subclass adds in setupFields), the components added by createComponents, and the buttons Send,
 * Close and Help. Send stores the form, checks it, and runs execute on the current client.
 */
public abstract class ModbusFrame extends BaseDialog {

    /**
     * Choices of the radix field; "10U" is unsigned decimal, which getRadix maps to 0.
     */
    private static final String[] RADIXES = { "2", "8", "10", "10U", "16" };

    protected GuiFactory factory;
    protected Controller controller;
    protected JPanel contentPanel;

    private HelpLink help;
    private boolean hasResults;
    private String[] names;
    private Class[] types;
    private EditorItem[] items;
    private Object[] values;
    private int fieldCount;
    private LocalRecordData fieldData;
    private GroupItem fieldNode;
    /**
     * True while loadFields runs, so that storeField ignores events fired while the editors are
     * being set.
     */
    private boolean loading;

    private LocalIntData slaveIdData;
    private LocalIntData addressData;
    private LocalIntData countData;
    private LocalOptionData typeData;
    private LocalOptionData radixData;

    protected ModbusFrame(SettingsContext app, GuiFactory factory,
                          Controller controller, HelpLink help) {
        super(app.getMainFrame(), app.getName());
        setModal(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.factory = factory;
        this.controller = controller;
        this.help = help;

        // setupFields must call setFieldCount first, since that allocates the arrays addField
        // fills and adds the Slave ID; the record and group below are built from those arrays.
        setupFields();
        fieldData = new LocalRecordData(names, types);
        for (int i = 0; i < fieldCount; i++)
            fieldData.setField(names[i], values[i]);
        fieldNode = new GroupItem(names, items);

        contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(fieldNode.getComponent());
        // Runs after the field group is in the panel, so a subclass's components appear below the
        // fields.
        createComponents();

        // Each field is stored as soon as it is left or chosen, so that the tables follow it.
        for (int i = 0; i < fieldCount; i++) {
            JComponent c = items[i].getComponent();
            FieldListener l = new FieldListener(i);
            c.addFocusListener(l);
            if (c instanceof JTextField)
                ((JTextField) c).addActionListener(l);
            else if (c instanceof JComboBox)
                ((JComboBox) c).addActionListener(l);
        }
        // Fills the editors from the initial values with the loading flag set.
        loadFields();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton send = new JButton("Send"); //$NON-NLS-1$
        send.addActionListener(new ButtonListener(0));
        buttons.add(send);
        JButton close = new JButton("Close"); //$NON-NLS-1$
        close.addActionListener(new ButtonListener(1));
        buttons.add(close);
        JButton helpButton = new JButton("Help"); //$NON-NLS-1$
        helpButton.addActionListener(new ButtonListener(2));
        buttons.add(helpButton);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    protected abstract void setupFields();

    protected void createComponents() {
    }

    protected abstract void execute(ModbusClient master) throws ModbusException;

    /**
     * Hook checked by send after the form is stored and before execute; returning false stops the
     * send with no message from here.
     */
    protected boolean validateCount() {
        return true;
    }

    /**
     * Sets the number of fields, including the Slave ID field, which is added here as the first.
     */
    protected final void setFieldCount(int count) {
        // The arrays hold exactly count fields and a further addField throws
        // ArrayIndexOutOfBoundsException, so count includes the Slave ID, e.g. 3 for Slave ID,
        // address and count.
        names = new String[count];
        types = new Class[count];
        items = new EditorItem[count];
        values = new Object[count];
        fieldCount = 0;
        // Slave ID lies between 0 and 247 and starts at 1.
        slaveIdData = new LocalIntData(0, 247, 1);
        addField("slaveid", IntData.class, //$NON-NLS-1$
                new EditorItem("Slave ID", "Slave to send the request to (0 = broadcast)"), //$NON-NLS-1$ //$NON-NLS-2$
                slaveIdData);
    }

    /**
     * With results, the dialog stays open after a successful Send; without, it closes.
     */
    protected final void setHasResults(boolean hasResults) {
        this.hasResults = hasResults;
    }

    protected final void addField(String name, Class type, EditorItem item, Object value) {
        names[fieldCount] = name;
        types[fieldCount] = type;
        items[fieldCount] = item;
        values[fieldCount] = value;
        fieldCount++;
    }

    protected final void addAddressField() {
        addAddressField("Address of first register"); //$NON-NLS-1$
    }

    protected final void addAddressField(String toolTip) {
        // Addresses lie between 0 and 65535 and start at 0.
        addressData = new LocalIntData(0, 65535, 0);
        addField("address", IntData.class, //$NON-NLS-1$
                new EditorItem("Address", toolTip), addressData); //$NON-NLS-1$
    }

    protected final void addCountField(int max) {
        addCountField(max, "Number of values"); //$NON-NLS-1$
    }

    protected final void addCountField(int max, String toolTip) {
        // Count lies between 1 and max and starts at 1.
        countData = new LocalIntData(1, max, 1);
        addField("count", IntData.class, //$NON-NLS-1$
                new EditorItem("Count", toolTip), countData); //$NON-NLS-1$
    }

    protected final void addTypeField() {
        addTypeField(Register.TYPES);
    }

    protected final void addTypeField(String[] choices) {
        typeData = new LocalOptionData(choices, "S16"); //$NON-NLS-1$
        addField("type", StringData.class, //$NON-NLS-1$
                new ChoiceItem("Type", "Register type", choices), typeData); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected final void addRadixField(String defaultRadix) {
        radixData = new LocalOptionData(RADIXES, defaultRadix);
        addField("radix", StringData.class, //$NON-NLS-1$
                new ChoiceItem("Radix", "Radix of the values shown (10U = unsigned decimal)", //$NON-NLS-1$ //$NON-NLS-2$
                        RADIXES), radixData);
    }

    protected final LocalIntData getAddressData() {
        return addressData;
    }

    protected final LocalIntData getCountData() {
        return countData;
    }

    protected final LocalOptionData getTypeData() {
        return typeData;
    }

    protected final LocalOptionData getRadixData() {
        return radixData;
    }

    /**
     * This getter and the ones below need their field to have been added in setupFields; otherwise
     * the data is null and the call throws NullPointerException.
     */
    protected final int getSlaveId() {
        return slaveIdData.getValue();
    }

    protected final int getAddress() {
        return addressData.getValue();
    }

    protected final int getCount() {
        return countData.getValue();
    }

    protected final String getRegisterType() {
        return typeData.getValue();
    }

    /**
     * "10U" is radix 0, as in RegisterTableModel.
     */
    protected final int getRadix() {
        // e.g. "16" gives 16, "8" gives 8, "10U" gives 0.
        String r = radixData.getValue();
        return r.equals("10U") ? 0 : Integer.parseInt(r); //$NON-NLS-1$
    }

    private void loadFields() {
        loading = true;
        try {
            fieldNode.load(fieldData);
        } finally {
            loading = false;
        }
    }

    /**
     * Stores one field quietly, then shows the form again, since a change can re-type or reformat
     * other fields. A bad value stays in its field and is reported by Send.
     */
    final void storeField(int index) {
        // During loadFields, events from editors being set are not stored back.
        if (loading)
            return;
        try {
            // Writes the editor's content into this field's own data value; on ValueException the
            // field is left as typed and the form is not reloaded.
            items[index].store(values[index]);
        } catch (ValueException e) {
            return;
        }
        loadFields();
    }

    final void send() {
        try {
            // Stores every field at once; a bad value aborts the send with its message, and
            // nothing is sent.
            fieldNode.store(fieldData);
        } catch (ValueException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    "Illegal value", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return;
        }
        if (!validateCount())
            return;
        // The client is fetched on each Send, so the connection as it stands now is used; with
        // none, nothing is sent.
        ModbusClient client = controller.getClient();
        if (client == null) {
            JOptionPane.showMessageDialog(this, "Connection not open", //$NON-NLS-1$
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            execute(client);
        } catch (ModbusException e) {
            // The form is reloaded even on failure, so it shows whatever execute left in the data.
            loadFields();
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        loadFields();
        // Only a dialog with results stays open; with the default, false, it closes after a
        // successful send.
        if (!hasResults)
            dispose();
    }

    private final class FieldListener extends FocusAdapter implements ActionListener {
        private final int index;

        FieldListener(int index) {
            this.index = index;
        }

        public void actionPerformed(ActionEvent e) {
            storeField(index);
        }

        public void focusLost(FocusEvent e) {
            storeField(index);
        }
    }

    private final class ButtonListener implements ActionListener {
        private final int button;

        ButtonListener(int button) {
            this.button = button;
        }

        public void actionPerformed(ActionEvent e) {
            // 0 is Send and 1 is Close, as given in the constructor; any other index shows the
            // help.
            if (button == 0)
                send();
            else if (button == 1)
                dispose();
            else
                help.showHelp(ModbusFrame.this);
        }
    }

}
