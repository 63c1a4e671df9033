/*
 * Runs each Modbus function end to end with no transport. A ModbusFunctions master keeps its
 * values in one ArrayModel, and an ExtendedRequestHandler executes its requests against a second
 * ArrayModel that acts as the slave. Each check seeds one model's v array, makes the call, and
 * reads the other array at the same addresses. Functions 65 and 66 and the status functions are
 * driven with hand-built requests, and the last test checks the exception codes for an unknown
 * address and a wrong slave id.
 */
package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** ModbusFunctions run against the slave side (ExtendedRequestHandler) without a link. */
class ModbusFunctionsTest {
    /**
     * JUnit makes a new instance for each test method, so both arrays start at zero in every test
     * and values never carry over between tests.
     */
    final ArrayModel slave = new ArrayModel(null);
    final ArrayModel master = new ArrayModel(null);
    /**
     * Slave id 1 matches the id given to fn, so its requests are accepted; the last test builds a
     * second ModbusFunctions with id 2 to get a refusal.
     */
    final ExtendedRequestHandler erh = new ExtendedRequestHandler(slave, 1);
    final ModbusFunctions fn = new ModbusFunctions(master, erh, 1);

    @Test
    void readsStoreTheSlavesValuesAtTheirAddresses() {
        slave.v[3] = 1;
        slave.v[9] = 1;
        master.v[4] = 1;
        // Reading coils 0 to 9 copies every bit, so the 1 put in master.v[4] is overwritten by the
        // slave's 0.
        fn.readCoils(0, 10);
        assertEquals(1, master.v[3]);
        assertEquals(1, master.v[9]);
        assertEquals(0, master.v[4]);

        slave.v[20] = 1;
        fn.readDiscreteInputs(16, 8);
        assertEquals(1, master.v[20]);

        // two 32-bit values: four registers on the wire
        slave.v[150] = 0x89ABCDEFL;
        slave.v[152] = 7;
        // Each 32-bit value is stored whole at its start address, so the second value sits at 152,
        // two addresses on from 150.
        fn.readHoldingRegisters(150, 2);
        assertEquals(0x89ABCDEFL, master.v[150]);
        assertEquals(7, master.v[152]);

        slave.v[101] = 0x1234;
        fn.readInputRegisters(100, 2);
        assertEquals(0x1234, master.v[101]);
    }

    @Test
    void writesPutTheMastersValuesAtTheirAddresses() {
        master.v[7] = 1;
        fn.writeSingleCoil(7);
        assertEquals(1, slave.v[7]);

        master.v[10] = 1;
        master.v[12] = 1;
        master.v[19] = 1;
        slave.v[11] = 1;
        // Ten coils from 10 are sent, so slave coil 11 is cleared by the master's 0: every coil in
        // the range is written, not only the set ones.
        fn.writeMultipleCoils(10, 10);
        assertArrayEquals(new long[] {1, 0, 1, 0, 0, 0, 0, 0, 0, 1},
                java.util.Arrays.copyOfRange(slave.v, 10, 20));

        master.v[102] = 0xBEEF;
        fn.writeSingleRegister(102);
        assertEquals(0xBEEF, slave.v[102]);

        master.v[103] = 1;
        master.v[104] = 0xFFFF;
        fn.writeMultipleRegisters(103, 2);
        assertEquals(1, slave.v[103]);
        assertEquals(0xFFFF, slave.v[104]);

        slave.v[110] = 0x12F0;
        // Result = (current AND and) OR (or AND NOT and): 0x12F0 & 0xFF00 = 0x1200, 0x0012 &
        // 0x00FF = 0x0012, OR gives 0x1212.
        fn.maskWriteRegister(110, 0xFF00, 0x0012);
        assertEquals(0x1212, slave.v[110]);

        master.v[120] = 5;
        master.v[121] = 6;
        slave.v[100] = 0xA;
        // One request reads one register at 100 and writes two at 120; the writes land in the
        // slave and the read value lands in the master.
        fn.readWriteRegisters(100, 1, 120, 2);
        assertEquals(5, slave.v[120]);
        assertEquals(6, slave.v[121]);
        assertEquals(0xA, master.v[100]);
    }

    @Test
    void function65WritesRegisters() {
        ModbusRequest q = new ModbusRequest(1, 65);
        // Payload: start address 105, count 2, byte count 4, then the values 0x0001 and 0x0002 as
        // two bytes each, high byte first.
        q.writeShort(105);
        q.writeShort(2);
        q.writeByte((byte) 4);
        q.writeBytes(new byte[] {0, 1, 0, 2});
        ModbusResponse r = erh.execute(q);
        // The response starts with the start address echoed back.
        assertEquals(105, r.readUnsignedShort(0));
        assertEquals(1, slave.v[105]);
        assertEquals(2, slave.v[106]);
    }

    @Test
    void function66WritesSingleBitCoils() {
        slave.v[1] = 1;
        slave.v[3] = 1;
        ModbusRequest q = new ModbusRequest(1, 66);
        q.writeShort(0);
        q.writeShort(3);
        q.writeByte((byte) 1);
        // The bit byte 0x05 is binary 101, so coils 0 and 2 become 1 and coil 1 becomes 0; coil 3
        // is outside the count of 3 and keeps its 1.
        q.writeByte((byte) 0x05);
        assertEquals(3, erh.execute(q).readUnsignedShort(2));
        assertArrayEquals(new long[] {1, 0, 1, 1}, java.util.Arrays.copyOf(slave.v, 4));
    }

    @Test
    void statusFunctionsAnswer() {
        slave.v[0] = 1;
        slave.v[2] = 1;
        // With coils 0 and 2 set, the status byte is 0x05: bit n carries coil n.
        assertEquals(0x05, erh.execute(new ModbusRequest(1, 7)).readUnsignedByte(0));

        ModbusRequest echo = new ModbusRequest(1, 8);
        echo.writeShort(0);
        // Diagnostic sub-function 0 returns its data unchanged, so the whole response payload
        // equals the request payload.
        echo.writeShort(0x55AA);
        assertArrayEquals(echo.getPayload(), erh.execute(echo).getPayload());

        ModbusResponse id = erh.execute(new ModbusRequest(1, 17));
        assertEquals(0xFF, id.readUnsignedByte(2));
    }

    @Test
    void unknownAddressGivesCode2AndWrongSlaveIsRefused() {
        // Address 300 is refused with exception code 2, whereas 150 and 152 were accepted earlier.
        assertEquals(2, assertThrows(ModbusException.class,
                () -> fn.readHoldingRegisters(300, 1)).getCode());
        // A master that addresses slave 2 reaches a handler for slave 1, and the refusal surfaces
        // as code 10.
        ModbusFunctions other = new ModbusFunctions(master, erh, 2);
        assertEquals(10, assertThrows(ModbusException.class,
                () -> other.readCoils(0, 1)).getCode());
    }
}
