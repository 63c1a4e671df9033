package uk.co.norrotec.modbusgui;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import uk.co.norrotec.util.Level;
import uk.co.norrotec.util.Logger;
import uk.co.norrotec.util.State;

/**
 * The logger of every Modbus link: keeps the last lines of the trace, each with a time stamp,
 * and passes new ones to the trace window. Frames are traced only while the state is ON.
 */
public final class TraceBuffer implements Logger {

    /** Number of lines kept. */
    static final int MAX_LINES = 5000;

    private static final String NEWLINE = System.getProperty("line.separator");

    private final SettingsContext context;
    private final LinkedList lines = new LinkedList();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private State state = State.OFF;
    private ModbusLog window = null;

    public TraceBuffer(SettingsContext context) {
        this.context = context;
    }

    public final synchronized void setState(State state) {
        this.state = state;
    }

    /** DEBUG while tracing is ON, so that frames are logged; OFF otherwise. */
    public final synchronized Level getLevel() {
        return (state == State.ON) ? Level.DEBUG : Level.OFF;
    }

    public final synchronized void log(String line) {
        String s = timeFormat.format(new Date()) + " " + line;
        lines.add(s);
        if (lines.size() > MAX_LINES)
            lines.removeFirst();
        if (window != null)
            window.append(s + "\n");
    }

    public final synchronized void clear() {
        lines.clear();
        if (window != null)
            window.replace("");
    }

    /** Write all lines, one per line of text. */
    public final synchronized void save(Writer w) throws IOException {
        Iterator i = lines.iterator();
        while (i.hasNext()) {
            w.write((String) i.next());
            w.write(NEWLINE);
        }
        w.flush();
    }

    /** Show the trace window, creating it with the lines kept so far. */
    public final synchronized void showWindow() {
        if (window == null) {
            window = new ModbusLog(context, this);
            StringBuffer text = new StringBuffer();
            Iterator i = lines.iterator();
            while (i.hasNext())
                text.append((String) i.next()).append('\n');
            window.replace(text.toString());
        }
        window.setVisible(true);
        window.toFront();
    }
}
