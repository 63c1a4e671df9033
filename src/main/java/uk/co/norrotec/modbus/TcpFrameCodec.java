/*
 * Turns messages into Modbus TCP frames and back: a 7-byte MBAP header followed by the function
 * code and the payload. FrameCodec.receive first uses getFrameLength to read exactly one frame,
 * then decode checks the header and builds a request, response or exception response.
 */
package uk.co.norrotec.modbus;

/**
 * Codec for Modbus TCP (and UDP) frames: an MBAP header of transaction id,
 * protocol id 0 and length, then slave id, function code and payload.
 */

public final class TcpFrameCodec
  extends FrameCodec
{
  protected final byte[] encode (ModbusMessage frame)
  {
    byte[] data = frame.getPayload ();
    // 8 bytes cover the 7-byte header and the function code; the protocol id in bytes 2 and 3
    // stays 0 from the new array.
    byte[] packet = new byte[data.length + 8];
    int tid = frame.getTransactionId ();
    // The length counts the slave id, the function code and the payload.
    int length = data.length + 2;

    packet[0] = (byte)(tid >> 8);
    packet[1] = (byte)tid;
    packet[4] = (byte)(length >> 8);
    packet[5] = (byte)length;
    packet[6] = (byte)frame.getSlaveId ();
    packet[7] = (byte)frame.getFunctionCode ();
    System.arraycopy (data, 0, packet, 8, data.length);

    return (packet);
  }

  protected final ModbusMessage decode (byte[] array,
                                        int offset, int length,
                                        boolean expectRequest)
  {
    // The length field must count exactly the bytes after it, so a 12-byte frame must carry 6.
    if (length < 8 ||
        readShort (array, offset + 2) != 0 ||
        readShort (array, offset + 4) != length - 6)
      throw new ModbusException (11,
                                 "Bad MBAP header: " + length + " bytes");

    ModbusMessage message;
    int tid = readShort (array, offset);
    int slaveId = array[offset + 6] & 0xFF;
    int function = array[offset + 7] & 0xFF;
    // An exception response needs the high function bit and at least one payload byte to hold its
    // code.
    if (expectRequest)
      message = new ModbusRequest (slaveId, function, tid);
    else if ((function & 0x80) != 0 && length > 8)
      message = new ExceptionResponse (slaveId, function, tid,
                                       array[offset + 8] & 0xFF);
    else
      message = new ModbusResponse (slaveId, function, tid);

    message.writeBytes (array, offset + 8, length - 8);

    message.validate ();

    return (message);
  }

  /**
   * Asks for the 6 bytes up to the length field first, then the whole frame: a length field of 6
   * gives 12 bytes.
   */
  protected final int getFrameLength (byte[] array, int count)
  {
    if (count < 6)
      return (6);
    return (6 + readShort (array, 4));
  }

  public final boolean isConnected ()
  {
    return (true);
  }

  private static int readShort (byte[] array, int index)
  {
    return ((array[index] & 0xFF) << 8 | (array[index + 1] & 0xFF));
  }
}
// End of TcpFrameCodec.java
