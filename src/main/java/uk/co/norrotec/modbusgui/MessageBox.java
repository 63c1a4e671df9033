/*
 * Lets code on any thread report an error: error wraps the parent, title and lines in a Message
 * and queues it with invokeLater, and the event thread later shows it as a modal error dialog.
 */
package uk.co.norrotec.modbusgui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows error messages on the event thread, so that any thread may report one.
 */
public final class MessageBox {

    private final Component parent;

    public MessageBox(Component parent) {
        this.parent = parent;
    }

    public final void error(String title, String[] lines) {
        // Returns at once; the lines array is kept by reference, so changes made to it before the
        // event thread runs the Message show up in the dialog.
        SwingUtilities.invokeLater(new Message(parent, title, lines));
    }

    private static final class Message implements Runnable {
        private final Component parent;
        private final String title;
        private final String[] lines;

        Message(Component parent, String title, String[] lines) {
            this.parent = parent;
            this.title = title;
            this.lines = lines;
        }

        public void run() {
            // Passing the array as the message shows each string on its own line.
            JOptionPane.showMessageDialog(parent, lines, title,
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
