package uk.co.norrotec.modbusgui;

import uk.co.norrotec.modbus.DataModel;
import uk.co.norrotec.modbus.ModbusException;

/**
 * Data model for a mask write: it holds no values, only the size and sign of the frame's register
 * type, which give the size of the masks.
 */
final class MaskWriteRegisterMap extends DataModel {

    private String registerType;

    MaskWriteRegisterMap(MaskWriteRegisterFrame frame) {
        super(frame.factory.getSession().getFormat(), null);
        this.registerType = frame.getRegisterType();
    }

    public int getRegisterSize(int address) {
        return Register.getSize(registerType);
    }

    public boolean isSigned(int address) {
        return Register.isSigned(registerType);
    }

    public long readLong(int address) throws ModbusException {
        throw new ModbusException(2);
    }

    public void writeLong(int address, long v) throws ModbusException {
        throw new ModbusException(2);
    }

}
