/*
 * Adapts the two tables of a ReadWriteMultipleFrame to the DataModel that ModbusFunctions reads
 * and writes. Each address is located by a linear search of the matching table's address array.
 * Register size and signedness come from the frame's type as captured at construction, so one map
 * serves one request.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.DataModel;

final class ReadWriteRegisterMap extends DataModel {

    // Values written to this map go to the frame's read table;
    // values read from it come from the frame's write table.
    private String registerType;
    private int[] writeAddresses;
    private int[] readAddresses;
    private NumberData[] writeData;
    private NumberData[] readData;
    
    ReadWriteRegisterMap(ReadWriteMultipleFrame frame) {
        super(frame.factory.getSession().getFormat(), null);
        this.writeData = ReadWriteMultipleFrame.getReadTable(frame).getValues();
        this.readData = ReadWriteMultipleFrame.getWriteTable(frame).getValues();
        this.writeAddresses = ReadWriteMultipleFrame.getReadTable(frame).getAddresses();
        this.readAddresses = ReadWriteMultipleFrame.getWriteTable(frame).getAddresses();
        // The type is read once, so every register in the map has the same size and signedness.
        this.registerType = frame.getRegisterType();
    }

    @Override
    public int getRegisterSize(int address) {
        return Register.getSize(registerType);
    }

    /**
     * Returns the first matching index, so a duplicate address resolves to its earliest entry. An
     * address not in the array throws ModbusException with code 2.
     */
    private static int indexOf(int addr, int[] addresses)
            throws ModbusException {
        for (int i = 0; i < addresses.length; i++)
            if (addresses[i] == addr)
                return i;

        throw new ModbusException(2);
    }

    @Override
    public boolean isSigned(int address) {
        return Register.isSigned(registerType);
    }

    @Override
    public void writeLong(int address, long v)
            throws ModbusException {
        int i = indexOf(address, writeAddresses);
        NumberData value = writeData[i];
        // A value out of range for its field is dropped without error, and writeLong returns
        // normally.
        try {
        	value.setLong(v);
        } catch (RangeException ex) {
        	// ignore
        	return;
        }
    }

    @Override
    public void writeDouble(int address, double v)
            throws ModbusException {
        int i = indexOf(address, writeAddresses);
        NumberData value = writeData[i];
        try {
        	// As in writeLong, a RangeException is swallowed and the value is not passed on.
        	value.setDouble(v);
        } catch (RangeException ex) {
        	// ignore
        	return;
        }
    }

    @Override
    public long readLong(int address) throws ModbusException {
        int i = indexOf(address, readAddresses);
        NumberData value = readData[i];
        // Reads never fail on range; only an unknown address throws.
        return value.getLong();
    }

    @Override
    public double readDouble(int address)
    throws ModbusException {
        int i = indexOf(address, readAddresses);
        NumberData value = readData[i];
        return value.getDouble();
    }


}
