/*
 * Edits a value through a combo box of the given choices. Editing starts off, so only listed
 * choices can be picked. canEdit ignores the editable flag, so table cells for this item stay
 * editable whenever the item is enabled.
 */
package uk.co.norrotec.gui;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A choice from a list. After setEditable(true) other text can be typed as well.
 */
public class ChoiceItem extends EditorItem {
    private final String[] choices;

    public ChoiceItem(String label, String toolTip, String[] choices) {
        super(label, toolTip);
        this.choices = choices;
        setEditable(false);
    }

    final String[] getChoices() {
        return choices;
    }

    boolean canEdit() {
        return isEnabled();
    }

    protected JComponent createComponent() {
        return new JComboBox(choices);
    }

    protected void applyEditable(JComponent c, boolean editable) {
        ((JComboBox) c).setEditable(editable);
    }

    protected String getText() {
        JComboBox box = (JComboBox) getComponent();
        // An editable box reports the typed editor text, otherwise the selected item; a null item
        // becomes "".
        Object o = box.isEditable() ? box.getEditor().getItem()
                : box.getSelectedItem();
        return o == null ? "" : o.toString();
    }

    protected void setText(String text) {
        ((JComboBox) getComponent()).setSelectedItem(text);
    }
}
