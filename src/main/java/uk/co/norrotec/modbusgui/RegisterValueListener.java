/*
 * Keeps a register's value field shown in the register's current radix, copying that radix onto it
 * whenever watched data changes.
 */
package uk.co.norrotec.modbusgui;

import uk.co.norrotec.data.DataEvent;
import uk.co.norrotec.data.DataListener;
import uk.co.norrotec.model.LocalNumberData;

final class RegisterValueListener
        implements DataListener {
	
	private final Register register;

	RegisterValueListener(Register register) {
		this.register = register;
	}
	
	@Override
	public void dataChanged(DataEvent ev) {
		LocalNumberData value
		= (LocalNumberData) register.getField("value");
		value.setRadix(register.getRadix());
	}
}
