/*
 * Stand-in for javax.comm (the Java Communications API, served by no package registry).
 * It has only the members that this program calls, and hands on to com.fazecast:jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Names a serial port; open() opens it.
 */
public class CommPortIdentifier {

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    /**
     * The name is a system port name ("ttyS0", "COM1") or a full device path ("/dev/pts/3").
     */
    public static CommPortIdentifier getPortIdentifier(String name)
            throws NoSuchPortException {
        try {
            com.fazecast.jSerialComm.SerialPort.getCommPort(name);
        } catch (RuntimeException e) {
            throw new NoSuchPortException("No such port: " + name);
        }
        return new CommPortIdentifier(name);
    }

    /**
     * The serial ports found on this computer.
     */
    public static Enumeration getPortIdentifiers() {
        com.fazecast.jSerialComm.SerialPort[] ports =
                com.fazecast.jSerialComm.SerialPort.getCommPorts();
        Vector ids = new Vector();
        for (int i = 0; i < ports.length; ++i)
            ids.add(new CommPortIdentifier(ports[i].getSystemPortPath()));
        return ids.elements();
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the port. The owner and time-out are not used: a port that cannot be opened at once
     * is reported as in use.
     */
    public SerialPort open(String owner, int timeout) throws PortInUseException {
        com.fazecast.jSerialComm.SerialPort port =
                com.fazecast.jSerialComm.SerialPort.getCommPort(name);
        if (!port.openPort())
            throw new PortInUseException("Can't open port " + name);
        return new SerialPort(port);
    }
}
