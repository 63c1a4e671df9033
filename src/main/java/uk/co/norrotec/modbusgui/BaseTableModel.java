package uk.co.norrotec.modbusgui;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the value tables of the command dialogs: an Address column and a Value column, the
 * values editable only when the table is.
 */
public abstract class BaseTableModel extends AbstractTableModel {

    private final boolean editable;

    protected BaseTableModel(boolean editable) {
        this.editable = editable;
    }

    public final int getColumnCount() {
        return 2;
    }

    public final String getColumnName(int column) {
        return column == 0 ? "Address" : "Value"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public final boolean isCellEditable(int row, int column) {
        return editable && column == 1;
    }

    /**
     * Shows the current values.
     */
    public final void update() {
        fireTableDataChanged();
    }

    /**
     * Drops the listeners the model added to data that outlives its dialog.
     */
    public void release() {
    }

}
