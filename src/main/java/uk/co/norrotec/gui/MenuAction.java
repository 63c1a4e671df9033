package uk.co.norrotec.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action for a menu item or button, with setters for its mnemonic and accelerator.
 */
public abstract class MenuAction extends AbstractAction {

    public MenuAction(String text, Icon icon) {
        super(text, icon);
    }

    public final void setMnemonic(int key) {
        putValue(MNEMONIC_KEY, Integer.valueOf(key));
    }

    public final void setAccelerator(KeyStroke key) {
        putValue(ACCELERATOR_KEY, key);
    }
}
