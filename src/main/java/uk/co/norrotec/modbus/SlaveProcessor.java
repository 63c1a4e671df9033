package uk.co.norrotec.modbus;

import uk.co.norrotec.util.BitOps;

/**
 * Provides the response to a request message, and responds to certain
 * diagnostic requests that are not linked to the data model.
 * Each instance is linked to a particular data model.
 */

public class SlaveProcessor implements ModbusExecutor {
    private final DataModel dataModel;
    private final boolean writeProtected;

    private int slaveId;

    /**
     * Maintains diagnostic function counters.
     */
    private int busMessageCount = 0;
    private int slaveExceptionCount = 0;
    private int slaveMessageCount = 0;
    private int slaveNoResponseCount = 0;
    private int slaveBusyCount = 0;
    private boolean listenOnly = false;

    public SlaveProcessor(DataModel dataModel,
			  int slaveId,
			  boolean writeProtected) {
	this.dataModel = dataModel;
	this.slaveId = slaveId;
	this.writeProtected = writeProtected;
    }

    public SlaveProcessor(DataModel dataModel,
			  int slaveId) {
	// Writes are checked against the model's writability by default.
	this(dataModel, slaveId, true);
    }

    public final DataModel getDataModel() {
	return dataModel;
    }

    /**
     * Tests whether writes are checked against the data model's
     * writability before being performed.
     */
    public final boolean isWriteProtected() {
	return writeProtected;
    }

    public final void setSlaveId(int slaveId) {
	this.slaveId = slaveId;
    }

    /**
     * Throws if the request's slave id does not match this processor's
     * slave id.  A processor slave id of 0 accepts any request.
     */

    protected final void checkSlaveId(ModbusRequest reqmsg)
	throws ModbusException {
	
	int requestId = reqmsg.getSlaveId();

	if (requestId != slaveId && slaveId != 0)
	    throw new ModbusException(10,
				      "Wrong slave id");
    }

    /**
     * Performs the operation needed on the data model and maintains the
     * diagnostic counters.  Returns the response, or throws an exception.
     */
    public ModbusResponse execute(ModbusRequest reqmsg) throws ModbusException {
	busMessageCount++;
	ModbusResponse tmsg;
	// The request's id; 0 means broadcast.
	int requestId = reqmsg.getSlaveId();

	if (requestId != 0)		// broadcast should always work
	    checkSlaveId(reqmsg);

	// Counted only after the id check, so a request for another slave raises only busMessageCount.
	slaveMessageCount++;
	// Broadcasts are counted as getting no response.
	if (requestId == 0)
	    slaveNoResponseCount++;
	// Counted for every request here. The catch below and function 11 take it back out where no
	// normal response follows.
	slaveBusyCount++;
	
	int functionCode = reqmsg.getFunctionCode();

	// This is outside the try, so this exception skips the catch and its counter adjustments.
	if (listenOnly && functionCode != 8)
	    throw new ModbusException(11,
				      "In listen-only mode");
	
	try {
	    switch (functionCode) {
		
	    case 1: // the request is shorts for address and bit count
	    case 2: // the response is (byte count and) bits
		{
		    // Repeated here so that a broadcast read (id 0) is rejected unless this processor's id
		    // is 0. The write functions skip this check, so broadcasts reach them.
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() != 4)
			throw new ModbusException(3,
						  "Bad request length");

		    int address = reqmsg.readUnsignedShort(0);
		    int bitCount = reqmsg.readUnsignedShort(2);

		    // 2040 bits is 255 bytes, the most that the one-byte byte count in the response can
		    // hold.
		    if (bitCount <= 0 || bitCount > 2040)
			throw new ModbusException(3,
						  "Invalid count");
		    int byteCount = (bitCount + 7) / 8;
		    boolean input = (functionCode == 2);
		    int size = input
			? dataModel.getDiscreteInputSize() : dataModel.getCoilSize();
		    RegisterLocation rl = input
			? dataModel.getDiscreteInputLocation(address)
			: dataModel.getCoilLocation(address);
		    int start = rl.getAddress();
		    int startBit = rl.getOffset();
		    // With single-bit coils (size 0) a unit is one bit; otherwise it is size bytes of
		    // bits. For 10 bits from bit 3, size 0 gives 13 units in 2 bytes, and size 2 gives
		    // 16-bit units, so 1 unit of 2 bytes.
		    int bitsPerUnit = (size == 0) ? 1 : size<<3;
		    int unitCount =
			(bitCount + startBit + bitsPerUnit - 1) / bitsPerUnit;
		    int length = (size == 0)
			? ((unitCount + 7) / 8) : unitCount * size;
		    byte[] rdata = dataModel.read(start, unitCount);

		    // The read must return exactly the bytes the unit count implies. Otherwise the model's
		    // layout does not match the request.
		    if (rdata.length != length)
			throw new ModbusException(3,
						  "Invalid count");
		    boolean swapWords = input
			? dataModel.isDiscreteInputWordsSwapped()
			: dataModel.isCoilWordsSwapped();
		    if (swapWords)
			BitOps.swapWords(rdata);
		    byte[] shifted = new byte[byteCount];

		    BitOps.extractBits(shifted, rdata, startBit);
		    // Extra bits on the end may need to be zeroed
		    byte[] mask = new byte[byteCount];

		    // Clears the bits past bitCount. For example, 10 bits leave the 6 unused bits of the
		    // second byte zero.
		    BitOps.setBits(mask, bitCount);
		    BitOps.and(shifted, mask);

		    tmsg = reqmsg.newResponse();
		    tmsg.writeByte((byte)byteCount);
		    tmsg.writeBytes(shifted);
		    return tmsg;
		}
		
	    case 3: // the request is shorts for address and register count
	    case 4: // the response is a byte count byte (n) and n bytes
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() != 4)
			throw new ModbusException(3,
						  "Bad request length");
		    int address = reqmsg.readUnsignedShort(0);
		    int count = reqmsg.readUnsignedShort(2);
		    // 127 two-byte registers make 254 bytes, which fits the one-byte byte count.
		    if (count <= 0 || count > 127)
			throw new ModbusException(3,
						  "Invalid count");

		    boolean holdingRegister = (functionCode == 3);
		    int i = holdingRegister
			? dataModel.getHoldingRegisterIndex(address)
			: dataModel.getInputRegisterIndex(address);
		    int unitCount = dataModel.getUnitCount(i, count);
		    byte[] bytes = dataModel.read(i, unitCount);

		    tmsg = reqmsg.newResponse();
		    tmsg.writeByte((byte)bytes.length);
		    tmsg.writeBytes(bytes);
		    return tmsg;
		}
		
	    case 5: // the request contains a short address and short value
		{
		    if (reqmsg.getLength() != 4)
			throw new ModbusException(3,
						  "Bad request length");
		    int coilAddress = reqmsg.readUnsignedShort(0);
		    int data = reqmsg.readUnsignedShort(2);
		    // 0xFF00 sets the coil and 0x0000 clears it. Any other value is rejected before the
		    // model is touched.
		    if (data != 0 && data != 0xff00)
			throw new ModbusException(3,
						  "Value should be 0000 or FF00");
		    boolean bit = (data != 0);
		    // If size is 0, coils are stored as single bits.
		    int size = dataModel.getCoilSize();
		    RegisterLocation rl = dataModel.getCoilLocation(coilAddress);
		    int start = rl.getAddress();
		    int startBit = rl.getOffset();
		    // Where we can, first check that all registers can be written
		    if (writeProtected &&
			!dataModel.isWritable(start, 1))
			throw new ModbusException(2,
						  "Not writable");
		    byte[] bytes = new byte[1];

		    bytes[0] = 1;
		    // A one-bit mask at startBit within one unit. For single-bit coils the unit is one
		    // byte.
		    byte[] shifted = new byte[(size == 0) ? 1 : size];

		    BitOps.insertBits(shifted, bytes, startBit);
		    if (dataModel.isCoilWordsSwapped()) {
			BitOps.swapWords(shifted);
		    }
		    // Write either zeros or ones to the shifted bit mask
		    byte[] rdata = dataModel.read(start, 1);

		    if (rdata.length != shifted.length)
			// Raise exception since data model is wrongly set
			// up
			throw new ModbusException(3);
		    // Only the masked bit changes. The other bits read from the same unit are written back
		    // as they were.
		    if (bit)
			BitOps.or(rdata, shifted);
		    else
			BitOps.andNot(rdata, shifted);
		    dataModel.write(rdata, start, 1);
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(coilAddress);
		    tmsg.writeShort(data);
		    return tmsg;
		}

	    case 6: // the request is a short address and a value
		{
		    if (reqmsg.getLength() < 3)
			throw new ModbusException(3,
						  "Bad request length");

		    int address = reqmsg.readUnsignedShort(0);
		    byte[] data =
			reqmsg.readBytes(2, reqmsg.getLength() - 2);

		    int i = dataModel.getHoldingRegisterIndex(address);

		    if (writeProtected &&
			!dataModel.isWritable(i, 1))
			throw new ModbusException(2,
						  "Not writable");
		    dataModel.write(data, i, 1);
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(address);
		    tmsg.writeBytes(data);
		    return tmsg;
		}
		
	    case 7: // the request is empty
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() != 0)
			throw new ModbusException(3,
						  "Bad request length");
		    tmsg = reqmsg.newResponse();

		    // Reads from coil 0: eight units when coils are single bits, so that the first byte
		    // holds eight coils, otherwise one unit. Only the first byte is returned.
		    RegisterLocation rl = dataModel.getCoilLocation(0);
		    int start = rl.getAddress();

		    // Just one byte, even for multibit coils
		    byte[] rdata = dataModel.read(start, dataModel.getCoilSize() == 0 ? 8 : 1);
		    if (dataModel.isCoilWordsSwapped()) {
			BitOps.swapWords(rdata);
		    }

		    tmsg.writeByte(rdata[0]);
		    return tmsg;
		}
		
	    case 8: // the request is a short sub-function code and data
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() < 2)
			throw new ModbusException(3,
						  "Bad request length");
		    int code = reqmsg.readUnsignedShort(0);
		    // In listen-only mode every sub-function fails with code 11. Sub-function 1 also
		    // clears the counters and leaves the mode.
		    if (listenOnly) {
			if (code == 1) {
			    // Restart communications leaves listen-only mode. The catch below takes this
			    // request out of the busy count and adds it to the exception count, so both
			    // are set to read 0 after it.
			    resetCounters();
			    slaveBusyCount = 1;
			    slaveExceptionCount = -1;
			    listenOnly = false;
			}
			throw new ModbusException(11,
						  "In listen-only mode");
		    }
		    // Echo accepts data of any length, so it is handled before the 4-byte length check
		    // below.
		    if (code == 0) { // echo
			tmsg = reqmsg.newResponse();
			tmsg.writeBytes(reqmsg.getPayload());
			return tmsg;
		    }
		    if (reqmsg.getLength() != 4)
			throw new ModbusException(3,
						  "Bad request length");
		    int data = reqmsg.readUnsignedShort(2);
		    switch (code) {
		    case 1:		// restart communications
		    case 10:		// clear counters
			resetCounters();
			break;
		    case 2:		// diagnostic register is always 0
			data = 0;
			break;
		    case 4:
			// Entering listen-only mode also fails with code 11, so execute returns no response.
			listenOnly = true;
			throw new ModbusException(11,
						  "In listen-only mode");
		    case 20:
			break;
		    case 11:		// bus message count
			data = busMessageCount;
			break;
		    case 12:		// counters not maintained
		    case 16:
		    case 17:
		    case 18:
		    case 19:
			data = 0;
			break;
		    case 13:		// exception count
			data = slaveExceptionCount;
			break;
		    case 14:		// slave message count
			data = slaveMessageCount;
			break;
		    case 15:		// slave no response count
			data = slaveNoResponseCount;
			break;
		    default:
			throw new ModbusException(1,
						  "Unknown sub-function");
		    }
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(code);
		    tmsg.writeShort(data);
		    return tmsg;
		}

	    case 11:		// the request is empty
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() != 0)
			throw new ModbusException(3,
						  "Bad request length");
		    // This request is not included in the returned count.
		    --slaveBusyCount;
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(0);
		    tmsg.writeShort(slaveBusyCount);
		    return tmsg;
		}

	    case 15: // address is short, quantity is short, byte count and
	             // bits follow
		{
		    if (reqmsg.getLength() < 5)
			throw new ModbusException(3,
						  "Bad request length");

		    int address = reqmsg.readUnsignedShort(0);
		    int bitCount = reqmsg.readUnsignedShort(2);
		    int byteCount = reqmsg.readUnsignedByte(4);

		    // The byte count must match both the payload and the bit count. For example, 10 bits
		    // need 2 bytes and a length of 7.
		    if (reqmsg.getLength() != 5 + byteCount ||
			byteCount != (bitCount + 7) / 8)
			throw new ModbusException(3,
						  "Bad request length");
		    
		    byte[] data = reqmsg.readBytes(5, byteCount);
		    // If size is 0, coils are stored as single bits.
		    // Otherwise the data is padded to a whole number of
		    // values.
		    int size = dataModel.getCoilSize();
		    RegisterLocation rl = dataModel.getCoilLocation(address);
		    int start = rl.getAddress();
		    int startBit = rl.getOffset();
		    int bitsPerUnit = (size == 0) ? 1 : size<<3;
		    int unitCount =
			(bitCount + startBit + bitsPerUnit - 1) / bitsPerUnit;
		    // Where we can, first check that all registers can be written
		    if (writeProtected &&
			!dataModel.isWritable(start, unitCount))
			throw new ModbusException(2,
						  "Not writable");

		    int length = (size == 0)
			? ((unitCount + 7) / 8) : unitCount * size;
		    byte[] wdata = new byte[length];

		    // wdata holds the new bits at startBit, and shifted has ones at exactly the bits being
		    // written. andNot clears those bits in the current data and or merges the new ones in.
		    // Neighbouring coils in the same units keep their values.
		    BitOps.insertBits(wdata, data, startBit);
		    byte[] mask = new byte[byteCount];

		    BitOps.setBits(mask, bitCount);
		    byte[] shifted = new byte[length];

		    BitOps.insertBits(shifted, mask, startBit);
		    // Both buffers are swapped so that they line up with the stored layout of rdata.
		    if (dataModel.isCoilWordsSwapped()) {
			BitOps.swapWords(wdata);
			BitOps.swapWords(shifted);
		    }
		    // First mask with zeros anything we are writing over
		    byte[] rdata = dataModel.read(start, unitCount);

		    if (rdata.length != wdata.length)
			// Raise exception since data model is wrongly set
			// up
			throw new ModbusException(3,
						  "Invalid count");
		    BitOps.andNot(rdata, shifted);
		    // Now add the desired values in
		    BitOps.or(wdata, rdata);
		    dataModel.write(wdata, start, unitCount);
		    
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(address);
		    tmsg.writeShort(bitCount);
		    return tmsg;
		}
		
	    case 16: // the request is a short address, short count, byte count
		// and values
	    {
		if (reqmsg.getLength() < 5)
		    throw new ModbusException(3,
					      "Bad request length");
		    
		int address = reqmsg.readUnsignedShort(0);
		int count = reqmsg.readUnsignedShort(2);
		// Only the byte count is checked against the length. The register count alone sets how
		// many units are written.
		if (reqmsg.getLength() != 5 + reqmsg.readUnsignedByte(4))
		    throw new ModbusException(3,
					      "Bad request byte count");
		byte[] data = reqmsg.readBytes(5, reqmsg.getLength() - 5);
		int i = dataModel.getHoldingRegisterIndex(address);
		int nr = dataModel.getUnitCount(i, count);

		if (writeProtected &&
		    !dataModel.isWritable(i, nr))
		    throw new ModbusException(2,
					      "Not writable");
		dataModel.write(data, i, nr);

		tmsg = reqmsg.newResponse();
		tmsg.writeShort(address);
		tmsg.writeShort(count);
		return tmsg;
	    }

	    case 17: // the request is empty
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() != 0)
			throw new ModbusException(3,
						  "Bad request length");
		    tmsg = reqmsg.newResponse();

		    // Byte count, 0, 0xFF (run indicator on), then a
		    // hard-coded identifier string.
		    final String SLAVE_IDENTIFIER = "Example Devices";
		    byte[] bytes = SLAVE_IDENTIFIER.getBytes();
		    // The byte count covers the two status bytes plus the identifier, e.g. 2 + 15 = 17.
		    tmsg.writeByte((byte)(2 + bytes.length));
		    tmsg.writeByte((byte)0);
		    tmsg.writeByte((byte)0xff);
		    tmsg.writeBytes(bytes);
		    return tmsg;
		}

	    case 22: // the request is a short address, an AND mask and an
		     // OR mask
		{
		    if (reqmsg.getLength() < 4)
			throw new ModbusException(3,
						  "Bad request length");
	    
		    int address = reqmsg.readUnsignedShort(0);
		    int i = dataModel.getHoldingRegisterIndex(address);
		    // Where we can, first check that all registers can be written
		    if (writeProtected &&
			!dataModel.isWritable(i, 1))
			throw new ModbusException(2,
						  "Not writable");
		    // Float values can't be masked
		    if (dataModel.isFloat(i))
			throw new ModbusException(2,
						  "Can't mask float value");
		    int size = dataModel.getRegisterSize(i);
		    // Bit-type values can't be masked
		    if (size == 0)
			throw new ModbusException(2,
						  "Can't mask discrete value");
		    // Two masks of size bytes each follow the address. For size 2, the request length must
		    // be 6.
		    int length = size<<1;
		    
		    if (reqmsg.getLength() != 2 + length)
			throw new ModbusException(3,
						  "Bad request length");
		    byte[] data =
			reqmsg.readBytes(2, length);
		    long onMask = dataModel.decodeValue(size, data, 0, 0);
		    long offMask = dataModel.decodeValue(size, data, size, 0);
		    long dvalue = dataModel.readLong(i);
		    // Result is (value AND onMask) OR (offMask AND NOT onMask).
		    dataModel.writeLong(i, (dvalue & onMask) |
				  (offMask & ~onMask));
		    tmsg = reqmsg.newResponse();
		    tmsg.writeShort(address);
		    tmsg.writeBytes(data);
		    return tmsg;
		}
	    
	    case 23: // the request is read address and count, write address
		     // and count, byte count and values
		{
		    checkSlaveId(reqmsg);
		    if (reqmsg.getLength() < 9)
			throw new ModbusException(3,
						  "Bad request length");
	    
		    int readAddress = reqmsg.readUnsignedShort(0);
		    int readRegisterCount = reqmsg.readUnsignedShort(2);
		    if (readRegisterCount <= 0 || readRegisterCount > 127)
			throw new ModbusException(3,
						  "Invalid read count");

		    int writeAddress = reqmsg.readUnsignedShort(4);
		    int writeRegisterCount = reqmsg.readUnsignedShort(6);
		    if (writeRegisterCount <= 0 || writeRegisterCount > 127)
			throw new ModbusException(3,
						  "Invalid write count");

		    int byteCount = reqmsg.readUnsignedByte(8);
		    if (reqmsg.getLength() != 9 + byteCount)
			throw new ModbusException(3,
						  "Bad request length");
		    byte[] data =
			reqmsg.readBytes(9, byteCount);

		    int rj = dataModel.getHoldingRegisterIndex(readAddress);
		    // The result is discarded. Any exception this read raises comes before the write, so
		    // the model is left unchanged.
		    dataModel.read(rj, dataModel.getUnitCount(rj, readRegisterCount));

		    int wj = dataModel.getHoldingRegisterIndex(writeAddress);
		    int unitCount = dataModel.getUnitCount(wj, writeRegisterCount);
		    // Where we can, first check that all registers can be written
		    if (writeProtected &&
			!dataModel.isWritable(wj, unitCount))
			throw new ModbusException(2,
						  "Not writable");
		    
		    dataModel.write(data, wj, unitCount);
		    // Read again after the write, so the response shows the written values where the two
		    // ranges overlap.
		    byte[] bytes =
			dataModel.read(rj, dataModel.getUnitCount(rj, readRegisterCount));
		    tmsg = reqmsg.newResponse();
		    tmsg.writeByte((byte)bytes.length);
		    tmsg.writeBytes(bytes);
		    return tmsg;
		}
		
	    default:
		throw new ModbusException(1,
					  "Function not supported");
	    }
	} catch (ModbusException ex) {
	    // Since we aren't sending a normal response, take out the count
	    // that was included above.
	    slaveBusyCount--;

	    // In listen-only mode, any failure is reported as code 11 and not added to the exception
	    // count. This includes the one thrown on entering that mode.
	    if (listenOnly)
		throw new ModbusException(11,
					  "In listen-only mode");
	    slaveExceptionCount++;
	    throw ex;
	}
    }

    /**
     * Clears every counter but leaves listenOnly as it is.
     */
    private void resetCounters() {
	busMessageCount = 0;
	slaveExceptionCount = 0;
	slaveMessageCount = 0;
	slaveNoResponseCount = 0;
	slaveBusyCount = 0;
    }

    public final void release() {
    }
}
