package uk.co.norrotec.modbus;

import uk.co.norrotec.data.ValueException;

/**
 * Maps the addresses of the four Modbus tables onto registers of the data
 * model, with the word order of registers that hold coils or inputs.
 */

public final class AddressMap
{
  private final AddressRange coils =
    new AddressRange (this, "Coil", 0, 65536, 1);
  private final AddressRange discreteInputs =
    new AddressRange (this, "Discrete input", 0, 65536, 1);
  private final AddressRange inputRegisters =
    new AddressRange (this, "Input register", 0, 65536, 1);
  private final AddressRange holdingRegisters =
    new AddressRange (this, "Holding register", 0, 65536, 1);
  private boolean coilWordsSwapped;
  private boolean discreteInputWordsSwapped;

  public final AddressRange getCoils ()
  {
    return (coils);
  }

  public final AddressRange getDiscreteInputs ()
  {
    return (discreteInputs);
  }

  public final AddressRange getInputRegisters ()
  {
    return (inputRegisters);
  }

  public final AddressRange getHoldingRegisters ()
  {
    return (holdingRegisters);
  }

  /**
   * Coils per register: 1 (a register per coil), 8, 16, 32 or 64.
   * @throws ValueException Any other number.
   */

  public final void setCoilMultiplier (int multiplier)
    throws ValueException
  {
    coils.setMultiplier (multiplier);
  }

  public final void setDiscreteInputMultiplier (int multiplier)
    throws ValueException
  {
    discreteInputs.setMultiplier (multiplier);
  }

  public final boolean isCoilWordsSwapped ()
  {
    return (coilWordsSwapped);
  }

  public final void setCoilWordsSwapped (boolean swapped)
  {
    coilWordsSwapped = swapped;
  }

  public final boolean isDiscreteInputWordsSwapped ()
  {
    return (discreteInputWordsSwapped);
  }

  public final void setDiscreteInputWordsSwapped (boolean swapped)
  {
    discreteInputWordsSwapped = swapped;
  }

  public final void validate ()
    throws ValueException
  {
    AddressRange.validate (coils);
    AddressRange.validate (discreteInputs);
    AddressRange.validate (inputRegisters);
    AddressRange.validate (holdingRegisters);
  }
}
// End of AddressMap.java
