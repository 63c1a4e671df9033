/*
 * Maps between a register location (an address plus an offset within it) and a flat zero-based
 * index, where each address spans multiplier units and the range holds count units starting at
 * base. indexOf and toReference are inverses, and both reject indexes outside 0..count-1 with code
 * 2. The setters check their arguments before storing them. equals and hashCode look only at base
 * and count.
 */
package uk.co.norrotec.modbus;

/**
 * An address range specified by a label, a base address, a number of
 * addresses and a multiplier.
 */

public final class AddressRange
{
  /**
   * Used only to name the range in error messages.
   */
  private final String label;
  private int base;
  private int count;
  private int multiplier;
    
  private AddressRange (AddressMap map, String label,
			int base, int count, int multiplier, byte unused)
  {
    this.label = label;
    this.base = base;
    this.count = count;
    this.multiplier = multiplier;
  }

  final int getMultiplier ()
  {
    return multiplier;
  }
  
  /**
   * Set the base address.
   * @param base New value.
   * @throws ValueException Base is negative.
   */

  public final void setBase (int base)
    throws uk.co.norrotec.data.ValueException
  {
    if (base < 0)
      throw new uk.co.norrotec.data.ValueException ("Base cannot be negative");
    
    this.base = base;
  }

  /**
   * Set the count of addresses.
   * @param count New value.
   * @throws ValueException Count negative or greater than 65536.
   */

  public final void setCount (int count)
    throws uk.co.norrotec.data.ValueException
  {
    if (count < 0 || count > 65536)
      throw new uk.co.norrotec.data.ValueException
	("Number of addresses must be in range 0..65536");
    
    this.count = count;
  }

  final void setMultiplier (int multiplier)
    throws uk.co.norrotec.data.ValueException
  {
    // Only these five values pass; every other multiplier is rejected before it is stored.
    if (multiplier != 1 && multiplier != 8 &&
	multiplier != 16 && multiplier != 32 && multiplier != 64)
      throw new uk.co.norrotec.data.ValueException ("Invalid multiplier");
    
    this.multiplier = multiplier;
  }

  final int indexOf (RegisterLocation location)
    throws ModbusException
  {
    // For example, with base 100 and multiplier 16, address 102 at offset 3 gives (102 - 100) * 16
    // + 3 = 35, which must then be below count.
    int index = (location.getAddress () - base) * multiplier +
      location.getOffset ();

    if (index < 0 || index >= count)
      throw new ModbusException (2,
			    label + " address $" + location.getAddress () +
			    " out of range");

    return (index);
  }
  
  final RegisterLocation toReference (int index)
    throws ModbusException
  {
    if (index < 0 || index >= count)
      throw new ModbusException (2,
			    label + " address " + index +
			    " out of range");

    // This reverses indexOf: with base 100 and multiplier 16, index 35 gives offset 35 % 16 = 3
    // and address 35 / 16 + 100 = 102.
    int off = index % multiplier;
    int addr = index / multiplier + base;

    return (new RegisterLocation (addr, off));
  }

  final boolean contains (int address)
  {
    // Rejecting addresses below base first means the index below can't be negative here; the check
    // against 0 still remains.
    if (address < base)
      return (false);

    // Only the first unit of the address is tested, so an address counts as contained if its
    // offset-0 unit is inside the range.
    int index = (address - base) * multiplier;

    return (index >= 0 && index < count);
  }  
  
  public final boolean equals (Object other)
  {
    if (!(other instanceof AddressRange))
      return (false);
    
    AddressRange oa = (AddressRange)other;
    // Label and multiplier are ignored, so two ranges with the same base and count are equal.
    return (base == oa.base && count == oa.count);
  }

  public final int hashCode ()
  {
    // Built from the same two fields that equals compares, so equal ranges always hash alike.
    return ((base << 16) + count);
  }
  
  public final String toString ()
  {
    return ("[" + base + " " + count + "]");
  }

  // The base always starts at 0 and the multiplier at 1.
  AddressRange (AddressMap map, String label,
		int base, int count, int multiplier)
  {
    // The base and multiplier arguments are not passed on; setBase and setMultiplier must be
    // called to change them.
    this (map, label, 0, count, 1, (byte)0);
  }
  
  static void validate (AddressRange addr)
    throws uk.co.norrotec.data.ValueException
  {
    // An empty range is skipped. Otherwise base + count - 1 wraps negative in int arithmetic when
    // base is too large for the count, and that wrap is what this test detects.
    if (addr.count != 0)
      if (addr.base + addr.count - 1 < addr.base)
	throw new uk.co.norrotec.data.ValueException
	  (addr.label + ": Base + number of addresses too big");
  }
}
// End of AddressRange.java
