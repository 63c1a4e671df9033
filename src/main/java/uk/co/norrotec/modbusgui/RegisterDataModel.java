package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.modbus.DataModel;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ValueFormat;

/**
 * Data model over value cells of one register type, each at its own address. Values read from
 * the slave are set in the cells; values to send are taken from them.
 */
public final class RegisterDataModel extends DataModel {

    private String registerType;
    private int[] addresses;
    private NumberData[] values;

    public RegisterDataModel(ValueFormat format, String type, int[] addrs, NumberData[] vals) {
        super(format, null);
        this.registerType = type;
        this.addresses = addrs;
        this.values = vals;
    }

    public int getRegisterSize(int address) {
        return Register.getSize(registerType);
    }

    public boolean isSigned(int address) {
        return Register.isSigned(registerType);
    }

    /**
     * An address not in the table throws ModbusException 2.
     */
    private int indexOf(int address) throws ModbusException {
        for (int i = 0; i < addresses.length; i++)
            if (addresses[i] == address)
                return i;
        throw new ModbusException(2);
    }

    /**
     * A value out of range for its cell is dropped; the others are still set.
     */
    public void writeLong(int address, long v) throws ModbusException {
        NumberData value = values[indexOf(address)];
        try {
            value.setLong(v);
        } catch (RangeException ex) {
            // ignore
        }
    }

    public long readLong(int address) throws ModbusException {
        return values[indexOf(address)].getLong();
    }

}
