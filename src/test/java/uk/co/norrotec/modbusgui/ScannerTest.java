/*
 * Drives a Scanner over a Loopback pair, where the master's client talks to a slave, and checks
 * what a read pass, a write pass and a continuous poll leave in the master's seven registers or
 * the slave's. JUnit makes a new instance for each test, so the constructor rebuilds the register
 * list every time and stop() tears the Loopback down afterwards. Results arrive on other threads,
 * so checks go through list(), which flushes the event queue, and until(), which retries;
 * scannerEnds() waits for the scan thread to finish.
 */
package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.norrotec.modbusgui.ConfigTest.add;
import static uk.co.norrotec.modbusgui.ConfigTest.set;
import static uk.co.norrotec.modbusgui.Loopback.closeMessage;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Read..., Write... and Poll: Scanner passes of the master's register list. */
class ScannerTest {
    final Loopback loop = new Loopback();
    /**
     * Kept in the order added, not by address, so list() reports holding 17 before holding 16.
     */
    final Register[] r = new Register[7];

    /** The master's list: coils 1-2, discrete input 9, input register 13, holding 16-17, 26. */
    ScannerTest() throws Exception {
        RegisterModel m = loop.master.getRegisterModel();
        r[0] = add(m, "Coil", "1");
        r[1] = add(m, "Coil", "2");
        r[2] = add(m, "Discrete Input", "9");
        r[3] = add(m, "Input Register", "13");
        r[4] = add(m, "Holding Register", "17"); // out of order: passes go by address
        r[5] = add(m, "Holding Register", "16");
        r[6] = add(m, "Holding Register", "26", "U32", "16");
    }

    @AfterEach
    void stop() {
        loop.stop();
    }

    /**
     * Joins each register's value with single spaces, e.g. "0 1 1 101 20 10 12345678" after a full
     * read; trim drops the trailing space.
     */
    String list() throws Exception {
        SwingUtilities.invokeAndWait(() -> {}); // values read are stored on the event thread
        String s = "";
        for (Register x : r)
            s += x.getValue() + " ";
        return s.trim();
    }

    /**
     * Retries every 10 ms for up to 300 tries, about 3 s, then asserts, so a slow scan fails
     * showing the last list seen instead of hanging.
     */
    void until(String values) throws Exception {
        for (int i = 0; i < 300 && !list().equals(values); i++)
            Thread.sleep(10);
        assertEquals(values, list());
    }

    /**
     * Finds threads by the name "Scanner" and gives each 2 s to end; with no such thread the check
     * passes at once.
     */
    static void scannerEnds() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Scanner")) {
                t.join(2000);
                assertFalse(t.isAlive());
            }
    }

    @Test
    void readPassFillsTheListInRunsOfContiguousAddresses() throws Exception {
        // With 1 as the last argument a single pass is expected; the poll tests give 0 and expect
        // the scan to run until stopped.
        new Scanner(loop.client, ScanType.READ, 1).start();
        until("0 1 1 101 20 10 12345678");
        // coils 1-2, input 9, input register 13, holding 16-17, holding 26 (another type)
        assertEquals(6, loop.slaveMessages());

        set(loop.master, "master/singlevalue", "true");
        r[6].getValue().setLong(0); // the last one read
        // Zeroing r[6] makes until() wait for this second pass, since the first already left the
        // expected values in the list.
        new Scanner(loop.client, ScanType.READ, 1).start();
        until("0 1 1 101 20 10 12345678");
        // The count is cumulative: with single values on, the second pass sends one request per
        // register, seven here, and the assertion allows one further message.
        assertEquals(6 + 7 + 1, loop.slaveMessages());
    }

    @Test
    void writePassSendsCoilsAndHoldingRegistersOnly() throws Exception {
        // Values go to r[0]..r[6] in order, so holding 17 gets -5 and holding 16 gets -6, while
        // the inputs get 0 and 7, which must not reach the slave.
        String[] v = { "1", "0", "0", "7", "-5", "-6", "ABCDEF01" };
        for (int i = 0; i < v.length; i++)
            r[i].getValue().setValue(v[i]);
        new Scanner(loop.client, ScanType.WRITE, 1).start();
        // Address 26 is last in address order, so its arrival is taken as the end of the pass
        // before the other addresses are checked.
        for (int i = 0; i < 300 && loop.slaveValue(26) != 0xABCDEF01L; i++)
            Thread.sleep(10);
        assertEquals(0xABCDEF01L, loop.slaveValue(26));
        assertEquals(1, loop.slaveValue(1));
        assertEquals(0, loop.slaveValue(2));
        assertEquals(-6, loop.slaveValue(16));
        assertEquals(-5, loop.slaveValue(17));
        assertEquals(1, loop.slaveValue(9)); // inputs are not written
        assertEquals(101, loop.slaveValue(13));
    }

    @Test
    void pollFollowsTheSlaveUntilRunGoesOff() throws Exception {
        // A 0 here keeps the scanner reading, so a change made on the slave afterwards shows up in
        // the master's list.
        new Scanner(loop.client, ScanType.READ, 0).start();
        until("0 1 1 101 20 10 12345678");
        ((Register) loop.slave.getRegisterModel().get(16)).getValue().setLong(33);
        until("0 1 1 101 20 33 12345678");

        loop.client.stop(); // File > Run off
        scannerEnds();
        // Flushes the event queue so any error dialog the stopped scan queued is already showing
        // before the windows are checked.
        SwingUtilities.invokeAndWait(() -> {});
        for (Window w : Window.getWindows())
            assertFalse(w.isShowing(), "no error for a scan stopped");
    }

    @Test
    void theFirstErrorIsShownAndEndsThePoll() throws Exception {
        // Added after the seven kept in r, so list() never includes it; the slave has no register
        // there and answers with an error.
        add(loop.master.getRegisterModel(), "Holding Register", "40"); // not on the slave
        new Scanner(loop.client, ScanType.READ, 0).start();
        // The scan thread must then end by itself, without the client being stopped.
        assertEquals("Can't read: Illegal data address", closeMessage());
        scannerEnds();
    }
}
