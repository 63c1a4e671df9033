package uk.co.norrotec.modbusgui;

import javax.swing.JOptionPane;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.model.LocalNumberData;

/**
 * A table model for the multiple registers frames.
 * The table has one row per register.
 */
public final class RegisterTableModel extends BaseTableModel implements DataListener {
    /**
     * Holds one value cell and one address per row. The two arrays always have the same length.
     */
    private Session session;
    private IntData startAddress;
    private StringData registerType;
    private StringData displayFormat;
    private IntData rowCount;
    private LocalNumberData[] cells;
    private int[] addresses;

    /**
     * Create a model for the table itself.
     */
    public RegisterTableModel(Session session,
                                                        IntData startAddr, StringData registerType,
                                                        StringData displayFormat, IntData rowCount,
                                                        boolean editable) {
        super(editable);

        this.session = session;
        this.startAddress = startAddr;
        this.registerType = registerType;
        this.displayFormat = displayFormat;
        this.rowCount = rowCount;
        // dataChanged(null) below builds the arrays, so cells is never null once the constructor
        // returns.
        this.cells = null; // recreate the cell model on demand
        session.getRegisters().addListener(this);

        startAddr.addListener(this);
        registerType.addListener(this);
        displayFormat.addListener(this);
        rowCount.addListener(this);

        // This runs after all fields are set and listeners are added, because dataChanged reads
        // every one of them.
        dataChanged(null);
    } // end constructor

    public final void release() {
        session.getRegisters().removeListener(this);
    }

    /**
     * Runs whenever the start address, type, format, count or session registers change. Cells are
     * recreated only when the count changes, so values typed into rows survive a change of type,
     * format or address.
     */
    public final void dataChanged(DataEvent event) {
        int numRegisters = rowCount.getValue();
        if (cells == null || cells.length != numRegisters) {
            cells = new LocalNumberData[numRegisters];
            addresses = new int[numRegisters];
            for (int i = 0; i < numRegisters; ++i) {
                cells[i] = new LocalNumberData();
            } // end for each row
        } // end if cell model missing or wrong size

        String type = registerType.getValue();
        int address = startAddress.getValue();
        // The step between addresses depends on the register size. For example, a start of 100
        // with a step of 2 gives 100, 102, 104.
        int delta = session.getFormat().getAddressIncrement(
                Register.getSize(type));
        String df = displayFormat.getValue();
        // "10U" maps to radix 0. Any other format must parse as an integer, or a
        // NumberFormatException is thrown.
        int radix = df.equals("10U") ? 0 : Integer.parseInt(df);
        boolean signed = !Register.isUnsigned(type);
        int bits = Register.getSize(type);

        for (int row = 0; row < numRegisters; ++row) {
            cells[row].initType(!signed, bits);
            cells[row].setRadix(radix);
            addresses[row] = address;
            address += delta;
        } // end for each row

        // Make sure the table is updated
        fireTableDataChanged();

    } // end dataChanged()

    /**
     * After dataChanged, this equals the row count constraint's value.
     */
    public final int getRowCount() {
        return cells.length;
    } // end getRowCount()

    /**
     * Column 0 shows the address and every other column shows the cell's text.
     */
    public final Object getValueAt(int row, int column) {
        if (column == 0) {
            return addresses[row] + "";
        } else {
            return cells[row].toString();
        } // end else
    } // end getValueAt()

    public final void setValueAt(Object value, int row, int column) {
        // Edits to the address column are ignored.
        if (column == 0) {
        // Read only...
        } else {
            try {
                cells[row].setValue((String) value);
            } catch (ValueException e) {
                // The error is reported here and not rethrown, so table editing carries on.
                JOptionPane.showMessageDialog(null, e.getMessage(),
                        "Illegal value", JOptionPane.ERROR_MESSAGE);
            } // end catch
        } // end else
    } // end setValueAt()

    /**
     * Returns the live array, not a copy. It is replaced when the row count changes, so callers
     * should fetch it again after such a change.
     */
    public final LocalNumberData[] getValues() {
        return cells;
    } // end getValues()

    public final int[] getAddresses() {
        return addresses;
    } // end getAddresses()

} // end class RegisterTableModel
