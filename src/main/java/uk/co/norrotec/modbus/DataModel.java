package uk.co.norrotec.modbus;

import uk.co.norrotec.data.ValueException;

/**
 * Values by address, for the master and the slave side. Address a holds
 * getRegisterSize(a) bytes (0 = one bit) and a value covers as many
 * addresses as the ValueFormat gives. The engine turns a run of values into
 * wire bytes and back. On the slave side an AddressMap maps table addresses
 * onto registers (and bits within them); without one, table addresses are
 * model addresses.
 */

public abstract class DataModel
{
  private final ValueFormat format;
  private final AddressMap map;
  private final MapSize mapSize = new MapSize ();

  protected DataModel (ValueFormat format, AddressMap map)
  {
    this.format = format;
    this.map = map;
  }

  /** Size in bytes of the value at an address; 0 for one bit. */

  public abstract int getRegisterSize (int address);

  /** @throws ModbusException Code 2 for an unknown address. */

  public abstract long readLong (int address)
    throws ModbusException;

  /** @throws ModbusException Code 2 for an unknown address. */

  public abstract void writeLong (int address, long value)
    throws ModbusException;

  public boolean isSigned (int address)
  {
    return (false);
  }

  public boolean isFloat (int address)
  {
    return (false);
  }

  public boolean isWritable (int address, int count)
  {
    return (true);
  }

  public double readDouble (int address)
    throws ModbusException
  {
    return (readLong (address));
  }

  public void writeDouble (int address, double value)
    throws ModbusException
  {
    writeLong (address, (long)value);
  }

  public int getWordCount ()
  {
    return (mapSize.getWords ().getValue ());
  }

  public int getBitCount ()
  {
    return (mapSize.getBits ().getValue ());
  }

  public final MapSize getMapSize ()
  {
    return (mapSize);
  }

  static ValueFormat getFormat (DataModel model)
  {
    return (model.format);
  }

  static int nextAddress (DataModel model, int address, int size)
  {
    return (address + model.format.getAddressIncrement (size));
  }

  /** A cursor moved past count values from address. */

  final BitCursor walk (int address, int count)
  {
    BitCursor cursor = new BitCursor (this, address);

    for (int i = 0; i < count; i++)
      cursor.advance ();
    return (cursor);
  }

  /**
   * The wire bytes of count values from address: bits packed from the
   * lowest bit, sized values each on a fresh byte, most significant byte
   * first and then swapped as the format says.
   */

  public final byte[] read (int address, int count)
    throws ModbusException
  {
    byte[] data = new byte[walk (address, count).getByteCount ()];
    BitCursor cursor = new BitCursor (this, address);

    for (int i = 0; i < count; i++)
    {
      int size = cursor.next ();
      int a = cursor.address;

      checkAddress (a, size);
      if (size == 0)
        encodeValue (readLong (a), 0, data, cursor.byteCount, cursor.bitIndex);
      else
      {
        long value;

        if (!isFloat (a))
          value = readLong (a);
        else if (size == 4)
          value = Float.floatToIntBits ((float)readDouble (a));
        else
          value = Double.doubleToLongBits (readDouble (a));
        encodeValue (value, size, data, cursor.byteCount, 0);
        swap (data, cursor.byteCount, size);
      }
      cursor.advance ();
    }
    return (data);
  }

  /**
   * Store count values from address out of their wire bytes; the inverse of
   * read.
   * @throws ModbusException Code 3 if the data is not exactly those values.
   */

  public final void write (byte[] data, int address, int count)
    throws ModbusException
  {
    if (data.length != walk (address, count).getByteCount ())
      throw new ModbusException (3, "Wrong number of data bytes");

    BitCursor cursor = new BitCursor (this, address);

    for (int i = 0; i < count; i++)
    {
      int size = cursor.next ();
      int a = cursor.address;

      checkAddress (a, size);
      if (size == 0)
        writeLong (a, decodeValue (0, data, cursor.byteCount, cursor.bitIndex));
      else
      {
        byte[] raw = new byte[size];

        System.arraycopy (data, cursor.byteCount, raw, 0, size);
        swap (raw, 0, size);
        long value = decodeValue (size, raw, 0, 0);

        if (isFloat (a))
          writeDouble (a, size == 4 ? Float.intBitsToFloat ((int)value)
                       : Double.longBitsToDouble (value));
        else
        {
          // Sign-extend, e.g. 0xFFFE in a signed 16-bit register is -2.
          if (isSigned (a) && size < 8)
            value = value << (64 - size * 8) >> (64 - size * 8);
          writeLong (a, value);
        }
      }
      cursor.advance ();
    }
  }

  /**
   * The number of values from address that make exactly words registers.
   * @throws ModbusException Code 3 if that would split a value.
   */

  public final int getUnitCount (int address, int words)
    throws ModbusException
  {
    BitCursor cursor = new BitCursor (this, address);
    int count = 0;

    while (cursor.getWordCount () < words)
    {
      cursor.advance ();
      count++;
    }
    if (cursor.getWordCount () != words)
      throw new ModbusException (3, "Count splits a value");
    return (count);
  }

  /**
   * A value of size bytes at data[offset], most significant byte first and
   * unsigned; size 0 gives bit number bit of data[offset].
   */

  public final long decodeValue (int size, byte[] data, int offset, int bit)
  {
    if (size == 0)
      return ((data[offset] >> bit) & 1);

    long value = 0;

    for (int i = 0; i < size; i++)
      value = (value << 8) | (data[offset + i] & 0xFF);
    return (value);
  }

  /** The inverse of decodeValue. */

  public final void encodeValue (long value, int size, byte[] data,
                                 int offset, int bit)
  {
    if (size == 0)
    {
      if (value != 0)
        data[offset] |= (byte)(1 << bit);
      else
        data[offset] &= (byte)~(1 << bit);
      return;
    }

    for (int i = size - 1; i >= 0; i--)
    {
      data[offset + i] = (byte)value;
      value >>= 8;
    }
  }

  /* Word and byte swaps per the format; each is its own inverse. */

  private void swap (byte[] data, int offset, int size)
  {
    if (format.isWordSwapped ())
      for (int i = offset, j = offset + size - 2; i < j; i += 2, j -= 2)
      {
        byte b0 = data[i];
        byte b1 = data[i + 1];

        data[i] = data[j];
        data[i + 1] = data[j + 1];
        data[j] = b0;
        data[j + 1] = b1;
      }
    if (format.isByteSwapped ())
      for (int i = offset; i + 1 < offset + size; i += 2)
      {
        byte b = data[i];

        data[i] = data[i + 1];
        data[i + 1] = b;
      }
  }

  private void checkAddress (int address, int size)
  {
    MapSize ms = mapSize;
    int limit = (size == 0) ? ms.getBits ().getValue ()
      : ms.getWords ().getValue ();

    if (address < 0 || nextAddress (this, address, size) > limit)
      throw new ModbusException (2, "Address " + address + " out of range");
  }

  // --- table addresses (identity without an AddressMap) ---

  public final int getHoldingRegisterIndex (int address)
    throws ModbusException
  {
    if (map == null)
      return (address);
    return (map.getHoldingRegisters ().toReference (address).getAddress ());
  }

  public final int getInputRegisterIndex (int address)
    throws ModbusException
  {
    if (map == null)
      return (address);
    return (map.getInputRegisters ().toReference (address).getAddress ());
  }

  public final RegisterLocation getCoilLocation (int address)
    throws ModbusException
  {
    if (map == null)
      return (new RegisterLocation (address, 0));
    return (map.getCoils ().toReference (address));
  }

  public final RegisterLocation getDiscreteInputLocation (int address)
    throws ModbusException
  {
    if (map == null)
      return (new RegisterLocation (address, 0));
    return (map.getDiscreteInputs ().toReference (address));
  }

  /** Bytes of the register holding coils; 0 for one coil per address. */

  public final int getCoilSize ()
  {
    if (map == null)
      return (0);
    return (map.getCoils ().getMultiplier () / 8);
  }

  public final int getDiscreteInputSize ()
  {
    if (map == null)
      return (0);
    return (map.getDiscreteInputs ().getMultiplier () / 8);
  }

  public final boolean isCoilWordsSwapped ()
  {
    return (map != null && map.isCoilWordsSwapped ());
  }

  public final boolean isDiscreteInputWordsSwapped ()
  {
    return (map != null && map.isDiscreteInputWordsSwapped ());
  }

  public void checkConsistency ()
    throws ValueException
  {
    if (map != null)
      map.validate ();
  }
}
// End of DataModel.java
