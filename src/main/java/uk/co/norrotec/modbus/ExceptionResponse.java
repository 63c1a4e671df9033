package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Logger;

/**
 * An exception response: the function code with its high bit set and one
 * byte of exception code.
 */

public final class ExceptionResponse
  extends ModbusResponse
{
  private final int errorCode;
  private final String errorMessage;

  /**
   * The reply to a request that failed with the given exception.
   */

  public ExceptionResponse (int slaveId, int function, int transId,
                            ModbusException ex)
  {
    super (slaveId, function | 0x80, transId);
    errorCode = ex.getCode ();
    errorMessage = ex.getMessage ();
    writeByte ((byte)errorCode);
  }

  /**
   * A received exception response; the codec writes the payload.
   */

  public ExceptionResponse (int slaveId, int function, int transId, int code)
  {
    super (slaveId, function | 0x80, transId);
    errorCode = code;
    errorMessage = Errors.getMessage (code);
  }

  public final int getErrorCode ()
  {
    return (errorCode);
  }

  public final String getErrorMessage ()
  {
    return (errorMessage);
  }

  final void logDetails (Logger logger)
  {
    logLine (logger, "Exception response: " + getFunctionName () + ": " +
             errorCode + " " + errorMessage);
  }
}
// End of ExceptionResponse.java
