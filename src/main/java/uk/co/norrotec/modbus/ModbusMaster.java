/*
 * Wraps a transport and a message framer to send and receive Modbus messages, turning I/O failures
 * into ModbusException code 10 and read timeouts into code 11. Each call reads the connection
 * field once into a local, and close nulls that field, after which send and receive throw code 10.
 * The optional logger is passed to every message log call.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JOptionPane;

import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.util.Logger;

/**
 * Manages connection and exchange of Modbus messages.
 */

public class ModbusMaster {
    private Transport connection;
    private ModbusTransport framer;
    private Logger logger = null;

    public ModbusMaster(Transport connection, ModbusTransport framer) {
	this.connection = connection;
	this.framer = framer;
    }

    public final ModbusTransport getFramer() {
	return framer;
    }

    // Drains any input appearing on connection.

    public final void discardInput() {
	// The field is read once, so the null check and the loop always use the same reference even if
	// close runs meanwhile.
	Transport conn = connection;

	if (conn == null)
	    return;

	byte[] buf = new byte[100];
	int n;

	// Loops until readAvailable returns zero or less, logging each chunk of at most 100 bytes.
	while ((n = conn.readAvailable(buf)) > 0)
	    ModbusMessage.logDiscarded(logger, "Unexpected input", buf, 0, n);
    }

    public final void send(ModbusMessage reqmsg) throws ModbusException {
	Transport conn = connection;
	
	if (conn == null)
	    throw new ModbusException(10,
				      "Connection not open");

	// A response is not written when the framer reports not connected and either the slave id is 0
	// (broadcast) or it is an exception response with code 10 or 11.
	if (!isOpen() && reqmsg instanceof ModbusResponse) {
	    if (reqmsg.getSlaveId() == 0) {
		if (reqmsg instanceof ExceptionResponse) {
		    ExceptionResponse respmsg = (ExceptionResponse)reqmsg;

		    // For broadcasts, exception responses other than code 11 are logged in detail before
		    // the summary line.
		    if (respmsg.getErrorCode() != 11)
			respmsg.logDetails(logger);
		}
		ModbusMessage.logLine(logger, "No response: Request was broadcast");
		return;
	    } else if (reqmsg instanceof ExceptionResponse) {
		ExceptionResponse respmsg = (ExceptionResponse)reqmsg;
		int code = respmsg.getErrorCode();

		if (code == 10 ||
		    code == 11) {
		    ModbusMessage.logLine(logger, "No response: " + respmsg.getErrorMessage());
		    return;
		}
	    }
	}
	try {
	    framer.send(conn, reqmsg);
	    reqmsg.logSent(logger);
	} catch (IOException ex) {
	    throw new ModbusException(10,
				     "I/O error: " + Errors.getMessage(ex));
	}
    }

    public final ModbusMessage receive(boolean expectRequest)
	throws ModbusException {

	Transport conn = connection;
	
	if (conn == null)
	    throw new ModbusException(10,
				      "Connection not open");
	try {
	    ModbusMessage respmsg =
		framer.receive(conn, logger, expectRequest);

	    respmsg.logReceived(logger);
	    return respmsg;
	} catch (InterruptedIOException ex) {
	    throw new ModbusException(11, "Timed out");
	} catch (IOException ex) {
	    throw new ModbusException(10,
				     "I/O error: " + Errors.getMessage(ex));
	}
    }

    public final void setLogger(Logger logger) {
	this.logger = logger;
    }

    public final Logger getLogger() {
	return logger;
    }

    public final void close() {
	Transport temp = connection;

	// Cleared before closing, so later sends and receives fail with code 10 rather than use a
	// closed transport.
	connection = null;
	if (temp != null)
	    temp.close();
    }

    public final boolean isOpen() {
	return framer.isConnected();
    }

    /**
     * Leaves both fields null, so send and receive throw code 10.
     */
    public ModbusMaster() {
    }

    public static void checkJavaVersion(String required) {
	String version = "?.?";
	double requiredVersion = 0;
	double thisVersion = 0;

	try {
	    requiredVersion = Double.parseDouble(required);
	    version = System.getProperty("java.specification.version");
	    thisVersion = Double.parseDouble(version);
	} catch (Exception ex) {
	    // Unparseable versions are ignored
	}
	// Versions compare as doubles: required "1.8" against "17" gives 17.0 ≥ 1.8, which passes. An
	// unparseable required value leaves 0 and passes, but an unparseable running version leaves 0
	// and fails.
	if (thisVersion < requiredVersion) {
	    JOptionPane.showMessageDialog
		(null,
		 new String[] {
		     "This program requires Java JRE " + required + " or later.",
		     "You are using Java JRE " + version + ".",
		     "We recommend that you upgrade to the latest version." },
		 "Java JRE too old",
		 JOptionPane.ERROR_MESSAGE);
	    // Runs only after the modal dialog is dismissed.
	    System.exit(1);
	}
    }
}
