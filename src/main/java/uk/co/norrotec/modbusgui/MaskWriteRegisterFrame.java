/*
 * Frame for Modbus function 22, which sends an address plus an AND mask and an OR mask for one
 * holding register. setupFields builds the type, radix, address and two mask fields.
 * createComponents then subscribes to type and radix changes. dataChanged keeps both masks'
 * signedness, size and radix matched to the chosen register type. execute reads the masks as longs
 * and hands them to ModbusFunctions, using a MaskWriteRegisterMap over this frame.
 */
package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.model.LocalNumberData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ModbusClient;

public final class MaskWriteRegisterFrame
    extends ModbusFrame implements DataListener {

    /**
     * Both masks always share the same type and radix, because dataChanged sets them together.
     */
    private LocalNumberData andMask;
    private LocalNumberData orMask;

    public MaskWriteRegisterFrame(
            SettingsContext settingsContext,
            GuiFactory factory,
            Controller controller,
            HelpLink help) {
        super(settingsContext, factory, controller, help);
        setTitle("22 Mask Write Holding Register");
    }

    protected void setupFields() {
        setFieldCount(6);
        setHasResults(false);
        addTypeField();
        addRadixField("10");
        addAddressField();

        // and mask

        andMask = new LocalNumberData();
        EditorItem item = new EditorItem(
                "And Mask",
                "And Mask");
        addField("and",
                NumberData.class,
                item,
                andMask);

        // or mask

        orMask = new LocalNumberData();
        item = new EditorItem(
                "Or Mask",
                "Or Mask");
        addField("or",
                NumberData.class,
                item,
                orMask);
    }

    /**
     * Changes to the type or radix re-run dataChanged. The direct call applies the initial type
     * and radix to both masks.
     */
    protected void createComponents() {

        getTypeData().addListener(this);

        getRadixData().addListener(this);

        // set initial state
        dataChanged(null);
    }

    protected void execute(ModbusClient master)
            throws ModbusException {

        MaskWriteRegisterMap registers
                = new MaskWriteRegisterMap(this);
        ModbusFunctions mm = new ModbusFunctions(
                registers, master, getSlaveId());
        mm.maskWriteRegister(
                getAddress(), andMask.getLong(),
                orMask.getLong());
    }

    public void dataChanged(DataEvent ev) {
        String t = getRegisterType();
        boolean signed = Register.isSigned(t);
        int size = Register.getSize(t);
        int radix = getRadix();
        try {
            // setType takes an unsigned flag first, so the signed flag derived from the register
            // type is inverted.
            andMask.setType(!signed, size);
            orMask.setType(!signed, size);
        } catch (RangeException ex) {
            JOptionPane.showMessageDialog(
                    null,
                    ex.getMessage(),
                    "Can't set type",
                    JOptionPane.ERROR_MESSAGE);
            // Restore earlier type
            LocalOptionData typeData
                    = getTypeData();
            try {
                andMask.setType(
                        orMask.isUnsigned(),
                        orMask.getSize());
                typeData.setValue(
                        Register.getTypeName(
                                orMask.isUnsigned(),
                                orMask.getSize()));
            } catch (RangeException e) {
                // ignore
            }
        }
        // The radix from getRadix is applied to both masks.
        andMask.setRadix(radix);
        orMask.setRadix(radix);
    }

}
