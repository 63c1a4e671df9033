package uk.co.norrotec.modbusgui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {
	
	private final ActionPanel owner;
	
	ButtonActionListener(ActionPanel owner) {
		this.owner = owner;
    }
	
	/**
	 * Each click looks up the handler for the owner's log in ModbusLog and runs it.
	 */
	public void actionPerformed(ActionEvent ev) {
        ModbusLog.getHandler(ActionPanel.getLog(owner)).run();
	}
}
