package uk.co.norrotec.modbusgui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The button row of the trace window: a Clear button that runs the window's handler.
 */
final class ActionPanel extends JPanel {

    private final ModbusLog log;

    ActionPanel(ModbusLog log) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.log = log;
        JButton clear = new JButton("Clear");
        clear.setToolTipText("Clear the trace");
        clear.addActionListener(new ButtonActionListener(this));
        add(clear);
    }

    static ModbusLog getLog(ActionPanel panel) {
        return panel.log;
    }
}
