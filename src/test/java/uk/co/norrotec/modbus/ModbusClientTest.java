/*
 * Tests ModbusClient's resend behaviour without a network: the ModbusTransport stub counts sends
 * and plays back queued replies, where a queued null or an empty queue stands for a time-out, and
 * the Transport stub does nothing. The tests check that one time-out leads to one resend, that the
 * number of retries bounds the attempts before failing with code 11, and that an exception
 * response is thrown at once without a resend.
 */
package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.util.Logger;

/** ModbusClient over a link whose framer plays back replies; null is a time-out. */
class ModbusClientTest {
    /**
     * Consumed from the front by receive; poll returns null both for a queued null and for an
     * empty list, and both mean a time-out.
     */
    final LinkedList replies = new LinkedList();
    int sends;

    final ModbusTransport framer = new ModbusTransport() {
        public void send(Transport t, ModbusMessage m) {
            sends++;
        }

        public ModbusMessage receive(Transport t, Logger l, boolean request)
                throws IOException {
            ModbusMessage m = (ModbusMessage) replies.poll();
            // InterruptedIOException is the time-out signal, as Transport.read documents for its
            // time-out.
            if (m == null)
                throw new InterruptedIOException();
            return m;
        }

        public boolean isConnected() {
            return false;
        }

        public void setTimeout(int timeout) {
        }

        public void setRetries(int retries) {
        }
    };

    final Transport idle = new Transport() {
        public void write(byte[] b, int off, int len) {
        }

        public int read(byte[] b, int off, int len, int timeout, boolean poll) {
            return 0;
        }

        public int readAvailable(byte[] b) {
            return 0;
        }

        public void close() {
        }
    };

    final ModbusClient client = new ModbusClient(new ModbusMaster(idle, framer));

    private static ModbusRequest request() {
        ModbusRequest q = new ModbusRequest(1, 3);
        q.writeShort(0);
        q.writeShort(1);
        return q;
    }

    @Test
    void resendsAfterATimeOut() {
        ModbusResponse r = new ModbusResponse(1, 3);
        // The first attempt times out and the second gets r, so execute returns that same object
        // after 2 sends.
        replies.add(null);
        replies.add(r);
        assertSame(r, client.execute(request()));
        assertEquals(2, sends);
    }

    @Test
    void givesUpAfterTheRetries() {
        // With 2 retries there are 3 attempts in all, each timing out on the empty queue.
        client.setRetries(2);
        assertEquals(11, assertThrows(ModbusException.class,
                () -> client.execute(request())).getCode());
        assertEquals(3, sends);
    }

    @Test
    void exceptionResponseIsThrownWithoutRetry() {
        // 0x83 is function 3 with the high bit set, which marks an exception response, and the
        // byte 2 that follows is its exception code.
        ModbusResponse r = new ModbusResponse(1, 0x83);
        r.writeByte((byte) 2);
        replies.add(r);
        ModbusResponseException e = assertThrows(ModbusResponseException.class,
                () -> client.execute(request()));
        assertEquals(2, e.getCode());
        // One send only: an exception response counts as an answer, not a time-out.
        assertEquals(1, sends);
    }
}
