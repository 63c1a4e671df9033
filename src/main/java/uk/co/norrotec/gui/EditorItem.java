/*
 * Holds the settings of one labelled editor (label, tool tip, title, mnemonic, enabled, editable)
 * and builds its Swing component only on the first getComponent call, applying those settings
 * then. setToolTip, setEnabled and setEditable also update a component that is already built. load
 * turns data into text with toText and shows it with setText. store reads getText and passes it to
 * fromText, which calls the data's typed setter. The default component hooks all cast to
 * JTextField, so a subclass that changes createComponent must override applyEditable, getText and
 * setText with it.
 */
package uk.co.norrotec.gui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.data.ValueException;

/**
 * A labelled text field that edits one data value. The text is stored through the value's own
 * setter, so its range and option checks apply.
 */
public class EditorItem implements Verifier {
    private String label;
    private String toolTip;
    private String title;
    private int mnemonic;
    private boolean enabled = true;
    private boolean editable = true;
    private JComponent component;
    private JLabel labelComponent;

    public EditorItem() {
    }

    public EditorItem(String label, String toolTip) {
        this.label = label;
        this.toolTip = toolTip;
    }

    /**
     * The label is read when a group builds its label, so a change made after that is not shown.
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setToolTip(String toolTip) {
        this.toolTip = toolTip;
        if (component != null)
            component.setToolTipText(toolTip);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /** The title, or the label if no title is set. */
    public final String getTitle() {
        return title != null ? title : label;
    }

    public final void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }

    /**
     * Not final: GroupItem overrides it to pass the state on to its items.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (component != null)
            component.setEnabled(enabled);
        if (labelComponent != null)
            labelComponent.setEnabled(enabled);
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
        if (component != null)
            applyEditable(component, editable);
    }

    final String getLabel() {
        return label;
    }

    final String getToolTip() {
        return toolTip;
    }

    final int getMnemonic() {
        return mnemonic;
    }

    /** The label that a group shows for this item follows its enabled state. */
    final void setLabelComponent(JLabel labelComponent) {
        this.labelComponent = labelComponent;
        labelComponent.setEnabled(enabled);
    }

    final boolean isEnabled() {
        return enabled;
    }

    /** Whether a table cell of this item may be edited. */
    boolean canEdit() {
        return enabled && editable;
    }

    /** The component is built on first use. */
    public final JComponent getComponent() {
        if (component == null) {
            component = createComponent();
            component.setToolTipText(toolTip);
            component.setEnabled(enabled);
            // Editable state goes through the subclass hook, which is a no-op for check boxes and
            // groups.
            applyEditable(component, editable);
        }
        return component;
    }

    protected JComponent createComponent() {
        return new JTextField(12);
    }

    protected void applyEditable(JComponent c, boolean editable) {
        ((JTextField) c).setEditable(editable);
    }

    /**
     * Reads the live component, building it first if needed.
     */
    protected String getText() {
        return ((JTextField) getComponent()).getText();
    }

    protected void setText(String text) {
        ((JTextField) getComponent()).setText(text);
    }

    public void load(Object data) {
        setText(toText(data));
    }

    /** A refused value names this item's label in the message. */
    public void store(Object data) throws ValueException {
        try {
            fromText(data, getText());
        } catch (ValueException e) {
            // Without a label the original exception is rethrown. With label "Port" and message
            // "out of range", the new message is "Port: out of range".
            if (label == null)
                throw e;
            throw new ValueException(label + ": " + e.getMessage());
        }
    }

    /** The text form of a data value. */
    public static String toText(Object data) {
        if (data == null)
            return "";
        // Checked in this order; data of any other kind, such as a NumberData that is none of the
        // three, falls back to its toString.
        if (data instanceof BooleanData)
            return String.valueOf(((BooleanData) data).getValue());
        if (data instanceof IntData)
            return Integer.toString(((IntData) data).getValue());
        if (data instanceof StringData)
            return ((StringData) data).getValue();
        return data.toString();
    }

    /** Sets a data value from its text form through the value's setter. */
    public static void fromText(Object data, String text)
            throws ValueException {
        if (data instanceof BooleanData) {
            // Only the exact lowercase words are accepted; "True" or " true" is refused.
            if (text.equals("true"))
                ((BooleanData) data).setValue(true);
            else if (text.equals("false"))
                ((BooleanData) data).setValue(false);
            else
                throw new ValueException("\"" + text + "\" is not true or false");
        } else if (data instanceof IntData) {
            int v;
            try {
                // Surrounding spaces are trimmed, so " 42 " sets 42. Text like "4x", or a number
                // beyond int range such as "99999999999", becomes a ValueException.
                v = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                throw new ValueException("\"" + text + "\" is not a number");
            }
            ((IntData) data).setValue(v);
        } else if (data instanceof NumberData) {
            ((NumberData) data).setValue(text.trim());
        } else if (data instanceof StringData) {
            ((StringData) data).setValue(text);
        } else if (data != null) {
            // Reached only for non-null data of none of the four kinds; null data falls through
            // and nothing is set.
            throw new ValueException("Can't set " + data.getClass().getName()
                    + " from text");
        }
    }
}
