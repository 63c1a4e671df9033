/*
 * A confirmation dialog that starts a Scanner: the public constructor fixes it to a read, while
 * the package constructor takes any scan type with its title and text. OK closes the dialog and
 * then starts a Scanner over the controller with the chosen scan type; Cancel only closes it, and
 * Help shows the help link.
 */
package uk.co.norrotec.modbusgui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import uk.co.norrotec.gui.BaseDialog;
import uk.co.norrotec.gui.HelpLink;

/**
 * Command > Read...: OK reads every register in the list from the slave, in one pass of the
 * Scanner.
 */
public class ReadWriteDialog extends BaseDialog {

    private final Controller controller;
    private final HelpLink help;
    /**
     * Passed to each Scanner that OK starts.
     */
    private final ScanType scanType;

    public ReadWriteDialog(SettingsContext app, GuiFactory factory,
            Controller controller, HelpLink help) {
        // Fixes the scan type to READ with this title and text.
        this(app, controller, help, ScanType.READ, "Read",
                "Read all registers in the list from the slave.");
    }

    ReadWriteDialog(SettingsContext app, Controller controller, HelpLink help,
            ScanType scanType, String title, String text) {
        super(app.getMainFrame(), title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.controller = controller;
        this.help = help;
        this.scanType = scanType;

        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ButtonListener(0));
        buttons.add(ok);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ButtonListener(1));
        buttons.add(cancel);
        JButton helpButton = new JButton("Help");
        helpButton.addActionListener(new ButtonListener(2));
        buttons.add(helpButton);
        // Pressing Enter in the dialog presses OK.
        getRootPane().setDefaultButton(ok);

        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    final void buttonPressed(int button) {
        if (button == 0) {
            // The dialog is disposed before the Scanner is started, so it closes before the scan
            // begins.
            dispose();
            new Scanner(controller, scanType, 1).start();
        } else if (button == 1)
            dispose();
        else
            help.showHelp(this);
    }

    private final class ButtonListener implements ActionListener {
        private final int button;

        ButtonListener(int button) {
            this.button = button;
        }

        public void actionPerformed(ActionEvent e) {
            // Indices as in the constructor: 0 is OK, 1 is Cancel, and any other value shows the
            // help.
            buttonPressed(button);
        }
    }
}
