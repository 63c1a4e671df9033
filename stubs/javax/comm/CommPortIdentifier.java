/*
 * Stand-in for javax.comm (the Java Communications API, served by no package registry).
 * It has only the members that this program calls, and hands on to com.fazecast:jSerialComm.
 */
package javax.comm;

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
