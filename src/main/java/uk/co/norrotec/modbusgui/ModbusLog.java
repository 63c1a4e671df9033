package uk.co.norrotec.modbusgui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;

/**
 * The trace window: the lines of the TraceBuffer in a text view that follows new lines, and a
 * Clear button. Lines reach the view through the event thread, in the order they were logged.
 */
final class ModbusLog extends JFrame {

    private final JTextArea text;
    private final JScrollPane view;
    private final EventHandler handler;
    private long lastUpdateTime = 0;

    ModbusLog(SettingsContext context, TraceBuffer buffer) {
        super(context.getName() + ": Trace");
        text = new JTextArea(25, 80);
        text.setEditable(false);
        text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        view = new JScrollPane(text);
        handler = new ClearHandler(buffer);

        getContentPane().add(view, BorderLayout.CENTER);
        getContentPane().add(new ActionPanel(this), BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(context.getMainFrame());

        new Timer(200, new ScrollToEndListener(this)).start();
    }

    /** Appends text to the view (on the event thread). */
    final void append(String s) {
        EventQueue.invokeLater(new Update(s, false));
    }

    /** Replaces the text of the view (on the event thread). */
    final void replace(String s) {
        EventQueue.invokeLater(new Update(s, true));
    }

    static long getLastUpdateTime(ModbusLog log) {
        return log.lastUpdateTime;
    }

    static JScrollPane getView(ModbusLog log) {
        return log.view;
    }

    static EventHandler getHandler(ModbusLog log) {
        return log.handler;
    }

    private final class Update implements Runnable {
        private final String s;
        private final boolean replace;

        Update(String s, boolean replace) {
            this.s = s;
            this.replace = replace;
        }

        public void run() {
            if (replace)
                text.setText(s);
            else
                text.append(s);
            // The view keeps no more lines than the buffer does.
            int excess = text.getLineCount() - 1 - TraceBuffer.MAX_LINES;
            if (excess > 0) {
                try {
                    text.replaceRange(null, 0, text.getLineEndOffset(excess - 1));
                } catch (BadLocationException e) {
                }
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private static final class ClearHandler implements EventHandler {
        private final TraceBuffer buffer;

        ClearHandler(TraceBuffer buffer) {
            this.buffer = buffer;
        }

        public void run() {
            buffer.clear();
        }
    }
}
