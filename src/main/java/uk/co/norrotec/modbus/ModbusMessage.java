package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Bytes;
import uk.co.norrotec.util.Level;
import uk.co.norrotec.util.Logger;

/**
 * The base class for Modbus messages.  The payload of a message is stored
 * in a byte array.
 * 
 * @see ModbusRequest
 * @see ModbusResponse
 */

public abstract class ModbusMessage
{
  protected final int slaveId;
  protected final int functionCode;
  protected final byte buffer[];
  protected final int transactionId;
  protected int length;
    
  /**
   * Construct a message with header fields supplied.
   * @param slaveId Slave id or zero for a broadcast messages.
   * @param function Function code.
   * @param transactionId Transaction id (for TCP) or zero if not required.
   */

  protected ModbusMessage (int slaveId, int function, int transactionId)
  {
    this.slaveId = slaveId;
    this.functionCode = function;
    this.transactionId = transactionId;
    // The payload has a fixed capacity of 256 bytes. A write past it surfaces as ModbusException
    // code 3, caught from IndexOutOfBoundsException.
    buffer = new byte[256];
    length = 0;
  }

  /**
   * Get the slave id.
   * @return Slave id.
   */

  public final int getSlaveId ()
  {
    return (slaveId);
  }
  
  /**
   * Get the transaction id.
   * @return Transaction id or zero if not applicable.
   */

  public final int getTransactionId ()
  {
    return (transactionId);
  }
  
  /**
   * Get the function code.
   * @return Function code.
   */

  public final int getFunctionCode ()
  {
    return (functionCode);
  }
  
  /**
   * Get the length of the payload (not including the function code).
   * @return Length of the payload.
   */ 
  
  public final int getLength ()
  {
    return (length);
  }

  /**
   * Validate the payload (local to this message).
   * @throws ModbusException Invalid payload.
   */

  public abstract void validate ()
    throws ModbusException
    ;

  /**
   * Get the payload as a byte array.
   * @return The payload (not including the slave id or function code).
   */

  public final byte[] getPayload ()
  {
    byte[] p = new byte[length];
    // Returns a copy of the payload, so callers cannot change the buffer through it.
    System.arraycopy (buffer, 0, p, 0, length);
    return (p);
  }

  /**
   * Read an unsigned eight-bit value at a specific location.
   * @param index Index into payload.
   * @return Value.
   * @throws ModbusException Not enough data available.
   */

  public final int readUnsignedByte (int index)
    throws ModbusException
  {
    // Reads are bounded by the written length, not the buffer size. The catch also covers a
    // negative index.
    if (index + 1 > length)
      throw new ModbusException (3);
    
    try
    {
      return (((int)buffer[index] & 0xFF));
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }
  }
    
  /**
   * Read an unsigned sixteen-bit value at a specific location.
   * @param index Index into payload.
   * @return Value.
   * @throws ModbusException Not enough data available.
   */

  public final int readUnsignedShort (int index)
    throws ModbusException
  {
    if (index + 2 > length)
      throw new ModbusException (3);
    
    try
    {
      // Big-endian order: bytes 0x12, 0x34 give 0x1234.
      return (((int)buffer[index] & 0xFF) << 8 |
	      ((int)buffer[index + 1] & 0xFF));
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }
  }
    
  /**
   * Read an array of bytes.
   * @param index Index into payload.
   * @param count Number of bytes required.
   * @return Bytes.
   * @throws ModbusException Not enough data available.
   */

  public final byte[] readBytes (int index, int count)
    throws ModbusException
  {
    if (index + count > length)
      throw new ModbusException (3);
    
    byte[] data = new byte[count];

    try
    {
      System.arraycopy (buffer, index, data, 0, count);
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }

    return (data);
  }

  /**
   * Write a single byte to the payload,
   * @param value The byte.
   * @throws ModbusException Out of space.
   */

  public final void writeByte (byte value)
    throws ModbusException
  {
    try
    {
      buffer[length++] = value;
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }
  }
 
  /**
   * Write a 16-bit value to the payload.
   * @param value The 16-bit value, most significant byte first.
   * @throws ModbusException Out of space.
   */

  public final void writeShort (int value)
    throws ModbusException
  {
    try
    {
      // Most significant byte first: 0x1234 is written as 0x12, 0x34.
      buffer[length++] = (byte)(value >> 8);
      buffer[length++] = (byte)value;
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }
  }

  /**
   * Write an array of bytes to the payload.
   * @param data Input array.
   * @param start Index of start point in input array.
   * @param count Number of bytes to write.
   * @throws ModbusException Out of space.
   */

  public final void writeBytes (byte[] data, int start, int count)
    throws ModbusException
  {
    try
    {
      // System.arraycopy checks bounds before copying, so length only grows when the whole copy
      // succeeds.
      System.arraycopy (data, start, buffer, length, count);
      length += count;
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new ModbusException (3);
    }
  }
  
  /**
   * Write an array of bytes to the payload.
   * @param data Input array.
   * @throws ModbusException Out of space.
   */

  public final void writeBytes (byte[] data)
    throws ModbusException
  {
    writeBytes (data, 0, data.length);
  }
  
  /**
   * Generate a function name for display.
   * @return A String containing the function name.
   */

  public final String getFunctionName ()
  {
    String n = null;
    
    // Masking the high bit gives exception responses the same name as their function. Unknown
    // codes leave n null.
    switch (functionCode & 0x7F)
    {
      case 1:
	n = "Read Coils";
	break;
      case 2:
	n = "Read Discrete Inputs";
	break;
      case 3:
	n = "Read Holding Registers";
	break;
      case 4:
	n = "Read Input Registers";
	break;
      case 5:
	n = "Write Single Coil";
	break;
      case 6:
	n = "Write Single Register";
	break;
      case 7:
	n = "Read Exception Status";
	break;
      case 8:
	n = "Diagnostics";
	break;
      case 11:
	n = "Get Comm Event Counter";
	break;
      case 12:
	n = "Get Comm Event Log";
	break;
      case 15:
	n = "Write Multiple Coils";
	break;
      case 16:
	n = "Write Multiple Registers";
	break;
      case 17:
	n = "Report Slave ID";
	break;
      case 20:
	n = "Read File Record";
	break;
      case 21:
	n = "Write File Record";
	break;
      case 22:
	n = "Mask Write Register";
	break;
      case 23:
	n = "Read/Write Multiple Registers";
	break;
      case 24:
	n = "Read FIFO Queue";
	break;
      case 43:
	n = "Read Device Identification";
	break;
    }

    // A subfunction name is added only for function code 8 exactly and only when its two bytes are
    // present. Read errors are swallowed, so naming never throws.
    if (n != null && functionCode == 8 && length >= 2)
    try
    {
      int subfunction = readUnsignedShort (0);
      String sn = null;
      
      switch (subfunction)
      {
	case 0:
	  sn = "Return Query Data";
	  break;
	case 1:
	  sn = "Restart Comm Option";
	  break;
	case 2:
	  sn = "Return Diagnostic Register";
	  break;
	case 3:
	  sn = "Change ASCII Input Delimiter";
	  break;
	case 4:
	  sn = "Force Listen Only Mode";
	  break;
	case 10:
	  sn = "Clear Counters";
	  break;
	case 11:
	  sn = "Return Bus Message Count";
	  break;
	case 12:
	  sn = "Return Bus Comm Error Count";
	  break;
	case 13:
	  sn = "Return Bus Exception Count";
	  break;
	case 14:
	  sn = "Return Slave Message Count";
	  break;
	case 15:
	  sn = "Return Slave No Response Count";
	  break;
	case 16:
	  sn = "Return Slave NAK Count";
	  break;
	case 17:
	  sn = "Return Slave Busy Count";
	  break;
	case 18:
	  sn = "Return Bus Character Overrun Count";
	  break;
	case 19:
	  sn = "Return Overrun Error Count";
	  break;
	case 20:
	  sn = "Clear Overrun Counter";
	  break;
	case 21:
	  sn = "Get/Clear Modbus Plus Statistics";
	  break;
      }

      if (sn != null)
	n = n + " - " + sn;
      else
	n = n + " - subfunction " + subfunction;
    }
    catch (Exception ex)
    {}

    return (n);
  }
  
  final void logSent (Logger logger)
  {
    logFrame (logger, ">");
  }

  final void logReceived (Logger logger)
  {
    logFrame (logger, "<");
  }

  /** All subclasses must override this method. */

  abstract void logDetails (Logger logger)
    ;
  
  private void logFrame (Logger logger, String prefix)
  {
    // Frames are logged only when the logger's level value is at or below DEBUG's.
    if (logger == null ||
	logger.getLevel ().getValue () > Level.DEBUG.getValue ())
      return;
      
    StringBuffer buf = new StringBuffer ();
    buf.append (prefix);
    buf.append (" slave ");
    buf.append (slaveId);
    buf.append (" func ");
    buf.append (functionCode);
    buf.append (" len ");
    buf.append (length);
    buf.append (" id ");
    buf.append (transactionId);
    buf.append (": ");
    // Caps the hex dump at the 256-byte buffer capacity.
    int dataLen = length < 256 ? length : 256;
    buf.append (Bytes.toHexString (buffer, 0, dataLen));
    logger.log (buf.toString ());
    logDetails (logger);
  }

  static void logLine (Logger logger, String line)
  {
    if (logger == null ||
	logger.getLevel ().getValue () > Level.DEBUG.getValue ())
      return;
    
    // The indent sets detail lines beneath the frame line they belong to.
    logger.log ("      " + line);
  }
  
  static void logDiscarded (Logger logger, String message,
			    byte[] buffer, int offset, int length)
  {
    if (logger == null ||
	logger.getLevel ().getValue () > Level.DEBUG.getValue ())
      return;
    
    logger.log ("< " + Bytes.toHexString (buffer, 0, length));
    logLine (logger, "Discarded: " + message);
  }

  static void logDiscardedMessage (Logger logger, String message)
  {
    logLine (logger, "Discarded: " + message);
  }
}
// End of ModbusMessage.java
