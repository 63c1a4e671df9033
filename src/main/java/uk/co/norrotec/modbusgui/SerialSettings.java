package uk.co.norrotec.modbusgui;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.model.LocalStringData;
import uk.co.norrotec.modbus.Errors;
import uk.co.norrotec.transport.SerialTransport;
import uk.co.norrotec.transport.Transport;

/**
 * Settings for transport over a serial port.
 */
public final class SerialSettings extends InterfaceSettingsBase {
	
	/**
	 * The first entry is the default port name.
	 */
	private String[] portNames = {"COM1", "COM2" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	private ChoiceItem portSetting, speedSetting, paritySetting, dataBitsSetting,
			stopBitsSetting, rtsSetting;
	private GroupItem settingsNode;
	private Object settingsData;


	public SerialSettings(SettingsContext context) {
		super(context);
		
		// port name
		
		LocalStringData portName = new LocalStringData(portNames[0]);
		// The choice list offers these names. Because the item is editable, other port names can
		// also be typed.
		portSetting = new ChoiceItem("Port", "Name of serial port", portNames); //$NON-NLS-1$ //$NON-NLS-2$
		portSetting.setMnemonic('P');
		portSetting.setEditable(true);
		
		// speed
		
		String[] speedNames = { "1200",  //$NON-NLS-1$ 
				"2400",  //$NON-NLS-1$
		        "4800", //$NON-NLS-1$
		        "9600", //$NON-NLS-1$
		        "19200", //$NON-NLS-1$
		        "38400", //$NON-NLS-1$
		        "57600", //$NON-NLS-1$
		        "115200"
			}; 

		// Speeds are kept as option strings, and the default is "9600".
		LocalOptionData speed = new LocalOptionData(speedNames, "9600"); //$NON-NLS-1$
		speedSetting = new ChoiceItem("Speed", "Speed in bits/second", speedNames); //$NON-NLS-1$ //$NON-NLS-2$
		speedSetting.setMnemonic('S');
		
		// parity
		
		String[] parityNames = { "None", "Odd", "Even" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LocalOptionData parity = new LocalOptionData(parityNames, "None"); //$NON-NLS-1$
		paritySetting = new ChoiceItem("Parity", "Parity", parityNames); //$NON-NLS-1$ //$NON-NLS-2$
		paritySetting.setMnemonic('A');
		
		// number of data bits
		
		String[] dataBitsNames = { "7", "8" }; //$NON-NLS-1$ //$NON-NLS-2$
		LocalOptionData dataBits = new LocalOptionData(dataBitsNames, "8"); //$NON-NLS-1$
		dataBitsSetting = new ChoiceItem("Data Bits", "Number of data bits", dataBitsNames); //$NON-NLS-1$ //$NON-NLS-2$
		dataBitsSetting.setMnemonic('D');
		
		// number of stop bits
		
		String[] stopBitsNames = { "1", "2" }; //$NON-NLS-1$ //$NON-NLS-2$
		LocalOptionData stopBits = new LocalOptionData(stopBitsNames); 
		stopBitsSetting = new ChoiceItem("Stop Bits", "Number of stop bits", stopBitsNames); //$NON-NLS-1$ //$NON-NLS-2$
		stopBitsSetting.setMnemonic('O');
		
		// RTS mode (high, flow control, RS485)
		
		String[] rtsModeNames = { "High",  //$NON-NLS-1$
				"Flow control",  //$NON-NLS-1$
				"RS485" }; //$NON-NLS-1$
		LocalOptionData rtsMode = new LocalOptionData(rtsModeNames, "High"); //$NON-NLS-1$
		rtsSetting = new ChoiceItem("RTS Control", "What to do with RTS control line", //$NON-NLS-1$ //$NON-NLS-2$
				rtsModeNames);
		rtsSetting.setMnemonic('R');
		
		// preferenceNames, preferenceTypes and items are parallel. Port is StringData because it
		// accepts free text, while the rest are fixed option sets.
		String[] preferenceNames = { "port", "speed", "parity", "databits", "stopbits", "rts" }; //$NON-NLS-1$ //$NON-NLS-2$
		Class[] preferenceTypes = { StringData.class, OptionData.class, OptionData.class,
				OptionData.class, OptionData.class, OptionData.class };
		LocalRecordData serialPrefs = new LocalRecordData(preferenceNames, preferenceTypes);
		serialPrefs.setField("port", portName); //$NON-NLS-1$
		serialPrefs.setField("speed", speed); //$NON-NLS-1$
		serialPrefs.setField("parity", parity); //$NON-NLS-1$
		serialPrefs.setField("databits", dataBits); //$NON-NLS-1$
		serialPrefs.setField("stopbits", stopBits); //$NON-NLS-1$
		serialPrefs.setField("rts", rtsMode); //$NON-NLS-1$
		
		EditorItem[] items = new EditorItem[] { 
				portSetting, speedSetting, paritySetting,
				dataBitsSetting, stopBitsSetting, rtsSetting
			};
		
		settingsNode = new GroupItem(
				preferenceNames,	items);
		settingsNode.setTitle("Serial"); //$NON-NLS-1$
		settingsNode.setLabel("Serial"); //$NON-NLS-1$
		// The record of all six fields is what getSettings returns.
		settingsData = serialPrefs;
	}

	@Override
	public final Object getSettings() {
		return settingsData;
	}

	@Override
	public final EditorItem getSettingsNode() {
		return settingsNode;
	}

	public final String getName() {
		return "serial"; //$NON-NLS-1$
	}
	
	/**
	 * Each call opens the named port and returns a new SerialTransport on it, with the speed,
	 * parity, data bits, stop bits and RTS mode applied.
	 */
	public final Transport openConnection() throws IOException {
		String name = getSetting("port"); //$NON-NLS-1$
		SerialPort port;
		try {
			port = CommPortIdentifier.getPortIdentifier(name).open(context.getName(), 2000);
		} catch (Exception e) {
			// No such port, or the port is in use.
			IOException ioe = new IOException("Can't open " + name + ": " + Errors.getMessage(e)); //$NON-NLS-1$ //$NON-NLS-2$
			ioe.initCause(e);
			throw ioe;
		}
		SerialTransport transport = new SerialTransport(port);
		String parity = getSetting("parity"); //$NON-NLS-1$
		String rts = getSetting("rts"); //$NON-NLS-1$
		try {
			// The data and stop bit names are the javax.comm values themselves.
			transport.setPortParams(Integer.parseInt(getSetting("speed")), //$NON-NLS-1$
					Integer.parseInt(getSetting("databits")), //$NON-NLS-1$
					Integer.parseInt(getSetting("stopbits")), //$NON-NLS-1$
					parity.equals("Odd") ? SerialPort.PARITY_ODD //$NON-NLS-1$
							: parity.equals("Even") ? SerialPort.PARITY_EVEN //$NON-NLS-1$
									: SerialPort.PARITY_NONE);
			// SerialTransport's modes: 0 = RTS high, 2 = RTS/CTS flow control, 3 = RTS raised
			// only while sending (RS485).
			transport.setFlowControl(rts.equals("Flow control") ? 2 //$NON-NLS-1$
					: rts.equals("RS485") ? 3 : 0); //$NON-NLS-1$
		} catch (IOException e) {
			transport.close();
			throw e;
		}
		return transport;
	}

	private String getSetting(String name) {
		return ((StringData) ((RecordData) settingsData).getField(name)).getValue();
	}
	
	/**
	 * Nothing is reset here. The serial settings keep their current values.
	 */
	@Override
	public final void reset() {
	}
	
	@Override
	public final void applyState(boolean parentEnabled, boolean polling) {
		super.applyState(parentEnabled, polling);
		// The port choice is enabled only while not polling. The other settings
		// depend only on the two enabled flags.
		portSetting.setEnabled(enabled && parentEnabled && !polling);
		speedSetting.setEnabled(enabled && parentEnabled);
		paritySetting.setEnabled(enabled && parentEnabled);
		dataBitsSetting.setEnabled(enabled && parentEnabled);
		stopBitsSetting.setEnabled(enabled && parentEnabled);
		rtsSetting.setEnabled(enabled && parentEnabled);
	}

	
}
