/*
 * Round-trips the GuiFactory configuration through XML, as the application saves and loads it.
 * save writes the config tree with XmlConfig under the root modsak. load parses into a spare
 * factory's config, then copies the value into the live one and applies it. set and add change
 * single settings or append registers through their text form. One test checks that a saved file
 * reloads to the same text and values; the other checks that refused files leave the live config's
 * saved text unchanged.
 */
package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueData;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.xml.XmlConfig;

/** The whole configuration saved and loaded as Modsak.writeConfig and readConfig do it. */
class ConfigTest {

    static String save(GuiFactory f) throws Exception {
        StringWriter s = new StringWriter();
        XmlConfig.save("modsak", f.getConfig(), new PrintWriter(s));
        return s.toString();
    }

    /** Parsed into a spare factory's config, then copied into the live one. */
    static void load(GuiFactory live, String xml) throws Exception {
        // Parsing into a throwaway config means a file that fails part way has not touched the
        // live one; only setValue and applyConfig change it.
        Object o = XmlConfig.load("modsak", new GuiFactory(null).getConfig(),
                new StringReader(xml), "cfg.xml");
        ((ValueData) live.getConfig()).setValue(o);
        live.applyConfig();
    }

    /** Sets a value given by its path in the config, as a loaded file or a dialog does. */
    static void set(GuiFactory f, String path, String text) throws Exception {
        // Paths start below the settings record, and each segment names a field of the record
        // before it.
        Object o = ((RecordData) f.getConfig()).getField("settings");
        for (String name : path.split("/"))
            o = ((RecordData) o).getField(name);
        EditorItem.fromText(o, text);
    }

    /** Appends a register with these fields (table, address, type, radix, value). */
    static Register add(RegisterModel m, String... fields) throws Exception {
        // Fields map in order onto Register.NAMES; passing fewer leaves the rest as add created
        // them.
        Register r = (Register) m.add();
        for (int i = 0; i < fields.length; i++)
            EditorItem.fromText(r.getField(Register.NAMES[i]), fields[i]);
        return r;
    }

    @Test
    void saveThenLoadRestoresRegistersAndSettings() throws Exception {
        GuiFactory f = new GuiFactory(null);
        set(f, "general/mode", "Master");
        set(f, "general/slaveid", "17");
        set(f, "bigvalues/wordswapped", "true");
        set(f, "address/base", "100");
        set(f, "master/retries", "5");
        set(f, "slaveinterface/socket/protocol", "UDP");
        set(f, "slaveinterface/socket/port", "1502");
        set(f, "masterinterface/type", "Serial");
        set(f, "masterinterface/serial/rts", "Flow control");
        // With radix 16, 10E1 is hex, which is why it comes back as 0x10E1.
        add(f.getRegisterModel(), "Holding Register", "110", "U32", "16", "10E1");
        add(f.getRegisterModel(), "Coil", "103", "S16", "10", "1");
        String xml = save(f);

        GuiFactory g = new GuiFactory(null);
        load(g, xml);
        // The reloaded factory must save to identical text, so every setting and register survives
        // the round trip.
        assertEquals(xml, save(g));
        ModbusSettings s = g.getSettings();
        assertEquals("Master", s.getGeneral().getMode());
        assertEquals(17, s.getGeneral().getSlaveId());
        assertTrue(g.getSession().getFormat().isWordSwapped());
        assertEquals(5, g.getScanSettings().getRetries());
        SocketSettings socket = (SocketSettings) s.getSlaveInterface().getSelected();
        assertTrue(socket.isUdp());
        assertEquals(1502, socket.getPort());
        assertTrue(s.getMasterInterface().getSelected() instanceof SerialSettings);

        RegisterModel m = g.getRegisterModel();
        assertEquals(2, m.size());
        Register r = (Register) m.get(0);
        assertEquals("Holding Register", r.getTable());
        assertEquals(110, r.getAddress());
        assertEquals("U32", r.getType());
        assertEquals(16, r.getRadix());
        assertEquals(0x10E1, r.getValue().getLong());
        assertEquals("Coil", ((Register) m.get(1)).getTable());
        // The Address Mapping is the slave's.
        set(g, "general/mode", "Slave");
        // The base of 100 set before saving shows in the slave's mapping for holding register 0.
        assertEquals(100, m.getRegisters().getHoldingRegisterIndex(0));
    }

    @Test
    void badFileIsRefusedAndLiveConfigStaysAsItWas() throws Exception {
        GuiFactory g = new GuiFactory(null);
        add(g.getRegisterModel(), "Holding Register", "10", "S16", "10", "5");
        String before = save(g);
        // Each file would also change the slave id if it were taken.
        String good = before.replace("<slaveid>1<", "<slaveid>17<");
        // Three faults: a wrong root element, a file cut 30 characters short, and a value of
        // 40000, too big for an S16 register.
        String[] bad = { good.replace("modsak>", "other>"),
                good.substring(0, good.length() - 30),
                good.replace("<value>5<", "<value>40000<") };
        for (int i = 0; i < bad.length; i++) {
            String xml = bad[i];
            Exception e = assertThrows(Exception.class, () -> load(g, xml));
            // Each message names its fault: the wrong element, the file name given to load, or the
            // path to the bad value.
            assertTrue(e.getMessage().contains(new String[] { "<other>", "cfg.xml",
                    "item[1]/value" }[i]), e.getMessage());
            // After every refused file, the live config still saves exactly as before.
            assertEquals(before, save(g));
        }
        // The unbroken file is then taken, so each failure came from its own fault.
        load(g, good);
        assertEquals(17, g.getSettings().getGeneral().getSlaveId());
    }
}
