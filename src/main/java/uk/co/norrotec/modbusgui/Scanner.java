/*
 * Runs READ or WRITE passes over the register list on a daemon thread. start hands the scanner to
 * the controller and launches the thread, whose run loop calls scan once per pass with the pass
 * delay between passes. scan reads the settings and client again on each pass, gathers each
 * table's registers in address order, and splits them into runs. Each run goes to transferBits or
 * transferValues, which wrap it in a register adapter for ModbusFunctions. Read values reach the
 * register cells on the event thread through Store. stop sets a volatile flag and interrupts the
 * thread; the flag is checked before every pass and every request.
 */
package uk.co.norrotec.modbusgui;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.Comparator;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.NumberData;
import uk.co.norrotec.data.RangeException;
import uk.co.norrotec.modbus.Errors;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusFunctions;
import uk.co.norrotec.modbus.ValueFormat;
import uk.co.norrotec.model.LocalNumberData;

/**
 * Passes over the register list against the slave, in a thread of its own. Each table is
 * transferred in runs of registers at contiguous addresses (of one type), no more than Max Data
 * Bytes per request, or one value per request when Single Values is set. READ uses functions 1-4
 * and puts the values into the register table; WRITE sends the coils and holding registers with
 * functions 5, 6, 15 and 16. The first error is shown and ends the scan.
 */
public final class Scanner implements Runnable {

    private final Controller controller;
    private final ScanType type;
    private final int passes;
    private Thread thread = null;
    /**
     * Volatile, so a stop called on another thread is seen by the scanner thread at its next
     * check.
     */
    private volatile boolean stopped = false;

    /**
     * @param passes
     *            number of passes; 0 = until stopped.
     */
    public Scanner(Controller controller, ScanType type, int passes) {
        this.controller = controller;
        this.type = type;
        this.passes = passes;
    }

    /** Start scanning; a scan already running is stopped. */
    public final void start() {
        controller.setScanner(this);
        thread = new Thread(this, "Scanner");
        // A daemon thread does not keep the JVM running when the application exits.
        thread.setDaemon(true);
        thread.start();
    }

    public final void stop() {
        stopped = true;
        Thread t = thread;
        if (t != null)
            t.interrupt();
    }

    public final void run() {
        try {
            // With passes = 0 the loop ends only by stop or an error; with passes = 3 it scans for
            // pass 0, 1 and 2, with two delays.
            for (int pass = 0; passes == 0 || pass < passes; pass++) {
                // The delay falls only between passes; the first pass starts at once.
                if (pass > 0)
                    Thread.sleep(controller.getFactory().getScanSettings()
                            .getPassDelay());
                // Checked after the sleep, so a stop during the delay ends the scan before another
                // request is sent.
                if (stopped)
                    return;
                scan();
            }
        } catch (InterruptedException e) {
        } catch (ModbusException e) {
            // An error raised after stop is not shown, since the stop ended the scan.
            if (!stopped)
                Controller.getMessageBox(controller).error(
                        (type == ScanType.READ) ? "Can't read" : "Can't write",
                        new String[] { Errors.getMessage(e) });
        }
    }

    /** One pass over the register list. */
    private void scan() throws InterruptedException {
        GuiFactory factory = controller.getFactory();
        PollingSettings polling = factory.getScanSettings();
        ValueFormat format = factory.getSession().getFormat();
        // Read on every pass, so a change to the settings takes effect on the next pass.
        int slaveId = factory.getSettings().getGeneral().getSlaveId();
        int maxBytes = polling.getMaxDataBytes();
        ArrayData list = (ArrayData) factory.getRegisterModel().getSettings();
        ModbusClient client = controller.getClient();
        if (client == null)
            throw new ModbusException(10, "Connection not open");

        boolean first = true;
        // Tables 0 and 1 hold bits (coils, then discrete inputs), table 2 holds input registers,
        // and the rest are read as holding registers.
        for (int t = 0; t < Register.TABLES.length; t++) {
            // Discrete inputs and input registers can only be read.
            if (type == ScanType.WRITE && (t == 1 || t == 2))
                continue;
            Register[] regs = getRegisters(list, Register.TABLES[t]);

            int i = 0;
            while (i < regs.length) {
                String regType = regs[i].getType();
                // Size 0 marks a bit table. The type of the run's first register sets the size of
                // the whole run.
                int size = (t < 2) ? 0 : Register.getSize(regType);
                int n = 1;
                if (!polling.isSingleValue()) {
                    while (i + n < regs.length) {
                        Register r = regs[i + n];
                        int next = regs[i + n - 1].getAddress()
                                + format.getAddressIncrement(size);
                        // Counts the data bytes the run would need with one more register: (n + 8)
                        // / 8 bytes for bits, (n + 1) * size for values. For example, with
                        // maxBytes 8 and size 4, n = 1 gives 8 and grows to 2, then n = 2 gives 12
                        // and stops. For bits with maxBytes 1, the run stops at 8.
                        int bytes = (size == 0) ? (n + 8) / 8 : (n + 1) * size;
                        // A run ends at an address gap, at the byte limit, or, for values only, at
                        // a change of type.
                        if (r.getAddress() != next || bytes > maxBytes
                                || (size != 0 && !r.getType().equals(regType)))
                            break;
                        n++;
                    }
                }
                // The request delay falls between any two requests of a pass, across tables too,
                // but not before the first one.
                if (!first)
                    Thread.sleep(polling.getRequestDelay());
                first = false;
                if (stopped)
                    return;
                if (size == 0)
                    transferBits(t, regs, i, n, client, slaveId);
                else
                    transferValues(t, regs, i, n, regType, format, client, slaveId);
                // n is at least 1, so each step moves on and the loop ends.
                i += n;
            }
        }
    }

    /** The registers of a table, in address order. */
    private static Register[] getRegisters(ArrayData list, String table) {
        int count = 0;
        // Sized for the whole list, then cut down to the registers of this table.
        Register[] all = new Register[list.size()];
        for (int i = 0; i < all.length; i++) {
            Register r = (Register) list.get(i);
            if (r.getTable().equals(table))
                all[count++] = r;
        }
        Register[] regs = new Register[count];
        System.arraycopy(all, 0, regs, 0, count);
        // Sorting lets the run building in scan find contiguous addresses by comparing neighbours.
        Arrays.sort(regs, new AddressOrder());
        return regs;
    }

    private void transferBits(int table, Register[] regs, int from, int n,
            ModbusClient client, int slaveId) {
        int address = regs[from].getAddress();
        // One byte per coil or input, for the n addresses from address.
        byte[] bits = new byte[n];
        ModbusFunctions f = new ModbusFunctions(new ByteArrayRegisters(address,
                bits), client, slaveId);

        if (type == ScanType.READ) {
            if (table == 0)
                f.readCoils(address, n);
            else
                f.readDiscreteInputs(address, n);
            long[] values = new long[n];
            for (int k = 0; k < n; k++)
                values[k] = (bits[k] != 0) ? 1 : 0;
            // The values are copied into their own array, so Store on the event thread does not
            // use the adapter's buffer.
            EventQueue.invokeLater(new Store(regs, from, values));
        } else {
            for (int k = 0; k < n; k++)
                bits[k] = (byte) ((regs[from + k].getValue().getLong() != 0) ? 1 : 0);
            // A run of one uses function 5; longer runs use function 15.
            if (n == 1)
                f.writeSingleCoil(address);
            else
                f.writeMultipleCoils(address, n);
        }
    }

    private void transferValues(int table, Register[] regs, int from, int n,
            String regType, ValueFormat format, ModbusClient client, int slaveId) {
        int address = regs[from].getAddress();
        // Each register's own address, which the data model uses to place its value.
        int[] addrs = new int[n];
        NumberData[] cells = new NumberData[n];

        for (int k = 0; k < n; k++) {
            addrs[k] = regs[from + k].getAddress();
            if (type == ScanType.READ) {
                // Values are read into cells of their own and stored in the table on the event
                // thread.
                LocalNumberData cell = new LocalNumberData();
                cell.initType(Register.isUnsigned(regType), Register.getSize(regType));
                cells[k] = cell;
            } else
                cells[k] = regs[from + k].getValue();
        }
        ModbusFunctions f = new ModbusFunctions(new RegisterDataModel(format,
                regType, addrs, cells), client, slaveId);

        if (type == ScanType.READ) {
            if (table == 2)
                f.readInputRegisters(address, n);
            else
                f.readHoldingRegisters(address, n);
            long[] values = new long[n];
            for (int k = 0; k < n; k++)
                values[k] = cells[k].getLong();
            EventQueue.invokeLater(new Store(regs, from, values));
        } else if (n == 1 && Register.getSize(regType) == 2)
            f.writeSingleRegister(address);
        else
            f.writeMultipleRegisters(address, n);
    }

    /** Sets values read into the registers' value cells (on the event thread). */
    private static final class Store implements Runnable {
        private final Register[] regs;
        private final int from;
        private final long[] values;

        Store(Register[] regs, int from, long[] values) {
            this.regs = regs;
            this.from = from;
            this.values = values;
        }

        public void run() {
            for (int k = 0; k < values.length; k++) {
                try {
                    // from + k picks the register whose value is at index k of the run.
                    regs[from + k].getValue().setLong(values[k]);
                } catch (RangeException e) {
                    // A value that does not fit the register's type is dropped.
                }
            }
        }
    }

    private static final class AddressOrder implements Comparator {
        public int compare(Object a, Object b) {
            // Orders registers by ascending address.
            return ((Register) a).getAddress() - ((Register) b).getAddress();
        }
    }
}
