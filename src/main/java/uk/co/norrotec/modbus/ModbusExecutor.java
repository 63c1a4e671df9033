package uk.co.norrotec.modbus;

/**
 * Turns a request into its response, remotely (ModbusClient) or locally
 * (SlaveProcessor).
 */

public interface ModbusExecutor
{
  ModbusResponse execute (ModbusRequest request)
    throws ModbusException
    ;
}
// End of ModbusExecutor.java
