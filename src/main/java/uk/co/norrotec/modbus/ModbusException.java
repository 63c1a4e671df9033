package uk.co.norrotec.modbus;

/**
 * A failed Modbus operation. The code is the Modbus exception code
 * (1 function, 2 address, 3 value), 10 when the path is unavailable (not
 * open, I/O error, wrong slave) or 11 when there is no response (time-out,
 * bad frame, listen-only mode).
 */

public class ModbusException
  extends RuntimeException
{
  private final int code;

  public ModbusException (int code)
  {
    this (code, Errors.getMessage (code));
  }

  public ModbusException (int code, String message)
  {
    super (message);
    this.code = code;
  }

  public final int getCode ()
  {
    return (code);
  }
}
// End of ModbusException.java
