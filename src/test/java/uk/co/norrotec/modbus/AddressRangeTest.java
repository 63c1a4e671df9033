/*
 * Maps coil addresses onto bits of slave registers from 100, sixteen coils per register, so coil n
 * is bit n%16 of register 100 + n/16.
 */
package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Coils mapped onto bits of 16-bit registers (base 100, multiplier 16). */
class AddressRangeTest {

    @Test
    void coilsAreBitsOfRegisters() throws Exception {
        AddressMap map = new AddressMap();
        map.getCoils().setBase(100);
        map.setCoilMultiplier(16);
        map.setCoilWordsSwapped(true); // coil 0 = lowest bit of the register
        ArrayModel slave = new ArrayModel(map);
        ArrayModel master = new ArrayModel(null);
        ExtendedRequestHandler erh = new ExtendedRequestHandler(slave, 1);
        ModbusFunctions fn = new ModbusFunctions(master, erh, 1);

        master.v[3] = 1;
        fn.writeSingleCoil(3);
        // Coil 3 is bit 3 of register 100: 1 << 3 = 0x0008.
        assertEquals(0x0008, slave.v[100]);

        master.v[17] = 1;
        master.v[19] = 1;
        fn.writeMultipleCoils(17, 3);
        // Coils 17..19 carry 1, 0, 1, which are bits 1..3 of register 101: 0x0002 | 0x0008 =
        // 0x000A.
        assertEquals(0x000A, slave.v[101]);

        slave.v[101] = 0x8001;
        fn.readCoils(16, 16);
        // 0x8001 has bits 0 and 15 set, so coils 16 and 31 read 1 and the rest 0.
        assertEquals(1, master.v[16]);
        assertEquals(0, master.v[17]);
        assertEquals(1, master.v[31]);

        // function 66: write 4 bits from coil 32 (register 102)
        slave.v[102] = 0x0100;
        ModbusRequest q = new ModbusRequest(1, 66);
        q.writeShort(32);
        q.writeShort(4);
        q.writeByte((byte) 1);
        q.writeByte((byte) 0x0F);
        erh.execute(q);
        // Only bits 0..3 are written, so bit 8 of the old 0x0100 stays and the register becomes
        // 0x010F.
        assertEquals(0x010F, slave.v[102]);

        // a coil beyond the mapped count
        map.getCoils().setCount(48);
        // With count 48, coils 0..47 are mapped, so coil 48 is refused with exception code 2.
        assertEquals(2, assertThrows(ModbusException.class,
                () -> fn.readCoils(48, 1)).getCode());
    }
}
