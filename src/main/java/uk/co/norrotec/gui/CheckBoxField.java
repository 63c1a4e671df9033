package uk.co.norrotec.gui;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box for a boolean value; its text form is "true" or "false".
 */
public class CheckBoxField extends EditorItem {

    public CheckBoxField() {
    }

    protected JComponent createComponent() {
        return new JCheckBox();
    }

    protected void applyEditable(JComponent c, boolean editable) {
    }

    protected String getText() {
        return ((JCheckBox) getComponent()).isSelected() ? "true" : "false";
    }

    protected void setText(String text) {
        ((JCheckBox) getComponent()).setSelected(text.equals("true"));
    }
}
