package uk.co.norrotec.modbusgui;

import uk.co.norrotec.modbus.ValueFormat;

/**
 * What the command windows and the Controller use of the register list and value format.
 */
public final class Session {

    private final RegisterModel registerModel;
    private final BigValuesPanel bigValues;

    Session(RegisterModel registerModel, BigValuesPanel bigValues) {
        this.registerModel = registerModel;
        this.bigValues = bigValues;
    }

    public final GuiRegisters getRegisters() {
        return registerModel.getRegisters();
    }

    /** The format of the 32/64-bit Values settings as they stand. */
    public final ValueFormat getFormat() {
        return bigValues.getFormat();
    }
}
