package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Level;
import uk.co.norrotec.util.Logger;

/**
 * A Modbus response.
 * 
 * Note that an instance of this class buffers the Modbus message itself, but not
 * the MBAP or checksum.
 * 
 * @see ModbusRequest
 */

public class ModbusResponse extends ModbusMessage
{  
  /**
   * Construct a zero-length {@code ModbusResponse} with specified
   * function code, transaction id and slave id.
   * @param slaveId Slave id.
   * @param function Function code.
   * @param transId Transaction id (for TCP) or zero.
   */

  public ModbusResponse (int slaveId, int function, int transId)
  {
    super (slaveId, function, transId);
  }
  
  /**
   * Convenience constructor with zero transaction id.
   * @param slaveId Slave id.
   * @param function Function code.
   */

  public ModbusResponse (int slaveId, int function)
  {
    this (slaveId, function, 0);
  }

  public void validate ()
    throws ModbusException
  {
    boolean ok = true;
    
    // Function codes not listed, including exception codes with the high bit set, pass without a
    // length check.
    switch (functionCode)
    {
      case 1:
      case 2:
      case 3:
      case 4:
	// The first byte is a byte count that must match the rest of the payload: count 4 means length
	// 5. The length > 0 test stops readUnsignedByte from throwing on an empty payload.
	ok = getLength () > 0 && getLength () == 1 + readUnsignedByte (0);
	break;
      case 5:        // Address, value
	ok = getLength () == 4;
	break;
      case 6:    // Address, data
	ok = getLength () >= 3;
	break;
      case 7:
	ok = getLength () == 1;
	break;
      case 8:
	ok = getLength () >= 2;
	break;
      case 11:
	ok = getLength () == 4;
	break;
      case 15:    // Starting address, quantity
	ok = getLength () == 4;
	break;
      case 16:    // Starting address, quantity
	ok = getLength () == 4;
	break;
      case 17:
	ok = getLength () > 0 && getLength () == 1 + readUnsignedByte (0);
	break;
      case 22:    // Address, and_mask, or_mask
	ok = getLength () >= 4;
	break;
      case 23:
	ok = getLength () > 0 && getLength () == 1 + readUnsignedByte (0);
	break;
    }

    if (!ok)
      throw new ModbusException (3,
				 "Bad response length " + getLength ());
  }
  
  void logDetails (Logger logger)
  {
    if (logger == null ||
	logger.getLevel ().getValue () > Level.DEBUG.getValue ())
      return;
      
    StringBuffer buf = new StringBuffer ();
    buf.append ("Response: ");
    buf.append (getFunctionName ());

    // Read failures on a short payload are swallowed, so whatever part of the line was built is
    // still logged.
    try
    {
      switch (functionCode)
      {
	case 1:
	case 2:
	case 3:
	case 4:
	case 23:
	  buf.append (": byte count ");
	  buf.append (readUnsignedByte (0));
	  buf.append (", data bytes ");
	  buf.append (length - 1);
	  break;
	case 5:        // Address, value
	  buf.append (": address ");
	  buf.append (readUnsignedShort (0));
	  buf.append (", value ");
	  buf.append (Integer.toHexString (readUnsignedShort (2)));
	  break;
	case 6:    // Address, data
	case 22:    // Address, and_mask, or_mask
	  buf.append (": address ");
	  buf.append (readUnsignedShort (0));
	  buf.append (", data bytes ");
	  buf.append (length - 2);
	  break;
	case 7:
	  buf.append (": status ");
	  buf.append (Integer.toHexString (readUnsignedByte (0)));
	  break;
	case 8:
	  buf.append (": data ");
	  // The word at offset 2 follows the subfunction, which getFunctionName already shows.
	  buf.append (readUnsignedShort (2));
	  break;
	case 11:
	  buf.append (": status ");
	  buf.append (readUnsignedShort (0));
	  buf.append (", count ");
	  buf.append (readUnsignedShort (2));
	  break;
	case 15:    // Starting address, quantity
	case 16:    // Starting address, quantity
	  buf.append (": address ");
	  buf.append (readUnsignedShort (0));
	  buf.append (", count ");
	  buf.append (readUnsignedShort (2));
	  break;
	case 17:
	  buf.append (": byte count ");
	  buf.append (readUnsignedByte (0));
	  buf.append (", slave ");
	  buf.append (readUnsignedByte (1));
	  buf.append (", run ");
	  buf.append (Integer.toHexString (readUnsignedByte (2)));
	  buf.append (", data bytes ");
	  buf.append (length - 3);
	  break;
      }
    }
    catch (ModbusException ex)
    {}
    
    logLine (logger, buf.toString ());
  }
}
// End of ModbusResponse.java
