package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Level;
import uk.co.norrotec.util.Logger;

/**
 * Modbus request message, as received or sent.
 */

public final class ModbusRequest extends ModbusMessage {
    private boolean addressed;

    /**
     * Constructs an outgoing request message ready for writing in its payload.
     */
    public ModbusRequest(int slaveId, int functionCode, int transactionId) {
	super(slaveId, functionCode, transactionId);
	// Slave id 0 is a broadcast, so such a request is not addressed.
	addressed = (slaveId != 0);
    }

    public ModbusRequest(int slaveId, int functionCode) {
	this(slaveId, functionCode, 0);
    }

    public final ModbusResponse newResponse() {
	return new ModbusResponse(slaveId, functionCode, transactionId);
    }

    public final ModbusResponse newErrorResponse(ModbusException ex) {
	return new ExceptionResponse(slaveId, functionCode, transactionId, ex);
    }

    /**
     * Constructs and returns an appropriately initialised response
     * message for this request.
     */

    public final ModbusResponse buildResponse() {
	ModbusResponse tmsg = newResponse();
	
	try {
	    switch (functionCode) {
	    case 5:
	    case 6:
	    case 8:
	    case 22:
		// In these cases, the response is a copy of the request's
		// payload.
		tmsg.writeBytes(getPayload());
		break;
	    case 15:
	    case 16:
		// For these, the response is just the request's starting
		// offset (first two bytes) and count (second two bytes).
		tmsg.writeShort(readUnsignedShort(0));
		tmsg.writeShort(readUnsignedShort(2));
		break;
	    }
	       
	} catch (ModbusException ex) {}	
	return tmsg;
    }

    /**
     * Marks the request as not addressed; the argument is not used.
     */
    public final void setAddressed(boolean addressed) {
	this.addressed = false;
    }

    public final boolean isAddressed() {
	return addressed;
    }

    /**
     * Checks message length against function code, and the byte count
     * field where the request has one.
     */
    public final void validate() throws ModbusException {
	boolean ok = true;

	switch (functionCode) {
	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	    ok = getLength() == 4;
	    break;
	case 6:
	    ok = getLength() >= 3;
	    break;
	case 7:
	case 17:
	    ok = getLength() == 0;
	    break;
	case 8:
	    ok = getLength() >= 2;
	    break;
	case 11:
	    ok = getLength() == 0;
	    break;
	case 15:
	    ok =
		getLength() >= 5 &&
		getLength() == 5 + readUnsignedByte(4);
	    break;
	case 16:
	    ok =
		getLength() >= 5 &&
		getLength() == 5 + readUnsignedByte(4);
	    break;
	case 22:
	    ok = getLength() >= 4;
	    break;
	case 23:
	    ok =
		getLength() >= 9 &&
		getLength() == 9 + readUnsignedByte(8);
	    break;
	}
	// Function codes not listed leave ok true and pass unchecked.
	if (ok)
	    return;
	throw new ModbusException(3,
				  "Bad request length " + getLength());
    }
    
    final void logDetails(Logger logger) {
	// Details are built only when the logger's level value is at or below DEBUG.
	if (logger == null || logger.getLevel().getValue() > Level.DEBUG.getValue())
	    return;

	StringBuffer out = new StringBuffer();

	out.append("Request: ");
	out.append(getFunctionName());
	
	try {
	    switch (functionCode) {
	    case 1:
	    case 2:
	    case 3:
	    case 4:
		out.append(": address ");
		out.append(readUnsignedShort(0)); /* address */
		out.append(", count ");
		out.append(readUnsignedShort(2)); /* bit/registerCount */
		break;
	    case 5:
		out.append(": address ");
		out.append(readUnsignedShort(0)); /* outputAddress */
		out.append(", value ");
		out.append(Integer.toHexString(readUnsignedShort(2)));
		break;
	    case 6:
		out.append(": address ");
		out.append(readUnsignedShort(0)); /* registerAddress */
		out.append(", data bytes ");
		out.append(length - 2); /* dataCount */
		break;
	    case 8:
		out.append(": data ");
		out.append(readUnsignedShort(2)); /* data */
		break;
	    case 15:
	    case 16:
		out.append(": address ");
		out.append(readUnsignedShort(0)); /* address */
		out.append(", count ");
		out.append(readUnsignedShort(2)); /* bit/registerCount */
		out.append(", byte count ");
		out.append(readUnsignedByte(4)); /* byteCount */
		out.append(", data bytes ");
		out.append(length - 5); /* dataCount */
		break;
	    case 22:
		out.append(": address ");
		out.append(readUnsignedShort(0)); /* registerAddress */
		out.append(", data bytes ");
		out.append(length - 2); /* dataCount */
		break;
	    case 23:
		out.append(": read address ");
		out.append(readUnsignedShort(0)); /* readAddress */
		out.append(", read count ");
		out.append(readUnsignedShort(2)); /* readRegisterCount */
		out.append(": write address ");
		out.append(readUnsignedShort(4)); /* writeAddress */
		out.append(", write count ");
		out.append(readUnsignedShort(6)); /* writeRegisterCount */
		out.append(", byte count ");
		out.append(readUnsignedByte(8)); /* byteCount */
		out.append(", data bytes ");
		out.append(length - 9); /* dataCount */
		break;
	    default:
		break;
	    }
	} catch (ModbusException ex) {}
	logLine(logger, out.toString());
    }
}
