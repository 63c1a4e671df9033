/*
 * Drives each command dialog against a Loopback pair. A frame is filled through Loopback.fill and
 * run with execute on the master Controller's client. Results are then read from the dialog's
 * tables and fields, or straight from the slave's registers. Expected values follow from the slave
 * list that Loopback sets up, and a fresh Loopback per test means writes in one test never show in
 * another. stop closes both Controllers after each test. The last two tests cover a slave that
 * never answers and a count that is refused before anything is sent.
 */
package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.norrotec.modbusgui.Loopback.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.modbus.ModbusException;

/** Each Command dialog built as its menu action builds it, its fields set, then execute. */
class CommandFramesTest {
    final Loopback loop = new Loopback();
    final Controller c = loop.client;
    final GuiFactory m = loop.master;

    /**
     * Declared only so that the field initialisers, whose Loopback constructor throws Exception,
     * can compile.
     */
    CommandFramesTest() throws Exception {
    }

    @AfterEach
    void stop() {
        loop.stop();
    }

    @Test
    void readsShowTheSlavesValues() throws Exception {
        ModbusFrame f = new ReadCoilsFrame(APP, m, c, HELP);
        fill(f, "address=0", "count=8");
        f.execute(c.getClient());
        // The slave's coils 0 to 7 are 10110010, and values shows Booleans as 1 and 0.
        assertEquals("1 0 1 1 0 0 1 0", values(table(f, 0)));

        f = new ReadDiscreteInputsFrame(APP, m, c, HELP);
        fill(f, "address=8", "count=4");
        f.execute(c.getClient());
        assertEquals("0 1 1 0", values(table(f, 0)));

        f = new ReadHoldingRegistersFrame(APP, m, c, HELP);
        fill(f, "address=16", "count=3");
        f.execute(c.getClient());
        assertEquals("10 20 30", values(table(f, 0)));
        // The form keeps the earlier fields; address 26 holds the U32 register, shown in hex
        // because radix is 16.
        fill(f, "type=U32", "radix=16", "address=26", "count=1");
        f.execute(c.getClient());
        assertEquals("12345678", values(table(f, 0)));

        f = new ReadInputRegistersFrame(APP, m, c, HELP);
        fill(f, "address=12", "count=2");
        f.execute(c.getClient());
        assertEquals("100 101", values(table(f, 0)));
    }

    @Test
    void writesChangeTheSlave() throws Exception {
        ModbusFrame f = new WriteSingleCoilFrame(APP, m, c, HELP);
        fill(f, "address=1", "value=ON");
        f.execute(c.getClient());
        assertEquals(1, loop.slaveValue(1));

        f = new WriteSingleRegisterFrame(APP, m, c, HELP);
        // The default type accepts a negative value in one register.
        fill(f, "address=17", "value=-1234");
        f.execute(c.getClient());
        assertEquals(-1234, loop.slaveValue(17));
        ModbusFrame single = f;
        // An S32 needs two registers, which a single-register write can't carry, so choosing that
        // type is refused.
        assertThrows(RangeException.class, () -> fill(single, "type=S32")); // one 16-bit register

        f = new WriteMultipleCoilsFrame(APP, m, c, HELP);
        fill(f, "address=4", "count=3");
        // Value rows 0 and 2 are set on and row 1 is left off, so coils 4 to 6 become 1, 0, 1;
        // coils 0 to 3 keep their earlier values.
        table(f, 0).setValueAt(Boolean.TRUE, 0, 1);
        table(f, 0).setValueAt(Boolean.TRUE, 2, 1);
        f.execute(c.getClient());
        for (int a = 0; a < 8; a++)
            assertEquals("11111010".charAt(a) - '0', loop.slaveValue(a), "coil " + a);

        f = new WriteMultipleRegistersFrame(APP, m, c, HELP);
        fill(f, "address=18", "count=3");
        for (int r = 0; r < 3; r++)
            table(f, 0).setValueAt(new String[] { "111", "-222", "333" }[r], r, 1);
        f.execute(c.getClient());
        f = new ReadHoldingRegistersFrame(APP, m, c, HELP);
        fill(f, "address=16", "count=6");
        f.execute(c.getClient());
        // 16 is still 10, 17 holds the -1234 written above, 18 to 20 were just written, and 21 is
        // untouched at 10 × 5 + 10 = 60.
        assertEquals("10 -1234 111 -222 333 60", values(table(f, 0)));

        // 0x0A AND 0xF2 OR (0x25 AND NOT 0xF2) = 0x07: only the bits off in the AND mask change
        f = new MaskWriteRegisterFrame(APP, m, c, HELP);
        // radix=16 makes F2 and 25 read as hex.
        fill(f, "radix=16", "address=16", "and=F2", "or=25");
        f.execute(c.getClient());
        assertEquals(7, loop.slaveValue(16));

        f = new ReadWriteMultipleFrame(APP, m, c, HELP);
        fill(f, "readAddress=16", "readCount=5", "writeAddress=19", "writeCount=2");
        table(f, 1).setValueAt("444", 0, 1);
        table(f, 1).setValueAt("555", 1, 1);
        f.execute(c.getClient());
        // The read covers 16 to 20 and already shows the 444 and 555 written to 19 and 20 in the
        // same request; 16 is the 7 from the mask write.
        assertEquals("7 -1234 111 444 555", values(table(f, 0)));
    }

    @Test
    void statusEchoCountersAndSlaveId() throws Exception {
        ModbusFrame f = new ReadExceptionStatusFrame(APP, m, c, HELP);
        f.execute(c.getClient());
        // The status byte reversed from coils 0 to 7 (10110010) is 01001101, and the leading zero
        // is not shown.
        assertEquals("1001101", field(f, "status")); // coils 7..0

        f = new DiagnosticsFrame(APP, m, c, HELP);
        fill(f, "data=4660");
        f.execute(c.getClient());
        // With the default sub-function, the data 4660 comes back unchanged.
        assertEquals("4660", field(f, "result"));
        fill(f, "subfunction=14 Return Slave Message Count");
        f.execute(c.getClient());
        // Three slave messages: the status request, the echo, and this request.
        assertEquals("3", field(f, "result"));

        f = new CommEventCounterFrame(APP, m, c, HELP);
        f.execute(c.getClient());
        assertEquals("0", field(f, "status"));
        // The three earlier requests are counted, not this one.
        assertEquals("3", field(f, "count"));

        f = new ReportSlaveIdFrame(APP, m, c, HELP);
        f.execute(c.getClient());
        assertEquals("0", field(f, "id")); // what the project's slave sends
        assertEquals("ON", field(f, "run"));
        assertEquals("Example Devices", field(f, "data"));
    }

    @Test
    void aSlaveThatDoesNotAnswerTimesOutAfterTheRetries() throws Exception {
        // Port 0 picks a free port; the thread accepts one connection and counts the bytes it
        // reads, never answering.
        ServerSocket silent = new ServerSocket(0);
        AtomicInteger bytes = new AtomicInteger();
        Thread t = new Thread(() -> {
            try (Socket s = silent.accept(); InputStream in = s.getInputStream()) {
                while (in.read() >= 0)
                    bytes.incrementAndGet();
            } catch (Exception e) {
            }
        });
        t.start();
        loop.client.stop();
        // The master is pointed at the silent port with response timeout 200 and 2 retries.
        loop.connect(silent.getLocalPort(), "200", "2");
        ModbusFrame f = new ReadHoldingRegistersFrame(APP, loop.master, loop.client, HELP);
        ModbusException e = assertThrows(ModbusException.class,
                () -> f.execute(loop.client.getClient()));
        // A timeout is reported as code 11.
        assertEquals(11, e.getCode());
        // Each frame is 12 bytes: a 7-byte Modbus TCP header plus function, address and count.
        assertEquals(3 * 12, bytes.get()); // the request and two resends
        silent.close();
    }

    @Test
    void validateCountRefusesTooManyValuesAndSendsNothing() throws Exception {
        WriteMultipleRegistersFrame f = new WriteMultipleRegistersFrame(APP, m, c, HELP);
        fill(f, "type=U32", "count=61");
        // 61 U32 values take 122 registers and pass; 62 would take 124 and are refused.
        assertTrue(f.validateCount());
        fill(f, "count=62");
        // send waits on its message dialog, so it runs on its own thread while closeMessage finds
        // and closes that dialog.
        Thread t = new Thread(f::send);
        t.start();
        assertEquals("Count too big: Count must not exceed 61", closeMessage());
        t.join(5000);
        // Only this count query reached the slave, so the refused send put nothing on the wire.
        assertEquals(1, loop.slaveMessages());
    }
}
