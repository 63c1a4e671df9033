/*
 * Handles Modbus function codes 65 and 66 as bulk writes into the data model and passes every
 * other code to SlaveProcessor. Code 65 writes raw bytes over a run of holding-register units.
 * Code 66 writes a bit field into coil storage by reading the current units, replacing only the
 * requested bits and writing the units back. Both reply by echoing the start address and the
 * count.
 */
package uk.co.norrotec.modbus;

import uk.co.norrotec.util.BitOps;

/**
 * A request processor that handles function codes 65 and 66,
 * based on the {@link SlaveProcessor} class.  
 */

public final class ExtendedRequestHandler
  extends SlaveProcessor
{
  public ExtendedRequestHandler (DataModel model, int slaveId)
  {
    super (model, slaveId, false);
  }

  public final ModbusResponse execute (ModbusRequest request)
    throws ModbusException
  {
    int responderId = request.getSlaveId ();
    // A slave id of 0 skips the id check, so such requests are handled whatever this handler's own
    // id is.
    if (responderId != 0)
    {
      checkSlaveId (request);
    }

    switch (request.getFunctionCode ())
    {
      case 65:
      {
        int count = request.getLength ();
        // Five bytes is the fixed header, so the reads below always have data once this passes.
        if (count < 5)
          throw new ModbusException (3,
                                     "Bad request length");

        int address = request.readUnsignedShort (0);
        int registerCount = request.readUnsignedShort (2);
        int byteCount = request.readUnsignedByte (4);
        // The payload is address (2), count (2), byte count (1), then data, so its total must be
        // byteCount + 5.
        if (count != byteCount + 5)
          throw new ModbusException (3,
                               "Bad request length");
        byte[] data = request.readBytes (5, count - 5);
        
        DataModel model = getDataModel ();
        // The wire address is turned into the model's register index, and the register count into
        // model units, before the protection check and the write.
        int register = model.getHoldingRegisterIndex (address);
        int unitCount = model.getUnitCount (register, registerCount);
        
        if (isWriteProtected () && !model.isWritable (register, unitCount))
          throw new ModbusException (2,
                               "Not writable");

        model.write (data, register, unitCount);

        ModbusResponse response = request.newResponse ();
        response.writeShort (address);    // Address
        response.writeShort (registerCount);
        return (response);
      }

      case 66:
      {
        int count = request.getLength ();
        if (count < 5)
          throw new ModbusException (3);

        int bitAddress = request.readUnsignedShort (0);
        int bitCount = request.readUnsignedShort (2);
        int byteCount = request.readUnsignedByte (4);

        // The byte count must cover exactly the bits sent: for example, bitCount 10 needs (10 + 7)
        // / 8 = 2 bytes.
        if (count != byteCount + 5 ||
            byteCount != (bitCount + 7) / 8)
          throw new ModbusException (3,
                                     "Bad request size");
        byte[] data = request.readBytes (5, byteCount);

        DataModel model = getDataModel ();
        // Width 0 stores coils as single bits, as in SlaveProcessor function 15.
        int width = model.getCoilSize ();
        // With width 2, for example, each unit holds 16 bits.
        int bitsPerUnit = (width == 0) ? 1 : width * 8;

        RegisterLocation reference = model.getCoilLocation (bitAddress);
        int address = reference.getAddress ();
        int off = reference.getOffset ();

        // The units touched are those covering off + bitCount bits. For example, with 16-bit
        // units, offset 12 and 10 bits, (10 + 12 + 15) / 16 = 2 units.
        int numReg = (bitCount + off + bitsPerUnit - 1) / bitsPerUnit;

        if (isWriteProtected () && !model.isWritable (address, numReg))
          throw new ModbusException (2, "Not writable");

        // Bit-wide coils pack eight to a byte; wider coils take width bytes per unit, so 2 units
        // of width 2 give 4 bytes.
        int length = (width == 0) ? (numReg + 7) / 8 : numReg * width;
        byte[] segment = new byte[length];
        // The request bits are shifted by off so they line up with the first unit's offset.
        BitOps.insertBits (segment, data, off);

        byte[] bits = new byte[byteCount];
        BitOps.setBits (bits, bitCount);

        // The mask is placed at the same offset as the data, so it marks exactly the positions the
        // request writes.
        byte[] mask = new byte[length];
        BitOps.insertBits (mask, bits, off);

        // Data and mask are swapped together so they stay aligned when coil words are swapped.
        if (model.isCoilWordsSwapped ())
        {
          BitOps.swapWords (segment);
          BitOps.swapWords (mask);
        }

        byte[] target = model.read (address, numReg);
        // The read must return exactly the bytes the segment covers, or the merge below would
        // misalign.
        if (target.length != segment.length)
          throw new ModbusException (3);

        // The current contents are cleared under the mask and merged into segment. Segment then
        // holds the stored bits outside the request and the new bits inside it.
        BitOps.andNot (target, mask);
        BitOps.or (segment, target);

        model.write (segment, address, numReg);

        ModbusResponse response = request.newResponse ();
        response.writeShort (bitAddress);
        response.writeShort (bitCount);
        return (response);
      }
      
      default:
        return (super.execute (request));
    }
  }
}
// End of ExtendedRequestHandler.java
