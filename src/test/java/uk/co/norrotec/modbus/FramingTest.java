/*
 * Starts a TCP or UDP server on a free loopback port inside a managed thread group, serving the
 * shared slave model through an ExtendedRequestHandler, and drives it from a ModbusClient using
 * MBAP or RTU framing. Each exchange writes two registers, reads a 32-bit value and expects an
 * exception response for an unmapped address; the RTU runs also send a frame with a wrong CRC and
 * check the trace. Further tests decode an RTU frame at an offset, check that both transports send
 * only the requested slice, and check text listener notification. After each test the client is
 * closed and the group is asked to exit.
 */
package uk.co.norrotec.modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.norrotec.data.TextValueEvent;
import uk.co.norrotec.data.TextValueListener;
import uk.co.norrotec.handler.ConnectionHandler;
import uk.co.norrotec.thread.ManagedThread;
import uk.co.norrotec.thread.ManagedThreadGroup;
import uk.co.norrotec.transport.DatagramTransport;
import uk.co.norrotec.transport.TcpConnection;
import uk.co.norrotec.transport.TcpServer;
import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.transport.UdpServer;
import uk.co.norrotec.util.Level;
import uk.co.norrotec.util.Logger;

/** MBAP and RTU frames between a ModbusClient and a served model over loopback TCP and UDP. */
class FramingTest {
    static final String HOST = "127.0.0.1";
    final ArrayModel slave = new ArrayModel(null);
    final ManagedThreadGroup group = new ManagedThreadGroup("FramingTest");
    /**
     * Synchronised because server threads add trace lines while the test thread reads the list.
     */
    final List log = Collections.synchronizedList(new ArrayList());
    /**
     * Set by connect or by the transport test, and closed by stop after each test.
     */
    Transport client;

    @AfterEach
    void stop() {
        if (client != null)
            client.close();
        // Sets the group's flag and interrupts its threads, so each handler loop ends with Exit at
        // its next checkExit.
        group.requestExit();
    }

    /** Serves each connection as the program's slave side does. */
    ConnectionHandler handler(final boolean rtu) {
        // One request handler for unit 1, created per server and used by every connection that
        // server accepts.
        final ExtendedRequestHandler erh = new ExtendedRequestHandler(slave, 1);
        final Logger logger = new Logger() {
            public Level getLevel() {
                // DEBUG is the lowest level, so every trace line is logged, including the discard
                // reasons checked in the RTU test.
                return Level.DEBUG;
            }

            public void log(String line) {
                log.add(line);
            }
        };
        return new ConnectionHandler() {
            public void handleConnection(Transport t) {
                ModbusMaster m = new ModbusMaster(t, codec(rtu));
                m.setLogger(logger);
                while (true) {
                    // Throws ManagedThread.Exit once stop has run; the group does not report it.
                    ManagedThread.checkExit();
                    ModbusRequest q;
                    try {
                        q = (ModbusRequest) m.receive(true);
                    } catch (ModbusException e) {
                        // Code 10 ends the loop for this connection; any other receive failure
                        // drops that message and keeps serving.
                        if (e.getCode() == 10)
                            return;
                        continue;
                    }
                    ModbusResponse r;
                    try {
                        r = erh.execute(q);
                    } catch (ModbusException e) {
                        // A failing request is answered with an exception response, so the client
                        // receives, e.g., code 2 for address 300.
                        r = q.newErrorResponse(e);
                    }
                    m.send(r);
                }
            }
        };
    }

    /**
     * Server and client must use the same framing, and each call makes a new codec instance.
     */
    static FrameCodec codec(boolean rtu) {
        return rtu ? new RtuFrameCodec() : new TcpFrameCodec();
    }

    void connect(boolean udp, boolean rtu) throws IOException {
        InetAddress lo = InetAddress.getByName(HOST);
        if (udp) {
            // Binding to port 0 lets the system pick a free port; the probe is closed so the
            // server can bind the same port.
            DatagramSocket probe = new DatagramSocket(0, lo);
            int port = probe.getLocalPort();
            probe.close();
            new UdpServer(group, HOST, port, handler(rtu)).start();
            DatagramSocket s = new DatagramSocket(0, lo);
            // Connecting fixes the peer, so this transport exchanges datagrams only with the
            // server.
            s.connect(new InetSocketAddress(lo, port));
            client = new DatagramTransport(s);
        } else {
            ServerSocket probe = new ServerSocket(0, 1, lo);
            int port = probe.getLocalPort();
            probe.close();
            new TcpServer(group, HOST, port, handler(rtu)).start();
            client = new TcpConnection(new Socket(lo, port));
        }
    }

    void exchange(boolean udp, boolean rtu) throws IOException {
        connect(udp, rtu);
        FrameCodec framer = codec(rtu);
        // A 500 ms time-out keeps the no-answer case after the bad CRC short.
        framer.setTimeout(500);
        ModbusClient mc = new ModbusClient(new ModbusMaster(client, framer));
        ArrayModel master = new ArrayModel(null);
        // Unit id 1 matches the id the server's request handler was built with.
        ModbusFunctions fn = new ModbusFunctions(master, mc, 1);

        master.v[100] = 0x1234;
        // 0xFEDC has its top bit set, so the check also shows a 16-bit register comes back
        // unsigned.
        master.v[101] = 0xFEDC;
        fn.writeMultipleRegisters(100, 2);
        assertEquals(0x1234, slave.v[100]);
        assertEquals(0xFEDC, slave.v[101]);

        slave.v[150] = 0x89ABCDEFL;
        // Address 150 holds a 32-bit value in ArrayModel, so a count of 1 moves the whole
        // 0x89ABCDEF, high bit included.
        fn.readHoldingRegisters(150, 1);
        assertEquals(0x89ABCDEFL, master.v[150]);

        // the exception response comes back as such
        assertEquals(2, assertThrows(ModbusResponseException.class,
                () -> fn.readHoldingRegisters(300, 1)).getCode());

        if (rtu) {
            // a frame with a bad CRC is refused: no answer, and the trace says why
            byte[] bad = {1, 3, 0, 100, 0, 1, 0, 0};
            // Slave 1, function 3, address 100, count 1, followed by two zero bytes in the CRC
            // position, which the server refuses as an invalid CRC.
            client.write(bad, 0, bad.length);
            // The server sends no reply, so the client's receive times out and fails with code 11.
            assertEquals(11, assertThrows(ModbusException.class,
                    () -> mc.getConnection().receive(false)).getCode());
            // The log text is also the failure message, so a failing run shows the trace.
            assertTrue(log.toString().contains("Discarded: Invalid CRC"), log.toString());
            // and the link still serves
            fn.readHoldingRegisters(100, 1);
        }
    }

    @Test
    void mbapOverTcp() throws IOException {
        exchange(false, false);
    }

    @Test
    void rtuOverTcp() throws IOException {
        exchange(false, true);
    }

    @Test
    void mbapOverUdp() throws IOException {
        exchange(true, false);
    }

    @Test
    void rtuOverUdp() throws IOException {
        exchange(true, true);
    }

    @Test
    void rtuFrameIsReadWhereItStarts() {
        RtuFrameCodec rtu = new RtuFrameCodec();
        ModbusRequest q = new ModbusRequest(7, 3);
        q.writeShort(100);
        q.writeShort(2);
        // encode returns the frame bytes that decode reads back below.
        byte[] frame = rtu.encode(q);
        byte[] buf = new byte[frame.length + 3];
        System.arraycopy(frame, 0, buf, 3, frame.length);
        // The frame starts after three filler bytes; decoding from offset 3 with the frame's own
        // length must ignore them.
        ModbusMessage m = rtu.decode(buf, 3, frame.length, true);
        assertEquals(7, m.getSlaveId());
        assertEquals(3, m.getFunctionCode());
        // Data offset 0 is the first short written, the start address 100.
        assertEquals(100, m.readUnsignedShort(0));
    }

    /** A write sends the slice it is given, over TCP and over UDP. */
    @Test
    void transportsSendTheGivenSlice() throws IOException {
        byte[] block = {9, 9, 1, 2, 3};
        byte[] got = new byte[3];
        InetAddress lo = InetAddress.getByName(HOST);
        // The client connects before accept is called; the listen backlog of 1 holds the
        // connection until then.
        try (ServerSocket server = new ServerSocket(0, 1, lo)) {
            client = new TcpConnection(new Socket(lo, server.getLocalPort()));
            // Bytes 2..4 of block are written, so the two leading 9s must not be sent.
            client.write(block, 2, 3);
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                // readNBytes blocks until 3 bytes have arrived or the stream ends.
                assertEquals(3, in.readNBytes(got, 0, 3));
            }
        }
        assertArrayEquals(new byte[] {1, 2, 3}, got);
        client.close();

        try (DatagramSocket server = new DatagramSocket(0, lo)) {
            DatagramSocket s = new DatagramSocket(0, lo);
            s.connect(new InetSocketAddress(lo, server.getLocalPort()));
            client = new DatagramTransport(s);
            client.write(block, 2, 3);
            // The 10-byte buffer is larger than the datagram, so getLength gives exactly the bytes
            // sent.
            DatagramPacket p = new DatagramPacket(new byte[10], 10);
            server.receive(p);
            assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOf(p.getData(), p.getLength()));
        }
    }

    @Test
    void textListenersAreTold() {
        final List texts = new ArrayList();
        // A static call that hands the text to each listener in the list, with this test object
        // passed along with it.
        TcpConnection.notifyTextListeners(Collections.singletonList(new TextValueListener() {
            public void handleEvent(TextValueEvent event) {
                texts.add(event.getText());
            }
        }), this, "linked");
        assertEquals(Collections.singletonList("linked"), texts);
    }
}
