/*
 * Builds Modbus requests for the data functions, runs them through the executor, and keeps the
 * DataModel in step with them. Writes take their wire bytes from regs.read, and reads hand the
 * response's data to regs.write, so the model's value format and swaps govern both directions.
 * Callers give counts as numbers of values; for the register functions, words() turns these into
 * the 16-bit register quantity that the request carries. Every request takes its transaction id
 * from one counter shared by all instances.
 */
package uk.co.norrotec.modbus;

/**
 * The Modbus data functions, run through an executor: values read are
 * stored in the data model and values written come from it. Counts are
 * numbers of values.
 */

public final class ModbusFunctions
{
  private static int lastId = 0;

  private final DataModel regs;
  private final ModbusExecutor executor;
  private final int slaveId;

  public ModbusFunctions (DataModel regs, ModbusExecutor executor, int slaveId)
  {
    this.regs = regs;
    this.executor = executor;
    this.slaveId = slaveId;
  }

  /* Transaction ids run 1..65535 and round again. */

  private static synchronized int nextId ()
  {
    // Ids run from 1 to 65535 and never 0: from 0 this gives 1, and from 65535 it gives 65535 %
    // 65535 + 1 = 1 again.
    lastId = lastId % 65535 + 1;
    return (lastId);
  }

  private ModbusRequest newRequest (int function)
  {
    return (new ModbusRequest (slaveId, function, nextId ()));
  }

  /**
   * The number of 16-bit registers that count values from address occupy, read off a cursor that
   * has walked past them; this is the quantity a register request carries.
   */
  private int words (int address, int count)
  {
    return (regs.walk (address, count).getWordCount ());
  }

  public final void readCoils (int address, int count)
    throws ModbusException
  {
    // For bit tables each value is one coil or input, so the quantity is the count itself.
    read (1, address, count, count);
  }

  public final void readDiscreteInputs (int address, int count)
    throws ModbusException
  {
    read (2, address, count, count);
  }

  public final void readHoldingRegisters (int address, int count)
    throws ModbusException
  {
    read (3, address, count, words (address, count));
  }

  public final void readInputRegisters (int address, int count)
    throws ModbusException
  {
    read (4, address, count, words (address, count));
  }

  public final void writeSingleCoil (int address)
    throws ModbusException
  {
    ModbusRequest request = newRequest (5);

    request.writeShort (address);
    // The coil is bit 0 of the single byte the model reads; Modbus sends 0xFF00 for on and 0 for
    // off.
    request.writeShort ((regs.read (address, 1)[0] & 1) != 0 ? 0xFF00 : 0);
    executor.execute (request);
  }

  public final void writeSingleRegister (int address)
    throws ModbusException
  {
    ModbusRequest request = newRequest (6);

    request.writeShort (address);
    request.writeBytes (regs.read (address, 1));
    executor.execute (request);
  }

  public final void writeMultipleCoils (int address, int count)
    throws ModbusException
  {
    write (15, address, count, count);
  }

  public final void writeMultipleRegisters (int address, int count)
    throws ModbusException
  {
    write (16, address, count, words (address, count));
  }

  /**
   * The register becomes (value AND andMask) OR (orMask AND NOT andMask).
   */

  public final void maskWriteRegister (int address, long andMask, long orMask)
    throws ModbusException
  {
    // Both masks are encoded at the register's own size, most significant byte first, with andMask
    // before orMask; for size 2, andMask 0x00F2 and orMask 0x0025 give the bytes 00 F2 00 25.
    int size = regs.getRegisterSize (address);
    byte[] masks = new byte[size * 2];
    ModbusRequest request = newRequest (22);

    regs.encodeValue (andMask, size, masks, 0, 0);
    regs.encodeValue (orMask, size, masks, size, 0);
    request.writeShort (address);
    request.writeBytes (masks);
    executor.execute (request);
  }

  public final void readWriteRegisters (int readAddress, int readCount,
                                        int writeAddress, int writeCount)
    throws ModbusException
  {
    // The model is read before any id is taken or request built, so an address error from
    // regs.read leaves the counter untouched.
    byte[] data = regs.read (writeAddress, writeCount);
    ModbusRequest request = newRequest (23);

    // The body is the read address and quantity, the write address and quantity, then the byte
    // count and the data.
    request.writeShort (readAddress);
    request.writeShort (words (readAddress, readCount));
    request.writeShort (writeAddress);
    request.writeShort (words (writeAddress, writeCount));
    request.writeByte ((byte)data.length);
    request.writeBytes (data);
    // The response carries the registers read, stored at the read address and count.
    store (executor.execute (request), readAddress, readCount);
  }

  private void read (int function, int address, int count, int quantity)
  {
    ModbusRequest request = newRequest (function);

    request.writeShort (address);
    request.writeShort (quantity);
    store (executor.execute (request), address, count);
  }

  /* A read response is a byte count and the data. */

  private void store (ModbusResponse response, int address, int count)
  {
    // Byte 0 of a read response is the byte count and the data follows it; regs.write throws code
    // 3 unless that many bytes are exactly the count values.
    regs.write (response.readBytes (1, response.readUnsignedByte (0)),
                address, count);
  }

  private void write (int function, int address, int count, int quantity)
  {
    // The response to a write is not examined here.
    byte[] data = regs.read (address, count);
    ModbusRequest request = newRequest (function);

    request.writeShort (address);
    request.writeShort (quantity);
    request.writeByte ((byte)data.length);
    request.writeBytes (data);
    executor.execute (request);
  }
}
// End of ModbusFunctions.java
