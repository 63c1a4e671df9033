package uk.co.norrotec.gui;

import javax.swing.JComponent;

import uk.co.norrotec.data.ValueException;

/**
 * An editor that shows data in a component and stores the edited text back through the data's
 * setters.
 */
public interface Verifier {
    String getTitle();

    JComponent getComponent();

    void load(Object data);

    void store(Object data) throws ValueException;
}
