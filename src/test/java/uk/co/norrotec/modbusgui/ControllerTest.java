/*
 * Runs a Controller built as the application builds it, in slave mode, and talks to it from a
 * ModbusClient on the same machine over TCP or UDP. configure picks a free port and loads an XML
 * config that puts both interfaces on that port and defines two registers. connect opens the
 * slave-interface settings as a client, because the master interface is where this Controller
 * listens. The tests check served values, writes reaching the register list, the listening port
 * through stop and start, polling notifications, and what the trace buffer captures.
 */
package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusMaster;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.ModbusResponseException;
import uk.co.norrotec.modbus.TcpFrameCodec;
import uk.co.norrotec.util.State;
import uk.co.norrotec.xml.XmlConfig;

/** The Controller as Modsak builds it, serving the register list to a master on this machine. */
class ControllerTest {
    final SettingsContext context = Loopback.APP;
    final GuiFactory factory = new GuiFactory(context);
    final TraceBuffer trace = new TraceBuffer(context);
    /**
     * Each pollingChanged call appends its flag, so a test can check the order of start and stop.
     */
    final List changes = new ArrayList();
    final Controller controller = new Controller(factory, false, trace,
            new MessageBox(null), new PollingListener() {
                public void pollingChanged(boolean isPolling) {
                    changes.add(Boolean.valueOf(isPolling));
                }
            });
    int port;

    @AfterEach
    void stop() {
        controller.stop();
    }

    /**
     * Mode Slave (the default); both interfaces on a free local port; holding register 10 = 1234
     * and coil 20 = 1, loaded as a configuration file is.
     */
    void configure(String protocol) throws Exception {
        // The system picks a free port of the matching kind, which is then released for the
        // Controller to use.
        if (protocol.equals("UDP")) {
            DatagramSocket s = new DatagramSocket(0);
            port = s.getLocalPort();
            s.close();
        } else {
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        }
        String socket = "<socket><protocol>" + protocol
                + "</protocol><host>127.0.0.1</host><port>" + port + "</port></socket>";
        String xml = "<modsak><settings><masterinterface>" + socket
                + "</masterinterface><slaveinterface>" + socket
                + "</slaveinterface></settings><registers>"
                + "<item><address>10</address><value>1234</value></item>"
                + "<item><table>Coil</table><address>20</address><value>1</value></item>"
                + "</registers></modsak>";
        // The config is loaded straight into the live factory, so start picks it up.
        XmlConfig.load("modsak", factory.getConfig(), new StringReader(xml), "test");
    }

    /** A client to the slave interface, which is where the master interface listens. */
    ModbusClient connect() throws Exception {
        ModbusClient c = new ModbusClient(new ModbusMaster(factory.getSettings()
                .getSlaveInterface().openConnection(), new TcpFrameCodec()));
        // No retries, so a failure surfaces on the first attempt.
        c.setRetries(0);
        return c;
    }

    /**
     * The second word is a count for reads and the value for function 6.
     */
    static ModbusResponse send(ModbusClient c, int function, int address, int value) {
        ModbusRequest q = new ModbusRequest(1, function);
        q.writeShort(address);
        q.writeShort(value);
        return c.execute(q);
    }

    long valueOf(int index) {
        return ((Register) factory.getRegisterModel().get(index)).getValue().getLong();
    }

    String saved() throws Exception {
        StringWriter w = new StringWriter();
        trace.save(w);
        return w.toString();
    }

    @Test
    void servesTcpUntilStoppedAndAgainAfterStart() throws Exception {
        configure("TCP");
        controller.start();
        ModbusClient c = connect();
        // Offset 1 skips the byte count at offset 0 of a function 3 answer.
        assertEquals(1234, send(c, 3, 10, 1).readUnsignedShort(1));
        // Function 6 writes holding register 10, the first item in the list, which valueOf(0)
        // reads back.
        send(c, 6, 10, 4321);
        assertEquals(4321, valueOf(0));
        assertEquals(1, send(c, 1, 20, 1).readUnsignedByte(1));
        // No register has address 99, so the answer is exception code 2.
        assertEquals(2, assertThrows(ModbusResponseException.class,
                () -> send(c, 3, 99, 1)).getCode());
        c.close();

        controller.stop();
        // After stop nothing listens on the port, so a connection is refused.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));

        controller.start();
        assertEquals(4321, send(connect(), 3, 10, 1).readUnsignedShort(1));
        // Start, stop and start are each reported once, in order.
        assertEquals(Arrays.asList(true, false, true), changes);
    }

    @Test
    void servesUdpAndStopFreesThePort() throws Exception {
        configure("UDP");
        controller.start();
        ModbusClient c = connect();
        assertEquals(1234, send(c, 3, 10, 1).readUnsignedShort(1));
        send(c, 6, 10, 4321);
        assertEquals(4321, valueOf(0));
        c.close();
        controller.stop();
        // Binding the same UDP address only works if stop closed the Controller's socket.
        new DatagramSocket(port, InetAddress.getByName("127.0.0.1")).close();
    }

    @Test
    void traceTakesFramesOnlyWhileOnAndSavesThem() throws Exception {
        configure("TCP");
        controller.start();
        ModbusClient c = connect();
        trace.setState(State.ON);
        send(c, 1, 20, 1);
        // The response line is logged after the response has gone.
        for (int i = 0; i < 100 && saved().split("\n").length < 4; i++)
            Thread.sleep(10);
        trace.setState(State.OFF);
        // This request is sent with the trace off, so it adds no lines.
        send(c, 6, 10, 4321);

        String[] lines = saved().split("\r?\n");
        assertEquals(4, lines.length);
        // Request data 00 14 00 01 is address 0x14 = 20, count 1.
        assertTrue(lines[0].endsWith("< slave 1 func 1 len 4 id 0: 00 14 00 01"), lines[0]);
        assertTrue(lines[1].contains("Request: Read Coils"), lines[1]);
        // Response data 01 01 is a byte count of 1 and a coil byte of 1.
        assertTrue(lines[2].endsWith("> slave 1 func 1 len 2 id 0: 01 01"), lines[2]);
        assertTrue(lines[3].contains("Response: Read Coils"), lines[3]);

        trace.clear();
        assertEquals("", saved());
    }
}
