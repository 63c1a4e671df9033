package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.modbus.MapSize;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.DataModel;
import uk.co.norrotec.modbus.ValueFormat;

/**
 * Register map backed by an array of bytes, one byte per address.
 */
public final class ByteArrayRegisters 
	extends DataModel {

	
    private byte[] bytes;
    private int offset;

    /**
     * Creates an instance of this class.
     * @param offs The address of the first byte.
     * @param b Array of bytes that is read and written.
     */
    public ByteArrayRegisters(int offs, byte[] b) {
        super(new ValueFormat(
                false, false, false), null);
        offset = offs;
        bytes = b;
        
        // Sets both the word and bit counts to 65536. A RangeException from either setter is
        // ignored.
        MapSize mapSize = getMapSize();
        try {
            mapSize.getWords().setValue(65536);
            mapSize.getBits().setValue(65536);
        } catch (RangeException ex) {
        	// ignore
        }
    }

    @Override
    public void writeLong(int addr, long val)
            throws ModbusException {
        try {
            // The address is shifted by the offset. With offset 100 and 8 bytes, addresses
            // 100..107 are valid. Anything below or above that range throws ModbusException 2.
            addr -= offset;
            // Only the low 8 bits of the value are stored.
            bytes[addr] = (byte) val;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModbusException(2);
        }
    }

    @Override
    public long readLong(int addr) throws ModbusException {
        try {
            addr -= offset;
            // The byte is sign-extended, so a stored 0xFF reads back as -1.
            return bytes[addr];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ModbusException(2);
        }
    }

    @Override
    public int getRegisterSize(int address) {
        return 0;
    }

    @Override
    public int getWordCount() {
        return 0;
    }

    @Override
    public int getBitCount() {
        return 0;
    }


}
