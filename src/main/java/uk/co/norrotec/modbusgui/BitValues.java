package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.IntData;

/**
 * Table of bits (coils or discrete inputs), one row per bit from the start address.
 */
public final class BitValues extends BaseTableModel implements DataListener {

    private final IntData start;
    private final IntData count;
    private byte[] bytes;

    public BitValues(IntData start, IntData count, boolean editable) {
        super(editable);
        this.start = start;
        this.count = count;
        start.addListener(this);
        count.addListener(this);
        dataChanged(null);
    }

    /**
     * Keeps the bits of the rows that remain when the count changes.
     */
    public final void dataChanged(DataEvent event) {
        int n = count.getValue();
        if (bytes == null || bytes.length != n) {
            byte[] b = new byte[n];
            if (bytes != null)
                System.arraycopy(bytes, 0, b, 0, Math.min(n, bytes.length));
            bytes = b;
        }
        fireTableDataChanged();
    }

    /**
     * Returns the live array, one byte (0 or 1) per bit. It is replaced when the count changes.
     */
    public final byte[] getBytes() {
        return bytes;
    }

    public final int getRowCount() {
        return bytes.length;
    }

    public final Class getColumnClass(int column) {
        return column == 0 ? String.class : Boolean.class;
    }

    public final Object getValueAt(int row, int column) {
        if (column == 0)
            return (start.getValue() + row) + "";
        return Boolean.valueOf(bytes[row] != 0);
    }

    public final void setValueAt(Object value, int row, int column) {
        if (column == 1)
            bytes[row] = (byte) (((Boolean) value).booleanValue() ? 1 : 0);
    }

}
