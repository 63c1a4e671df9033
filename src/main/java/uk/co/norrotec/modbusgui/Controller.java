package uk.co.norrotec.modbusgui;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import uk.co.norrotec.handler.ConnectionHandler;
import uk.co.norrotec.modbus.Errors;
import uk.co.norrotec.modbus.ExtendedRequestHandler;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusMaster;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.ModbusTransport;
import uk.co.norrotec.modbus.RtuFrameCodec;
import uk.co.norrotec.modbus.TcpFrameCodec;
import uk.co.norrotec.thread.ManagedThread;
import uk.co.norrotec.thread.ManagedThreadGroup;
import uk.co.norrotec.transport.ConnectionThread;
import uk.co.norrotec.transport.SerialTransport;
import uk.co.norrotec.transport.TcpServer;
import uk.co.norrotec.transport.Transport;
import uk.co.norrotec.transport.UdpServer;

/**
 * Starts and stops running. In mode "Slave" the register list is served to the master on the
 * master interface (a TCP or UDP server, or the serial port); the Controller handles each of
 * their connections. In mode "Master" a client is opened to the slave interface for the commands
 * and the Scanner.
 */
public final class Controller implements ConnectionHandler {

    /** Longest wait, in milliseconds, for each thread to end on stop. */
    private static final int JOIN_TIME = 3000;

    private final GuiFactory factory;
    private final TraceBuffer trace;
    private final MessageBox messages;
    private final PollingListener listener;

    private ManagedThreadGroup group = null;
    private ExtendedRequestHandler processor = null;
    private ModbusClient client = null;
    private Scanner scanner = null;

    public Controller(GuiFactory factory, boolean writeProtected,
            TraceBuffer trace, MessageBox messages, PollingListener listener) {
        this.factory = factory;
        this.trace = trace;
        this.messages = messages;
        this.listener = listener;
    }

    public final GuiFactory getFactory() {
        return factory;
    }

    /** The client to the slave, or null when not running as a master. */
    public final synchronized ModbusClient getClient() {
        return client;
    }

    /** Start running in the General mode. A failure is shown and leaves the program stopped. */
    public final void start() {
        ModbusSettings settings = factory.getSettings();
        try {
            if (settings.getGeneral().getMode().equals("Master"))
                openClient(settings);
            else
                openServer(settings);
        } catch (Exception e) {
            messages.error("Can't run", new String[] { Errors.getMessage(e) });
            stop();
            return;
        }
        listener.pollingChanged(true);
    }

    /** Stop the scanner, close the client, end the server threads. Can be called again. */
    public final void stop() {
        Scanner s;
        ModbusClient c;
        ManagedThreadGroup g;

        synchronized (this) {
            s = scanner;
            c = client;
            g = group;
            scanner = null;
            client = null;
            group = null;
            processor = null;
        }
        if (s != null)
            s.stop();
        if (c != null)
            c.close();
        if (g != null) {
            g.requestExit();
            // The threads close their sockets or port as they end.
            Thread[] threads = new Thread[g.activeCount() + 1];
            int n = g.enumerate(threads);
            for (int i = 0; i < n; i++) {
                try {
                    threads[i].join(JOIN_TIME);
                } catch (InterruptedException e) {
                }
            }
        }
        listener.pollingChanged(false);
    }

    private void openClient(ModbusSettings settings) throws Exception {
        PollingSettings polling = settings.getMaster();
        Transport t = settings.getSlaveInterface().openConnection();
        ModbusTransport framer = createFramer(t);
        framer.setTimeout(polling.getResponseTimeout());
        ModbusMaster m = new ModbusMaster(t, framer);
        m.setLogger(trace);
        ModbusClient c = new ModbusClient(m);
        c.setRetries(polling.getRetries());
        synchronized (this) {
            client = c;
        }
    }

    private void openServer(ModbusSettings settings) throws Exception {
        InterfaceSettings inter = settings.getMasterInterface();
        InterfaceSettingsBase kind = inter.getSelected();
        ManagedThreadGroup g = new ManagedThreadGroup("Modsak slave");
        ManagedThread server;

        synchronized (this) {
            processor = new ExtendedRequestHandler(factory.getSession()
                    .getRegisters(), settings.getGeneral().getSlaveId());
            group = g;
        }
        if (kind instanceof SocketSettings) {
            SocketSettings socket = (SocketSettings) kind;
            if (socket.isUdp())
                server = new UdpServer(g, socket.getHost(), socket.getPort(), this);
            else
                server = new TcpServer(g, socket.getHost(), socket.getPort(), this);
        } else {
            server = new ConnectionThread(g, "Serial", inter.openConnection(),
                    this);
        }
        server.start();
    }

    /**
     * Serve one connection: receive a request, execute it on the register list (on the event
     * thread, where the table lives), send the response or the exception response.
     */
    public final void handleConnection(Transport connection) throws IOException {
        ExtendedRequestHandler p;
        synchronized (this) {
            p = processor;
        }
        ModbusMaster link = new ModbusMaster(connection, createFramer(connection));
        link.setLogger(trace);

        while (true) {
            ManagedThread.checkExit();
            ModbusRequest request;
            try {
                request = (ModbusRequest) link.receive(true);
            } catch (ModbusException e) {
                // Code 10: the connection is closed. Anything else (a time-out, a bad frame):
                // wait for the next request.
                if (e.getCode() == 10)
                    return;
                continue;
            }
            Execution x = new Execution(p, request);
            try {
                EventQueue.invokeAndWait(x);
            } catch (InterruptedException e) {
                return;
            } catch (InvocationTargetException e) {
                throw new IOException(Errors.getMessage(e.getCause()));
            }
            try {
                link.send(x.response);
            } catch (ModbusException e) {
                return;
            }
        }
    }

    /** RTU framing on the serial port, MBAP framing on TCP and UDP. */
    private static ModbusTransport createFramer(Transport t) {
        if (t instanceof SerialTransport)
            return new RtuFrameCodec();
        return new TcpFrameCodec();
    }

    /** Make scanner the current one, stopping the one before. */
    final void setScanner(Scanner s) {
        Scanner old;
        synchronized (this) {
            old = scanner;
            scanner = s;
        }
        if (old != null)
            old.stop();
    }

    static MessageBox getMessageBox(Controller controller) {
        return controller.messages;
    }

    private static final class Execution implements Runnable {
        private final ExtendedRequestHandler processor;
        private final ModbusRequest request;
        ModbusResponse response;

        Execution(ExtendedRequestHandler processor, ModbusRequest request) {
            this.processor = processor;
            this.request = request;
        }

        public void run() {
            try {
                response = processor.execute(request);
            } catch (ModbusException e) {
                response = request.newErrorResponse(e);
            }
        }
    }
}
