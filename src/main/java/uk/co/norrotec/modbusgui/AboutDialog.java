/*
 * Shows the program's title above an OK button in a dialog owned by the main frame; pressing OK,
 * or Enter, hides the dialog.
 */
package uk.co.norrotec.modbusgui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.co.norrotec.gui.BaseDialog;

/**
 * Help > About: the program's title and version, and OK.
 */
public final class AboutDialog extends BaseDialog implements ActionListener {

    public AboutDialog(SettingsContext context) {
        super(context.getMainFrame(), "About " + context.getName());

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(context.getTitle()), BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);

        setContentPane(panel);
        // OK is the default button, so Enter closes the dialog as well.
        getRootPane().setDefaultButton(ok);
    }

    /** OK closes the dialog. */
    public final void actionPerformed(ActionEvent event) {
        // The dialog is hidden, not disposed.
        setVisible(false);
    }
}
