/*
 * Scrolls the log view to its end on each action event. It does so only within 500 ms of the log's
 * last update, and not while the user is dragging the scroll bar.
 */
package uk.co.norrotec.modbusgui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollBar;

final class ScrollToEndListener
        implements ActionListener {
	
	private final ModbusLog owner;

	ScrollToEndListener(ModbusLog owner) {
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent ev) {
        long ts = System.currentTimeMillis();
        if (ts >= ModbusLog.getLastUpdateTime(owner) + 500)
            return;

        JScrollBar scroll = ModbusLog.getView(owner).getVerticalScrollBar();
        if (scroll.getValueIsAdjusting()) {
        	// User is trying to scroll
            return;
        }

        scroll.setValue(scroll.getMaximum());
    }

}
