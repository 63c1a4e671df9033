/*
 * Drives Settings > General through its dialog on the Swing event thread: it finds the Slave ID
 * field through its label, types a value, presses the default button and collects the message of
 * any error box. An out-of-range or non-numeric entry must give a message naming the field and
 * leave the stored value unchanged. 247 must be accepted, stored and shown again when the editor
 * reloads from the record.
 */
package uk.co.norrotec.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.modbusgui.GeneralPanel;

/** Settings > General as Modsak builds it: OK stores the fields, or names the one refused. */
class SettingsDialogTest {

    /** The field that the label with this text is for. */
    static Component labelled(Container c, String text) {
        // Depth-first search in component order, so the first matching label wins; on a hit in a
        // child the recursive search is run a second time to return its result.
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && text.equals(((JLabel) k).getText()))
                return ((JLabel) k).getLabelFor();
            if (k instanceof Container && labelled((Container) k, text) != null)
                return labelled((Container) k, text);
        }
        return null;
    }

    /** The message of the error box that OK shows, closed again; null if none shows. */
    static Object clickOk(SettingsDialog d) throws Exception {
        // The click is queued on the event thread, so a modal error box it opens blocks that
        // thread and not the test.
        SwingUtilities.invokeLater(() -> d.getRootPane().getDefaultButton().doClick());
        // Up to 10 polls 20 ms apart, about 200 ms in all; each empty invokeAndWait first lets the
        // queued events, the click among them, run.
        for (int i = 0; i < 10; i++) {
            SwingUtilities.invokeAndWait(() -> {});
            // A showing JDialog whose first content component is a JOptionPane is taken to be the
            // error box.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w)
                        .getContentPane().getComponent(0) instanceof JOptionPane) {
                    // Disposing the modal box on the event thread lets the click handler return
                    // before the next click.
                    SwingUtilities.invokeLater(w::dispose);
                    return ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0))
                            .getMessage();
                }
            Thread.sleep(20);
        }
        // null means no box appeared within the polling window, which the test takes as OK
        // accepted.
        return null;
    }

    @Test
    void okRefusesAnOutOfRangeValueNamingItsField() throws Exception {
        GeneralPanel general = new GeneralPanel(null);
        RecordData data = (RecordData) general.getSettings();
        EditorItem editor = general.getSettingsNode();
        SettingsDialog d = SettingsDialog.create(null, data, editor, null);
        JTextField slaveId = (JTextField) labelled(editor.getComponent(), "Slave ID");
        editor.load(data); // as showDialog does

        slaveId.setText("248");
        assertEquals("Slave ID: Value must be between 1 and 247", clickOk(d));
        // The refused value must not reach the settings, so the earlier Slave ID of 1 is still
        // there.
        assertEquals(1, general.getSlaveId());

        slaveId.setText("x");
        assertEquals("Slave ID: \"x\" is not a number", clickOk(d));

        slaveId.setText("247");
        // A valid value shows no box and is written to the settings.
        assertNull(clickOk(d));
        assertEquals(247, general.getSlaveId());
        // Reloading from the record shows the field text comes from the stored 247, not from the
        // typing.
        editor.load(data);
        assertEquals("247", slaveId.getText());
    }
}
