package uk.co.norrotec.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A modal dialog that packs itself and shows centred on its owner.
 */
public class BaseDialog extends JDialog {

    public BaseDialog(Frame owner, String title) {
        super(owner, title, true);
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
