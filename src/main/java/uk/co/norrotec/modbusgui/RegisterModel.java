package uk.co.norrotec.modbusgui;

import java.util.ArrayList;
import java.util.List;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.ListenableData;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;

/**
 * The register list: an array of Registers, and the editor items of its columns. A change of any
 * register is passed on as a change of the list.
 */
public final class RegisterModel extends ListenableData implements ArrayData,
        DataListener {

    private final List registers = new ArrayList();
    private final GroupItem settingsGroup;
    private final ModbusSettings settings;

    RegisterModel(ModbusSettings settings) {
        this.settings = settings;
        settingsGroup = createColumns();
    }

    /** Editor items for the fields of a Register. */
    static GroupItem createColumns() {
        ChoiceItem table = new ChoiceItem("Table", "Modbus table of the register",
                Register.TABLES);
        table.setMnemonic('T');
        EditorItem address = new EditorItem("Address", "Address in the table (0 to 65535)");
        address.setMnemonic('A');
        ChoiceItem type = new ChoiceItem("Type",
                "Type of value: S = signed, U = unsigned, then the number of bits",
                Register.TYPES);
        type.setMnemonic('Y');
        ChoiceItem radix = new ChoiceItem("Radix", "Radix the value is shown in",
                Register.RADIXES);
        radix.setMnemonic('R');
        EditorItem value = new EditorItem("Value", "Value of the register");
        value.setMnemonic('V');

        GroupItem group = new GroupItem(Register.NAMES, new EditorItem[] { table,
                address, type, radix, value });
        group.setTitle("Register");
        group.setLabel("Registers");
        return group;
    }

    /**
     * The list as served to a master, with the mode, address mapping and value format as the
     * settings stand.
     */
    public final GuiRegisters getRegisters() {
        boolean slave = settings.getGeneral().getMode().equals("Slave");
        // The Address Mapping is the slave's: as a master, table addresses are sent as they are.
        return new GuiRegisters(this, settings.getBigValues().getFormat(),
                slave ? settings.getAddress().getAddressMap() : null, slave);
    }

    /** The columns of the register table. */
    public final EditorItem getSettingsGroup() {
        return settingsGroup;
    }

    /** The list itself (an ArrayData of Registers). */
    public final Object getSettings() {
        return this;
    }

    public final void add(Register register) {
        registers.add(register);
        register.addListener(this);
        fireDataChanged();
    }

    public final void delete(Register register) {
        if (registers.remove(register)) {
            register.removeListener(this);
            fireDataChanged();
        }
    }

    public final void deleteAll() {
        clear();
    }

    public final int size() {
        return registers.size();
    }

    public final Object get(int index) {
        return registers.get(index);
    }

    public final void clear() {
        if (registers.isEmpty())
            return;
        for (int i = 0; i < registers.size(); i++)
            ((Register) registers.get(i)).removeListener(this);
        registers.clear();
        fireDataChanged();
    }

    /** Appends a new default register. */
    public final Object add() {
        Register register = new Register();
        add(register);
        return register;
    }

    /** Copies the registers of another list. */
    public final void setValue(Object value) throws ValueException {
        ArrayData other = (ArrayData) value;
        clear();
        for (int i = 0; i < other.size(); i++)
            ((Register) add()).setValue(other.get(i));
    }

    public final void dataChanged(DataEvent event) {
        fireDataChanged();
    }
}
