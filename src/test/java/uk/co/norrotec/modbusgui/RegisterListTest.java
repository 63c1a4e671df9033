package uk.co.norrotec.modbusgui;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.norrotec.modbusgui.ConfigTest.add;
import static uk.co.norrotec.modbusgui.ConfigTest.set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.DataTable;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.modbus.ExtendedRequestHandler;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;

/** The register list as the main window shows it and as the slave serves it. */
class RegisterListTest {
    final GuiFactory f = new GuiFactory(null);
    final RegisterModel m = f.getRegisterModel();

    static ModbusRequest request(int slaveId, int function, int address, int value) {
        ModbusRequest q = new ModbusRequest(slaveId, function);
        q.writeShort(address);
        q.writeShort(value);
        return q;
    }

    @Test
    void tableShowsRegistersAddedEditedAndDeleted() throws Exception {
        DataTable t = new DataTable((GroupItem) m.getSettingsGroup(),
                (ArrayData) m.getSettings());
        Register a = add(m, "Holding Register", "10", "S16", "10", "4321");
        Register b = add(m, "Coil", "3");
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(2, t.getRowCount());
        assertEquals("Holding Register", t.getValueAt(0, 0));
        assertEquals("4321", t.getValueAt(0, 4));

        t.setValueAt("99999", 0, 4); // too big for S16: refused
        assertEquals(4321, a.getValue().getLong());
        t.setValueAt("-5", 0, 4);
        assertEquals(-5, a.getValue().getLong());

        t.setRowSelectionInterval(1, 1);
        assertArrayEquals(new Object[] { b }, t.getSelected());
        m.delete(b);
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(1, t.getRowCount());
        assertEquals("-5", t.getValueAt(0, 4));
        // A Type or Table change brings the value into the new type, so the list saves as it loads.
        t.setValueAt("U16", 0, 2);
        assertEquals("65531", t.getValueAt(0, 4));
        t.setValueAt("Coil", 0, 0);
        assertEquals("1", t.getValueAt(0, 4));
        m.deleteAll();
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(0, t.getRowCount());
    }

    @Test
    void checkConsistencyRefusesOverlappingRegisters() throws Exception {
        add(m, "Holding Register", "10", "S32");
        add(m, "Holding Register", "12", "U16");
        m.getRegisters().checkConsistency();

        Register r = add(m, "Holding Register", "11");
        ValueException e = assertThrows(ValueException.class,
                () -> m.getRegisters().checkConsistency());
        assertEquals("Holding Register 10 and Holding Register 11 overlap", e.getMessage());

        // A slave serves the list as one memory: other tables overlap too, but not for a master.
        m.delete(r);
        add(m, "Input Register", "12");
        assertThrows(ValueException.class, () -> m.getRegisters().checkConsistency());
        set(f, "general/mode", "Master");
        m.getRegisters().checkConsistency();
        // The Address Mapping is the slave's: a master's registers may lie below its base.
        set(f, "address/base", "100");
        m.getRegisters().checkConsistency();
    }

    @Test
    void slaveServesTheListWithCoilsMappedOntoARegister() throws Exception {
        set(f, "general/slaveid", "17");
        set(f, "address/coilbits", "16");
        Register r = add(m, "Holding Register", "5", "U16", "16", "500");
        // As Controller.openServer builds it.
        ExtendedRequestHandler h = new ExtendedRequestHandler(f.getSession()
                .getRegisters(), f.getSettings().getGeneral().getSlaveId());

        assertEquals(0x500, h.execute(request(17, 3, 5, 1)).readUnsignedShort(1));
        // Coils 80 to 95 are the bits of register 5 as sent: 80 is bit 0 of its first byte.
        assertEquals(5, h.execute(request(17, 1, 80, 3)).readUnsignedByte(1));
        h.execute(request(17, 5, 81, 0xFF00));
        assertEquals(0x700, r.getValue().getLong());
        h.execute(request(17, 6, 5, 0x1234));
        assertEquals(0x1234, r.getValue().getLong());

        assertEquals(2, assertThrows(ModbusException.class,
                () -> h.execute(request(17, 3, 6, 1))).getCode());
        assertThrows(ModbusException.class, () -> h.execute(request(1, 6, 5, 1)));
        assertEquals(0x1234, r.getValue().getLong());
    }
}
