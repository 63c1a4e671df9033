/*
 * Wraps a Verifier editor for a RecordData in a modal dialog with OK, Cancel and Help buttons.
 * showDialog loads the record first, so text left from a cancelled session is dropped. OK stores
 * the text back through the record's setters and closes only when every value is accepted. check
 * validates the stored values again and shows the dialog only if one is refused.
 */
package uk.co.norrotec.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueException;

/**
 * A dialog that edits a settings record. OK stores the edits (a refused value keeps the dialog
 * open), Cancel discards them.
 */
public final class SettingsDialog extends BaseDialog {
    private final RecordData data;
    private final Verifier editor;

    private SettingsDialog(Frame owner, RecordData data, Verifier editor,
            final HelpLink help) {
        super(owner, editor.getTitle());
        this.data = data;
        this.editor = editor;

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                storeAndClose();
            }
        });
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(cancel);
        JButton helpButton = new JButton("Help");
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                help.showHelp(SettingsDialog.this);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancelButton);
        buttons.add(helpButton);

        JComponent c = editor.getComponent();
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(c, BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // Escape anywhere in the window runs the same listener as Cancel.
        getRootPane().registerKeyboardAction(cancel,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static SettingsDialog create(Frame owner, RecordData data,
            Verifier editor, HelpLink help) {
        return new SettingsDialog(owner, data, editor, help);
    }

    /** Shows the current values; edits are kept only by OK. */
    public final void showDialog() {
        editor.load(data);
        super.showDialog();
    }

    /**
     * Re-stores the current values, so every setter checks them again.
     * 
     * @return true if all are accepted; otherwise the message and the dialog are shown.
     */
    public final boolean check() {
        try {
            // Loads first, so the setters check the record's current values and not leftover
            // editor text.
            editor.load(data);
            editor.store(data);
            return true;
        } catch (ValueException e) {
            showError(e);
            // On a refusal the modal dialog opens for correction, and check returns false only
            // after the dialog is closed.
            showDialog();
            return false;
        }
    }

    private void storeAndClose() {
        try {
            editor.store(data);
            // Hidden only after every value is stored. A refusal leaves the dialog open with its
            // edits, but with a GroupItem editor the fields before the refused one keep their new
            // values.
            setVisible(false);
        } catch (ValueException e) {
            showError(e);
        }
    }

    private void showError(ValueException e) {
        // The message is parented on the dialog while it is showing, otherwise on the owner, as
        // when check runs before the dialog was ever shown.
        JOptionPane.showMessageDialog(isVisible() ? this : getOwner(),
                e.getMessage(), "Invalid value",
                JOptionPane.ERROR_MESSAGE);
    }
}
