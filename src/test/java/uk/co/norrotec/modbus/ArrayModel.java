package uk.co.norrotec.modbus;

/**
 * A model for the tests: bits at 0..99, 16-bit registers at 100..149,
 * 32-bit values at 150..199 (two addresses each); nothing from 200.
 */
final class ArrayModel extends DataModel {
    final long[] v = new long[200];

    ArrayModel(AddressMap map) {
        super(new ValueFormat(true, false, false), map);
    }

    public int getRegisterSize(int a) {
        return a < 100 ? 0 : a >= 150 && a < 200 ? 4 : 2;
    }

    public long readLong(int a) {
        try {
            return v[a];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModbusException(2);
        }
    }

    public void writeLong(int a, long x) {
        try {
            v[a] = x;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModbusException(2);
        }
    }
}
