package uk.co.norrotec.modbus;

/**
 * A register address and a bit offset within it.
 */

public final class RegisterLocation
{
  private final int address;
  private final int offset;

  public RegisterLocation (int address, int offset)
  {
    this.address = address;
    this.offset = offset;
  }

  public final int getAddress ()
  {
    return (address);
  }

  public final int getOffset ()
  {
    return (offset);
  }
}
// End of RegisterLocation.java
