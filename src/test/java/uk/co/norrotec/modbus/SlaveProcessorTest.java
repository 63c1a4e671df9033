/*
 * Checks a SlaveProcessor's diagnostic counters and listen-only mode for slave 1 over an
 * ArrayModel, driving it only through execute. read builds a one-register function 3 request.
 * diagnostic sends function 8 with a sub-function and returns the data word of the answer, so
 * every counter query also counts as a message.
 */
package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SlaveProcessorTest {
    final SlaveProcessor sp = new SlaveProcessor(new ArrayModel(null), 1);

    private static ModbusRequest read(int slaveId, int address) {
        ModbusRequest q = new ModbusRequest(slaveId, 3);
        q.writeShort(address);
        q.writeShort(1);
        return q;
    }

    private int diagnostic(int sub) {
        ModbusRequest q = new ModbusRequest(1, 8);
        q.writeShort(sub);
        q.writeShort(0);
        // The data word follows the echoed sub-function, at offset 2.
        return sp.execute(q).readUnsignedShort(2);
    }

    @Test
    void countersCountMessagesExceptionsAndBroadcasts() {
        sp.execute(read(1, 100));
        // Address 300 fails, which adds an exception to the count while still counting as a
        // message.
        assertThrows(ModbusException.class, () -> sp.execute(read(1, 300)));
        // Slave id 0 is a broadcast: it is executed and counted but gets no response.
        ModbusRequest broadcast = new ModbusRequest(0, 6);
        broadcast.writeShort(100);
        broadcast.writeShort(9);
        sp.execute(broadcast);

        assertEquals(4, diagnostic(11)); // bus messages, this one included
        assertEquals(1, diagnostic(13)); // exceptions
        // The six are both reads, the broadcast, and diagnostics 11, 13 and 14.
        assertEquals(6, diagnostic(14)); // slave messages
        assertEquals(1, diagnostic(15)); // no response: the broadcast
        // function 11: every request answered normally, not counting itself
        assertEquals(6, sp.execute(new ModbusRequest(1, 11)).readUnsignedShort(2));

        // Sub-function 10 clears the counters, so the next bus count of 1 is that query alone.
        diagnostic(10); // clear counters
        assertEquals(1, diagnostic(11));
    }

    @Test
    void listenOnlyAnswersNothingUntilRestart() {
        // Sub-function 4 enters listen-only mode; from here on every request, this one included,
        // is refused with code 11 instead of an answer.
        assertEquals(11, assertThrows(ModbusException.class, () -> diagnostic(4)).getCode());
        assertEquals(11, assertThrows(ModbusException.class,
                () -> sp.execute(read(1, 100))).getCode());
        assertEquals(11, assertThrows(ModbusException.class, () -> diagnostic(0)).getCode());
        // restart communications leaves the mode; that request itself gets no answer
        assertEquals(11, assertThrows(ModbusException.class, () -> diagnostic(1)).getCode());
        // The read after the restart gets a normal function 3 answer again.
        assertEquals(3, sp.execute(read(1, 100)).getFunctionCode());
    }
}
