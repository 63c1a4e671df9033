package uk.co.norrotec.modbus;

/**
 * Cursor for byte (bit) addresses - possibly containing a partial byte at
 * either end for which it holds one byte with a non-zero {@code bitIndex}
 * member.
 */
  
final class BitCursor
{
  int address;
  int byteCount;
  int bitIndex;
  private int steps;
  private final DataModel model;
  
  BitCursor (DataModel model, int start)
  {
    this.model = model;
    address = start;
    byteCount = 0;
    bitIndex = 0;
    steps = 0;
  }
  
  final int next ()
  {
    int count = model.getRegisterSize (address);
    
    // An address with a nonzero size closes any partial byte, so byte-sized data always starts on
    // a fresh byte.
    if (count != 0 && bitIndex != 0)
    {
      bitIndex = 0;
      byteCount++;
    }

    return (count);
  }

  final int getByteCount ()
  {
    // A partly filled byte counts as a whole byte.
    if (bitIndex == 0)
      return (byteCount);
    else
      return (byteCount + 1);
  }

  final int getWordCount ()
  {
    if (DataModel.getFormat (model).isPacked ())
      return ((getByteCount () + 1) / 2);
    else
      return (steps);
  }

  /* Advance to the next address. */

  final void advance ()
  {
    int count = next ();

    // Size 0 means a one-bit address. Eight such steps make one byte.
    if (count == 0)
    {
      bitIndex++;
      if (bitIndex == 8)
      {
        bitIndex = 0;
        byteCount++;
      }
      address++;
    }
    else
    {
      byteCount += count;
      address = DataModel.nextAddress (model, address, count);
    }

    steps++;
  }
}
// End of BitCursor.java
