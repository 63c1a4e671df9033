package uk.co.norrotec.modbusgui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The button row of the trace window: a Clear button that runs the window's handler.
 */
final class ActionPanel extends JPanel {

    private final ModbusLog session;

    ActionPanel(ModbusLog session) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.session = session;
        JButton clear = new JButton("Clear");
        clear.setToolTipText("Clear the trace");
        clear.addActionListener(new ButtonActionListener(this));
        add(clear);
    }

    static ModbusLog getSession(ActionPanel panel) {
        return panel.session;
    }
}
