package uk.co.norrotec.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Standard dialogs.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /** Asks a yes/no question; true if the answer is Yes. */
    public static boolean confirm(Component parent, String message,
            String title) {
        return JOptionPane.showConfirmDialog(parent, message, title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
