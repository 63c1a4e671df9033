package uk.co.norrotec.modbusgui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A titled, scrolling table of values.
 */
public final class ValuesPanel extends JPanel {

    private final JTable table;

    public ValuesPanel(String title, TableModel model, boolean editable) {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(title));
        table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(250, 150));
        // An edit in progress is kept when the user moves on, e.g. to Send.
        if (editable)
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

}
