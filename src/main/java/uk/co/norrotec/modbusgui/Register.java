package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;

/**
 * One entry of the register list: its table, address, type, radix and value. Coils and discrete
 * inputs are one bit; their type is not used.
 */
public final class Register extends LocalRecordData {

    public static final String[] TABLES = { "Coil", "Discrete Input",
            "Input Register", "Holding Register" };

    /** S = signed, U = unsigned, then the number of bits. */
    public static final String[] TYPES = { "S16", "U16", "S32", "U32", "S64", "U64" };

    static final String[] RADIXES = { "2", "8", "10", "16" };

    static final String[] NAMES = { "table", "address", "type", "radix", "value" };

    private static final Class[] CLASSES = { OptionData.class, IntData.class,
            OptionData.class, OptionData.class, NumberData.class };

    /** A holding register at address 0, S16, shown in decimal, with the value 0. */
    public Register() {
        super(NAMES, CLASSES);
        setField("table", new LocalOptionData(TABLES, "Holding Register"));
        setField("address", new LocalIntData(0, 65535, 0));
        setField("type", new LocalOptionData(TYPES, "S16"));
        setField("radix", new LocalOptionData(RADIXES, "10"));
        setField("value", new LocalNumberData());
        dataChanged(null);
        addListener(new RegisterValueListener(this));
    }

    /** The size in bytes of a value of the type. */
    public static int getSize(String type) {
        return Integer.parseInt(type.substring(1)) / 8;
    }

    public static boolean isSigned(String type) {
        return type.startsWith("S");
    }

    public static boolean isUnsigned(String type) {
        return type.startsWith("U");
    }

    public static String getTypeName(boolean unsigned, int size) {
        return (unsigned ? "U" : "S") + size * 8;
    }

    public final String getTable() {
        return ((StringData) getField("table")).getValue();
    }

    public final int getAddress() {
        return ((IntData) getField("address")).getValue();
    }

    public final String getType() {
        return ((StringData) getField("type")).getValue();
    }

    /** The radix the value is shown in. */
    public final int getRadix() {
        return Integer.parseInt(((StringData) getField("radix")).getValue());
    }

    public final LocalNumberData getValue() {
        return (LocalNumberData) getField("value");
    }

    /** True for coils and discrete inputs. */
    final boolean isBit() {
        return getTable().equals(TABLES[0]) || getTable().equals(TABLES[1]);
    }

    /**
     * Keeps the value's type in step with the table and type, then passes the change on.
     */
    @Override
    public final void dataChanged(DataEvent event) {
        if (isBit())
            getValue().initType(true, 0);
        else
            getValue().initType(isUnsigned(getType()), getSize(getType()));
        super.dataChanged(event);
    }
}
