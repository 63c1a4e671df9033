package uk.co.norrotec.modbus;

/**
 * The slave answered with an exception response. The code is the first
 * payload byte, or 4 (slave device failure) if there is none.
 */

public class ModbusResponseException
  extends ModbusException
{
  public ModbusResponseException (ModbusResponse response)
  {
    super (response.getLength () > 0 ? response.readUnsignedByte (0) : 4);
  }
}
// End of ModbusResponseException.java
