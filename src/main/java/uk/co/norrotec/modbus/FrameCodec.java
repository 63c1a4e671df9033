package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.util.Logger;

/**
 * A ModbusTransport that frames messages over a Transport. A frame ends
 * when getFrameLength says it is complete or, where the frame has no
 * length (RTU), at a silence.
 */

public abstract class FrameCodec
  implements ModbusTransport
{
  /** A pause this long (ms) ends a frame that carries no length. */
  private static final int GAP = 50;

  private int timeout = 1000;

  protected abstract byte[] encode (ModbusMessage frame)
    ;

  protected abstract ModbusMessage decode (byte[] array,
                                           int offset, int length,
                                           boolean expectRequest)
    ;

  /**
   * The length of the frame whose first count bytes are in array, or 0 if
   * the frame does not say.
   */

  protected int getFrameLength (byte[] array, int count)
  {
    return (0);
  }

  public final void send (Transport transport, ModbusMessage message)
    throws IOException
  {
    byte[] packet = encode (message);

    transport.write (packet, 0, packet.length);
  }

  public final ModbusMessage receive (Transport transport, Logger logger,
                                      boolean request)
    throws IOException
  {
    byte[] buf = new byte[300];
    int want = getFrameLength (buf, 0);
    // The first read waits for a frame to start.
    int n = transport.read (buf, 0, want > 0 ? want : buf.length,
                            timeout, true);

    while (n < buf.length)
    {
      want = getFrameLength (buf, n);
      if (want > buf.length)
        want = buf.length;
      if (want > 0)
      {
        if (n >= want)
          break;
        n += transport.read (buf, n, want - n, timeout, false);
      }
      else
      {
        try
        {
          n += transport.read (buf, n, buf.length - n, GAP, false);
        }
        catch (InterruptedIOException ex)
        {
          break;
        }
      }
    }

    try
    {
      return (decode (buf, 0, n, request));
    }
    catch (ModbusException ex)
    {
      ModbusMessage.logDiscarded (logger, ex.getMessage (), buf, 0, n);
      throw new ModbusException (11, ex.getMessage ());
    }
  }

  /**
   * {@code true} for a point-to-point link whose frames carry transaction
   * ids.
   */

  public boolean isConnected ()
  {
    return (false);
  }

  public final void setTimeout (int timeout)
  {
    // 0 would mean "don't wait" to the transports.
    this.timeout = (timeout == 0) ? Integer.MAX_VALUE : timeout;
  }

  public final void setRetries (int retries)
  {
  }
}
// End of FrameCodec.java
