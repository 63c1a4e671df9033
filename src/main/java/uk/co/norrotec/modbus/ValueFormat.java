package uk.co.norrotec.modbus;

/**
 * How values bigger than 16 bits travel: packed (one address per 16-bit
 * word) or one address per value, and the word and byte order.
 */

public final class ValueFormat
{
  private final boolean packed;
  private final boolean wordSwapped;
  private final boolean byteSwapped;

  public ValueFormat (boolean packed, boolean wordSwapped, boolean byteSwapped)
  {
    this.packed = packed;
    this.wordSwapped = wordSwapped;
    this.byteSwapped = byteSwapped;
  }

  public final boolean isPacked ()
  {
    return (packed);
  }

  public final boolean isWordSwapped ()
  {
    return (wordSwapped);
  }

  public final boolean isByteSwapped ()
  {
    return (byteSwapped);
  }

  /**
   * The number of addresses a value of the given size (in bytes) covers.
   */

  public final int getAddressIncrement (int size)
  {
    if (packed)
      return (Math.max (1, (size + 1) / 2));
    return (1);
  }
}
// End of ValueFormat.java
