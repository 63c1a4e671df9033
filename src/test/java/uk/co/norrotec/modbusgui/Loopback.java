/*
 * Builds the two-Controller rig. A slave GuiFactory gets a fixed register list and listens on a
 * free TCP port. connect builds a master GuiFactory pointed at that port, starts its Controller,
 * and keeps both in master and client. The static helpers reach into a ModbusFrame by reflection:
 * form reads its private fieldData record, fill sets fields from text and then calls the private
 * loadFields, and field reads a field back. table, values and closeMessage read Swing state: value
 * tables found by walking a dialog's components, and a message dialog closed once it shows.
 */
package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.norrotec.modbusgui.ConfigTest.add;
import static uk.co.norrotec.modbusgui.ConfigTest.set;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.gui.HelpViewer;
import uk.co.norrotec.modbus.ModbusRequest;

/**
 * A slave (the Controller in mode Slave serving a register list) and a master (the Controller in
 * mode Master, Interface to Slave = that port) on loopback TCP, built as Modsak builds them.
 * Slave list: coils 0-7 = 10110010, discrete inputs 8-11 = 0110, input registers 12-15 =
 * 100-103, holding registers 16-25 = 10, 20 ... 100, and 26 = U32 12345678 (hex).
 */
class Loopback {
    /**
     * A settings context with no main frame and no help viewer, shared by every factory and frame
     * the tests build.
     */
    static final SettingsContext APP = new SettingsContext() {
        public boolean isReadOnly() {
            return false;
        }

        public String getTitle() {
            return "Test";
        }

        public String getName() {
            return "Test";
        }

        public JFrame getMainFrame() {
            return null;
        }

        public HelpViewer getHelpBroker() {
            return null;
        }
    };
    static final HelpLink HELP = new HelpLink(null, "commands");

    final GuiFactory slave = new GuiFactory(APP);
    final Controller server = controller(slave);
    GuiFactory master;
    Controller client;

    Loopback() throws Exception {
        RegisterModel m = slave.getRegisterModel();
        for (int i = 0; i < 8; i++)
            add(m, "Coil", "" + i, "S16", "10", "10110010".substring(i, i + 1));
        for (int i = 0; i < 4; i++)
            add(m, "Discrete Input", "" + (8 + i), "S16", "10", "0110".substring(i, i + 1));
        for (int i = 0; i < 4; i++)
            add(m, "Input Register", "" + (12 + i), "S16", "10", "" + (100 + i));
        for (int i = 0; i < 10; i++)
            add(m, "Holding Register", "" + (16 + i), "S16", "10", "" + (10 * i + 10));
        // Register 26 is U32 with radix 16, so 12345678 is read as hex.
        add(m, "Holding Register", "26", "U32", "16", "12345678");
        // A free port is taken from the system and released for the slave to listen on.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        set(slave, "masterinterface/socket/port", "" + port);
        server.start();
        // Timeout 1000 and no retries for the ordinary tests.
        connect(port, "1000", "0");
    }

    static Controller controller(GuiFactory f) {
        return new Controller(f, false, new TraceBuffer(APP), new MessageBox(null),
                new PollingListener() {
                    public void pollingChanged(boolean isPolling) {
                    }
                });
    }

    /** A new master to the port, with this Response Timeout and Number of Retries; Run. */
    void connect(int port, String timeout, String retries) throws Exception {
        // Each call replaces master and client; callers stop the old client first, as the timeout
        // test does, because stop only reaches the newest one.
        master = new GuiFactory(APP);
        set(master, "general/mode", "Master");
        set(master, "slaveinterface/socket/port", "" + port);
        set(master, "master/replytimeout", timeout);
        set(master, "master/retries", retries);
        set(master, "master/passdelay", "10");
        client = controller(master);
        client.start();
        // If start produced no client, the tests could not execute any frame.
        assertNotNull(client.getClient());
    }

    void stop() {
        client.stop();
        server.stop();
    }

    long slaveValue(int address) {
        // Read from the slave session's registers by address, not by position in the list.
        return slave.getSession().getRegisters().readLong(address);
    }

    /** The slave's message count (diagnostics 14), this request included. */
    int slaveMessages() {
        ModbusRequest q = new ModbusRequest(1, 8);
        q.writeShort(14);
        q.writeShort(0);
        // The count sits after the echoed sub-function, at offset 2.
        return client.getClient().execute(q).readUnsignedShort(2);
    }

    /** Sets a dialog's fields ("name=text") as Send stores the form, and shows them in it. */
    static void fill(ModbusFrame f, String... fields) throws Exception {
        for (String s : fields) {
            int i = s.indexOf('=');
            EditorItem.fromText(form(f).getField(s.substring(0, i)), s.substring(i + 1));
        }
        // loadFields is private, so it is reached by reflection.
        Method load = ModbusFrame.class.getDeclaredMethod("loadFields");
        load.setAccessible(true);
        load.invoke(f);
    }

    static String field(ModbusFrame f, String name) throws Exception {
        return EditorItem.toText(form(f).getField(name));
    }

    private static RecordData form(ModbusFrame f) throws Exception {
        // fieldData is private, so reflection is used here too.
        Field d = ModbusFrame.class.getDeclaredField("fieldData");
        d.setAccessible(true);
        return (RecordData) d.get(f);
    }

    /** The index-th value table of a dialog. */
    static TableModel table(Container c, int index) {
        List<JTable> found = new ArrayList<>();
        collect(c, found);
        // Tables are numbered in component order, depth first; the read-write dialog has its write
        // table at index 1.
        return found.get(index).getModel();
    }

    /**
     * Only containers that are not tables are searched further.
     */
    private static void collect(Container c, List<JTable> found) {
        for (Component k : c.getComponents())
            if (k instanceof JTable)
                found.add((JTable) k);
            else if (k instanceof Container)
                collect((Container) k, found);
    }

    /** The Value column, bits as 1/0, separated by spaces. */
    static String values(TableModel m) {
        String s = "";
        for (int r = 0; r < m.getRowCount(); r++) {
            Object v = m.getValueAt(r, 1);
            // Column 1 holds the value; Booleans become 1 or 0 and anything else shows as its
            // string form.
            s += (r > 0 ? " " : "") + (v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v);
        }
        return s;
    }

    /** Waits for a message dialog to show, closes it and returns "title: message". */
    static String closeMessage() throws Exception {
        // Polls every 10 ms, up to 500 times or about five seconds, then returns null.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JDialog d = (JDialog) w;
                    Object m = ((JOptionPane) d.getContentPane().getComponent(0)).getMessage();
                    // The dialog is disposed on the Swing thread, and the call waits so it is gone
                    // before the text is returned.
                    SwingUtilities.invokeAndWait(d::dispose);
                    return d.getTitle() + ": "
                            + (m instanceof Object[] ? String.join(" ", (String[]) m) : m);
                }
            Thread.sleep(10);
        }
        return null;
    }
}
