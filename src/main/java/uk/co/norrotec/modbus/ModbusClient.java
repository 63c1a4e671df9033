package uk.co.norrotec.modbus;

/**
 * A Modbus client.  Owns a {@link ModbusMaster} object.
 * 
 */

public final class ModbusClient
  implements ModbusExecutor
{
  private ModbusMaster connection;
  private int retries;

  /**
   * Construct a Modbus client that uses the given connection.
   * @param connection The master connection object to be used.
   */  
  
  public ModbusClient (ModbusMaster connection)
  {
    this.connection = connection;

    retries = 3;
  }

  /** Return the connection object. */

  public final ModbusMaster getConnection ()
  {
    return (connection);
  }

  /**
   * Set the number of times to resend a request if there is no response.
   * Defaults to 3.
   * @param retries Number of retries.
   */

  public final void setRetries (int retries)
  {
    this.retries = retries;
  }
  
  /**
   * Execute a Modbus transaction by sending a request message and waiting
   * for the response.  The request message supplies the slave id and
   * function code as well as the payload.  The response is returned as
   * a {@link ModbusResponse}.
   * 
   * Discards any data already in the receive buffer as well as any data
   * subsequently received if is not in response to this request.
   * 
   * If there is no response, the request will be resent up to
   * the retry count.
   * 
   * @param request Request message.
   * @return Response message.
   * @throws ModbusResponseException Response was an exception code.
   * @throws ModbusException Timed out waiting for response, or bad response
   *  received.
   * @see #setRetries
   */
  
  public final synchronized ModbusResponse execute (ModbusRequest request)
  {
    // A local copy, so a close() that nulls the field during the call cannot cause a
    // NullPointerException.
    ModbusMaster master = connection;
    if (master == null)
      throw new ModbusException (10, "Connection not open");

    ModbusException firstExc = null;
    
    // trial runs from 0 to retries inclusive, so the default of 3 allows 4 sends in total.
    for (int trial = 0; trial <= retries; trial++)
    {
      try
      {
        // Stale input is dropped before each send so a late reply to an earlier attempt is not
        // taken as this one's.
        master.discardInput ();

        master.send (request);
        // When neither condition holds, no reply is awaited, and buildResponse supplies the
        // result.
        if (master.isOpen () || request.isAddressed ())
        {
          ModbusResponse response = null;
          // Mismatched replies are dropped and receive is called again in the same trial. The loop
          // ends on a match or when receive throws.
          while (true)
          {
            response = (ModbusResponse)master.receive (false);

            if (response.getSlaveId () != request.getSlaveId ())
            {
              ModbusResponse.logDiscardedMessage
              (master.getLogger (),
               "Wrong slave id - " + response.getSlaveId () +
               " instead of " + request.getSlaveId ());

              // The first error is kept so the caller sees the earliest cause, not a later
              // timeout.
              if (firstExc == null)
                firstExc = new ModbusException (11,
                                                "Wrong slave id: " +
                                                response.getSlaveId () +
                                                " instead of " +
                                                request.getSlaveId ());
              continue;
            }
            // The transaction id is compared only when isOpen is true.
            if (master.isOpen () && response.getTransactionId () !=
                  request.getTransactionId ())
            {
              ModbusResponse.logDiscardedMessage
              (master.getLogger (),
               "Wrong packet id - " + response.getTransactionId () +
               " instead of " + request.getTransactionId ());

              if (firstExc == null)
                firstExc = new ModbusException (11,
                                                "Wrong transaction id: " +
                                                response.getTransactionId () +
                                                " instead of " +
                                                request.getTransactionId ());
              continue;
            }

            break;
          }

          // A set high bit in the function code marks an exception response.
          if ((response.getFunctionCode () & 0x80) != 0)
            throw (new ModbusResponseException (response));
          
          return (response);
        }
        else
          return (request.buildResponse ());
      }
      catch (ModbusException ex)
      {
        if (firstExc == null)
          firstExc = ex;
        
        // Codes 1, 2, 3 and 10 end the call at once. Other codes fall through to the next trial.
        switch (ex.getCode ())
        {
          case 1:
          case 2:
          case 3:
          case 10:
            throw firstExc;
        }
      }
    }

    // firstExc is still null here only if the loop never ran, that is, when retries is negative.
    if (firstExc == null)
      firstExc = new ModbusException (11, "Timed out");
    
    throw firstExc;
  }

  /**
   * Close the connection if it is open.
   */

  public final void close ()
  {
    ModbusMaster cx = connection;
    // The field is cleared before closing so later execute calls fail with code 10.
    connection = null;
    
    if (cx != null)
      cx.close ();
  }
}
// End of ModbusClient.java
