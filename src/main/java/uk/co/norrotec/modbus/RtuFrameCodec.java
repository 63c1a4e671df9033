/*
 * Turns a Modbus message into an RTU frame and back. A frame is slave id, function code, payload,
 * then a two-byte CRC with the low byte first. decode checks the length and CRC and picks the
 * message type from the function code's high bit. It then fills and validates the message.
 */
package uk.co.norrotec.modbus;

/**
 * Codec for RTU frames.
 * The formatting of RTU frames uses a suffix check value to verify
 * the integrity of the frame.
 */

public final class RtuFrameCodec
  extends FrameCodec
{
  protected final byte[] encode (ModbusMessage frame)
  {
    byte[] data = frame.getPayload ();
    byte[] packet = new byte[data.length + 4];
    packet[0] = (byte)frame.getSlaveId ();
    packet[1] = (byte)frame.getFunctionCode ();
    System.arraycopy (data, 0, packet, 2, data.length);
    // The CRC covers the slave id and function code as well as the payload.
    int check = crc16 (packet, 0, data.length + 2);
    packet[data.length + 2] = (byte)check;
    packet[data.length + 3] = (byte)(check >> 8);

    return (packet);
  }

  protected final ModbusMessage decode (byte[] array,
                                        int offset, int length,
                                        boolean expectRequest)
  {
    // Four bytes is the smallest frame: slave id, function code and two CRC bytes.
    if (length < 4)
      throw new ModbusException (11,
                                 "Packet too short: " + length + " bytes");
    
    // The stored CRC is read low byte first, matching how encode writes it.
    int frameCheck = ((int)array[offset + length - 1] & 0xFF) << 8 |
                      (int)array[offset + length - 2] & 0xFF;
    int calcCheck = crc16 (array, offset, length - 2);
    if (frameCheck != calcCheck)
      throw new ModbusException (11,
      "Invalid CRC");
    
    ModbusMessage message;
    int slaveId = array[offset] & 0xFF;
    int function = array[offset + 1] & 0xFF;
    if (expectRequest)
    {
      message = new ModbusRequest (slaveId, function);
    }
    else if ((function & 0x80) != 0 && length > 4)
      message = new ExceptionResponse (slaveId, function, 0, array[offset + 2] & 0xFF);
    else
      message = new ModbusResponse (slaveId, function);

    // Everything between the function code and the CRC becomes the payload.
    message.writeBytes (array, offset + 2, length - 4);
    
    message.validate ();

    return (message);
  }

  private static int crc16 (byte[] array, int index, int length)
  {
    // Standard Modbus CRC-16: initial value 0xFFFF, with the reflected polynomial 0xA001 applied
    // bit by bit.
    int crc = 0xFFFF;

    while (length-- > 0)
    {
      // Because & binds tighter than ^, the byte is masked to 0..255 before the XOR, so sign
      // extension can't reach the high bits.
      crc = crc ^ (int)array[index++] & 0xFF;

      for (int i = 0; i < 8; i++)
      {
        if ((crc & 1) != 0)
          crc = (crc >> 1) ^ 0xA001;
        else
          crc = crc >> 1;
      }
    }

    return (crc);
  }
}
// End of RtuFrameCodec.java
