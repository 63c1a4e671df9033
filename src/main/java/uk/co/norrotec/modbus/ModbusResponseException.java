package uk.co.norrotec.modbus;

/**
 * The slave answered with an exception response. The code is the first
 * payload byte, or 4 (slave device failure) if there is none.
 */

public class ModbusResponseException
  extends ModbusException
{
  private final ModbusResponse response;

  public ModbusResponseException (ModbusResponse response)
  {
    super (response.getLength () > 0 ? response.readUnsignedByte (0) : 4);
    this.response = response;
  }

  public final ModbusResponse getResponse ()
  {
    return (response);
  }
}
// End of ModbusResponseException.java
