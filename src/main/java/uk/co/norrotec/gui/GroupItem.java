/*
 * Edits a RecordData by pairing item i with the field named names[i], so names needs at least as
 * many entries as items. Its component is a two-column grid built from the items' own components.
 * Plain items get a label on the left and the editor stretched on the right; nested groups span
 * both columns inside a titled border. Enabling, loading and storing go to every item in order.
 */
package uk.co.norrotec.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueException;

/**
 * A group of items that edits a record: item i edits the record's field names[i]. Nested groups
 * are shown in a titled border.
 */
public class GroupItem extends EditorItem {
    private final String[] names;
    private final EditorItem[] items;

    public GroupItem(String[] names, EditorItem[] items) {
        this.names = names;
        this.items = items;
    }

    final String[] getNames() {
        return names;
    }

    final EditorItem[] getItems() {
        return items;
    }

    protected JComponent createComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < items.length; i++) {
            JComponent comp = items[i].getComponent();
            c.gridy = i;
            if (items[i] instanceof GroupItem) {
                // The border shows the nested group's title, or its label if no title is set.
                comp.setBorder(BorderFactory.createTitledBorder(items[i]
                        .getTitle()));
                c.gridx = 0;
                c.gridwidth = 2;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                panel.add(comp, c);
            } else {
                // A null label shows as an empty label, which keeps the editor in the second
                // column.
                JLabel label = new JLabel(items[i].getLabel() == null ? ""
                        : items[i].getLabel());
                label.setLabelFor(comp);
                label.setDisplayedMnemonic(items[i].getMnemonic());
                label.setToolTipText(items[i].getToolTip());
                // The item keeps this label, so its later setEnabled calls grey out the label
                // together with the editor.
                items[i].setLabelComponent(label);
                c.gridx = 0;
                c.gridwidth = 1;
                c.weightx = 0.0;
                c.fill = GridBagConstraints.NONE;
                panel.add(label, c);
                c.gridx = 1;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                panel.add(comp, c);
            }
        }
        return panel;
    }

    /**
     * A group has no editable state of its own, and setEditable on a group does not reach its
     * items.
     */
    protected void applyEditable(JComponent c, boolean editable) {
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < items.length; i++)
            items[i].setEnabled(enabled);
    }

    public void load(Object data) {
        // Data that is not a RecordData fails here with ClassCastException.
        RecordData record = (RecordData) data;
        for (int i = 0; i < items.length; i++)
            items[i].load(record.getField(names[i]));
    }

    /** Stores item by item; the items before a refused one stay stored. */
    public void store(Object data) throws ValueException {
        RecordData record = (RecordData) data;
        for (int i = 0; i < items.length; i++)
            items[i].store(record.getField(names[i]));
    }
}
