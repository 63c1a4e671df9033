/*
 * Shows an ArrayData of records as a JTable, with one row per element and one column per group
 * item; column i shows field names[i] as text. The inner RowModel listens to the array and to
 * every row it shows, and a change schedules one re-read on the Swing event thread. Cell edits go
 * through EditorItem.fromText, so each field's own setter checks them.
 */
package uk.co.norrotec.gui;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.data.DataSource;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueException;

/**
 * A table of records: a row per array element, a column per item of the group. Cells show the
 * fields' text and edits go through the fields' setters.
 */
public final class DataTable extends JTable {
    private final String[] names;
    private final EditorItem[] items;
    private final ArrayData rows;
    private final RowModel model;

    public DataTable(GroupItem columns, ArrayData rows) {
        this.names = columns.getNames();
        this.items = columns.getItems();
        this.rows = rows;
        model = new RowModel();
        setModel(model);
        // Choice columns edit through a combo box of that item's choices; the other columns keep
        // the default editor.
        for (int i = 0; i < items.length; i++)
            if (items[i] instanceof ChoiceItem)
                getColumnModel().getColumn(i).setCellEditor(
                        new DefaultCellEditor(new JComboBox(
                                ((ChoiceItem) items[i]).getChoices())));
        // The model listens to the array before the first update, which then attaches it to each
        // row shown.
        rows.addListener(model);
        model.update();
    }

    /** The records of the selected rows. */
    public final Object[] getSelected() {
        int[] selected = getSelectedRows();
        Object[] result = new Object[selected.length];
        // View indices are converted to model indices, so the records match even when the view
        // order differs from the model.
        for (int i = 0; i < selected.length; i++)
            result[i] = model.shown.get(convertRowIndexToModel(selected[i]));
        return result;
    }

    /**
     * Rows shown and watched. Changes of the array or of a row are shown later on the event
     * thread, as they may come from another thread.
     */
    private final class RowModel extends AbstractTableModel implements
            DataListener, Runnable {
        private final List shown = new ArrayList();
        /**
         * True while a re-read is queued on the event thread; it is guarded by this model's
         * monitor.
         */
        private boolean pending;

        public final int getRowCount() {
            return shown.size();
        }

        public final int getColumnCount() {
            return items.length;
        }

        public final String getColumnName(int column) {
            return items[column].getLabel();
        }

        public final boolean isCellEditable(int row, int column) {
            return items[column].canEdit();
        }

        public final Object getValueAt(int row, int column) {
            return EditorItem.toText(((RecordData) shown.get(row))
                    .getField(names[column]));
        }

        public final void setValueAt(Object value, int row, int column) {
            try {
                EditorItem.fromText(((RecordData) shown.get(row))
                        .getField(names[column]), String.valueOf(value));
            } catch (ValueException e) {
                // A refused value only beeps; no message is shown.
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Coalesces changes: any number of events that arrive before the queued run give one
         * re-read. For example, ten field changes from another thread cause a single update.
         */
        public final synchronized void dataChanged(DataEvent event) {
            if (!pending) {
                pending = true;
                SwingUtilities.invokeLater(this);
            }
        }

        public final void run() {
            synchronized (this) {
                // Cleared before the update, so a change that arrives during the re-read queues
                // another run instead of being lost.
                pending = false;
            }
            update();
        }

        /** Re-reads the array; the selection is kept unless rows came or went. */
        final void update() {
            // Rows count as the same only if each index holds the identical object. Then only the
            // cells are repainted and the selection survives.
            boolean same = shown.size() == rows.size();
            for (int i = 0; same && i < shown.size(); i++)
                same = shown.get(i) == rows.get(i);
            if (same) {
                if (shown.size() > 0)
                    fireTableRowsUpdated(0, shown.size() - 1);
                return;
            }
            // Cancelled because the row indices change, and an open edit could otherwise land on a
            // different record.
            if (isEditing())
                getCellEditor().cancelCellEditing();
            // Listeners come off all old rows before any are added, so a row that is still in the
            // array is listened to once, not twice. Rows that are not DataSource are shown but not
            // watched.
            for (int i = 0; i < shown.size(); i++)
                if (shown.get(i) instanceof DataSource)
                    ((DataSource) shown.get(i)).removeListener(this);
            shown.clear();
            for (int i = 0; i < rows.size(); i++) {
                shown.add(rows.get(i));
                if (rows.get(i) instanceof DataSource)
                    ((DataSource) rows.get(i)).addListener(this);
            }
            fireTableDataChanged();
        }
    }
}
