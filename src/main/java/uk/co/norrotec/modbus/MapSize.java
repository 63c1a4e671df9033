package uk.co.norrotec.modbus;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.model.LocalIntData;

/**
 * The number of word and bit addresses a data model serves.
 */

public final class MapSize
{
  private final LocalIntData words = new LocalIntData (0, 65536, 65536);
  private final LocalIntData bits = new LocalIntData (0, 65536, 65536);

  public final IntData getWords ()
  {
    return (words);
  }

  public final IntData getBits ()
  {
    return (bits);
  }
}
// End of MapSize.java
