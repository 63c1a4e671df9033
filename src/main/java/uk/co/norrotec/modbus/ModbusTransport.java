package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;
import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.util.Logger;

/**
 * Transport for Modbus frames.
 */

public interface ModbusTransport
{
  /**
   * Send a message to the slave device.
   * 
   * @param transport The communications channel.
   * @param message The message to be encoded and sent.
   * @throws java.io.IOException Writing failed.
   * @throws uk.co.norrotec.modbus.ModbusException if message not supported.
   */
  
  void send (Transport transport, ModbusMessage message)
    throws IOException,
    ModbusException
    ;

  /**
   * Wait until a message has been received and parsed.
   * 
   * @param transport The communications channel.
   * @param logger Receives logging messages.
   * @param request {@code true} to parse as request, otherwise as response.
   * @return The received message.
   * @throws InterruptedIOException Timing out waiting for response.
   * @throws ModbusException Invalid protocol response (various codes).
   */

  ModbusMessage receive (Transport transport, Logger logger, boolean request)
    throws IOException,
    ModbusException
    ;

  /**
   * Test whether transport ready.
   * @return {@code true} if ready to read and write; {@code false}
   *  if channel closed.
   */

  boolean isConnected ();

  /**
   * Set the timeout for receiving a response.
   * @param timeout Timeout in milliseconds.
   */

  void setTimeout (int timeout)
    ;
    
  /**
   * Set the number of retries.
   * @param retries Number of retries.
   */

  void setRetries (int retries)
    ;
}
// End of ModbusTransport.java
