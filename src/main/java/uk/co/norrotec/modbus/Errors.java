package uk.co.norrotec.modbus;

/**
 * Texts for exceptions and Modbus exception codes.
 */

public final class Errors
{
  private Errors ()
  {
  }

  /**
   * The exception's message, or its class name if it has none.
   */

  public static String getMessage (Throwable ex)
  {
    String message = ex.getMessage ();

    if (message == null || message.length () == 0)
      return (ex.getClass ().getSimpleName ());
    return (message);
  }

  /**
   * The name of a Modbus exception code.
   */

  public static String getMessage (int code)
  {
    switch (code)
    {
      case 1:
        return ("Illegal function");
      case 2:
        return ("Illegal data address");
      case 3:
        return ("Illegal data value");
      case 4:
        return ("Slave device failure");
      case 5:
        return ("Acknowledge");
      case 6:
        return ("Slave device busy");
      case 8:
        return ("Memory parity error");
      case 10:
        return ("Gateway path unavailable");
      case 11:
        return ("Gateway target device failed to respond");
      default:
        return ("Exception code " + code);
    }
  }
}
// End of Errors.java
