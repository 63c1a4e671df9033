package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.DataSource;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.modbus.AddressMap;
import uk.co.norrotec.modbus.DataModel;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ValueFormat;

/**
 * The register list as the data model that the slave serves (its listeners are the
 * RegisterModel's). The registers are one memory: the Address Mapping
 * takes an address of any table to the register at that address (or to a bit of it), whatever
 * the register's table.
 */
public final class GuiRegisters extends DataModel implements DataSource {

    private final RegisterModel list;
    private final ValueFormat format;
    private final boolean slave;

    GuiRegisters(RegisterModel list, ValueFormat format, AddressMap map,
            boolean slave) {
        super(format, map);
        this.list = list;
        this.format = format;
        this.slave = slave;
    }

    /** The register at an address; code 2 if there is none. */
    private Register find(int address) throws ModbusException {
        for (int i = 0; i < list.size(); i++) {
            Register r = (Register) list.get(i);
            if (r.getAddress() == address)
                return r;
        }
        throw new ModbusException(2, "No register at address " + address);
    }

    private static int getSize(Register r) {
        return r.isBit() ? 0 : Register.getSize(r.getType());
    }

    /** The number of addresses a register covers. */
    private int getSpan(Register r) {
        return format.getAddressIncrement(getSize(r));
    }

    public final int getRegisterSize(int address) {
        return getSize(find(address));
    }

    public final boolean isSigned(int address) {
        Register r = find(address);
        return !r.isBit() && Register.isSigned(r.getType());
    }

    public final long readLong(int address) throws ModbusException {
        return find(address).getValue().getLong();
    }

    public final void writeLong(int address, long value) throws ModbusException {
        try {
            find(address).getValue().setLong(value);
        } catch (RangeException e) {
            throw new ModbusException(3, e.getMessage());
        }
    }

    /**
     * Refuses a register outside the Address Mapping (below the base address, past the last
     * address, or a coil or discrete input while those are mapped onto bits of registers), and
     * registers that overlap in a table. As a slave the list is one memory, so there registers
     * of different tables must not overlap either.
     */
    public final void checkConsistency() throws ValueException {
        super.checkConsistency();
        // Address 0 of a table is at the base address.
        int base = getHoldingRegisterIndex(0);
        for (int i = 0; i < list.size(); i++) {
            Register r = (Register) list.get(i);
            int a = r.getAddress();
            if (a < base)
                throw new ValueException(getName(r) + " is below the base address "
                        + base);
            if (a + getSpan(r) > 65536)
                throw new ValueException(getName(r) + " goes past address 65535");
            if (r.isBit() && (r.getTable().equals(Register.TABLES[0])
                    ? getCoilSize() : getDiscreteInputSize()) != 0)
                throw new ValueException(getName(r) + ": " + r.getTable()
                        + "s are mapped onto bits of registers");
            for (int j = 0; j < i; j++) {
                Register o = (Register) list.get(j);
                int b = o.getAddress();
                if ((slave || o.getTable().equals(r.getTable()))
                        && a < b + getSpan(o) && b < a + getSpan(r))
                    throw new ValueException(getName(o) + " and " + getName(r)
                            + " overlap");
            }
        }
    }

    private static String getName(Register r) {
        return r.getTable() + " " + r.getAddress();
    }

    // The list's listeners

    public final void addListener(DataListener listener) {
        list.addListener(listener);
    }

    public final void removeListener(DataListener listener) {
        list.removeListener(listener);
    }
}
