/*
 * Stand-in for javax.comm (the Java Communications API, served by no package registry).
 * It has only the members that this program calls, and hands on to com.fazecast:jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open serial port, wrapping a jSerialComm port. The constants keep their javax.comm values.
 */
public class SerialPort {

    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;

    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;

    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;

    private final com.fazecast.jSerialComm.SerialPort port;
    private boolean receiveTimeoutEnabled = false;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public String getName() {
        return port.getSystemPortPath();
    }

    /**
     * Makes reads wait at most timeout ms for the first byte.
     */
    public void enableReceiveTimeout(int timeout) {
        // Never throws, and ignores the result of setComPortTimeouts, whereas javax.comm declares
        // UnsupportedCommOperationException here for a port that cannot time out.
        port.setComPortTimeouts(
                com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING,
                timeout, 0);
        receiveTimeoutEnabled = true;
    }

    public void disableReceiveTimeout() {
        port.setComPortTimeouts(
                com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING,
                0, 0);
        receiveTimeoutEnabled = false;
    }

    public boolean isReceiveTimeoutEnabled() {
        return receiveTimeoutEnabled;
    }

    /**
     * A read that times out returns -1.
     */
    public InputStream getInputStream() throws IOException {
        return port.getInputStreamWithSuppressedTimeoutExceptions();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits,
            int parity) throws UnsupportedCommOperationException {
        int stop = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
        if (stopBits == STOPBITS_2)
            stop = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
        else if (stopBits == STOPBITS_1_5)
            stop = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
        if (!port.setComPortParameters(baudRate, dataBits, stop, parity))
            throw new UnsupportedCommOperationException(
                    "Can't set parameters of " + getName());
    }

    public void setRTS(boolean rts) {
        if (rts)
            port.setRTS();
        else
            port.clearRTS();
    }

    public void setFlowControlMode(int mode)
            throws UnsupportedCommOperationException {
        int flow = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
        if ((mode & FLOWCONTROL_RTSCTS_IN) != 0)
            flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
        if ((mode & FLOWCONTROL_RTSCTS_OUT) != 0)
            flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
        if (!port.setFlowControl(flow))
            throw new UnsupportedCommOperationException(
                    "Can't set flow control of " + getName());
    }

    public int getBaudRate() {
        return port.getBaudRate();
    }

    public int getDataBits() {
        return port.getNumDataBits();
    }

    public int getStopBits() {
        int stop = port.getNumStopBits();
        if (stop == com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS)
            return STOPBITS_2;
        if (stop == com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS)
            return STOPBITS_1_5;
        return STOPBITS_1;
    }

    public int getParity() {
        return port.getParity();
    }

    public void close() {
        port.closePort();
    }
}
