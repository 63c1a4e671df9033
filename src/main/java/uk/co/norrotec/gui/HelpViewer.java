/*
 * Resolves a topic to an HTML page found as a resource relative to the base class. It shows the
 * page in one frame, which is created on first use and then reused. Links clicked in a page load
 * in the same pane. A page that cannot be found or loaded is reported in an error dialog, and the
 * frame is not shown or raised for that topic.
 */
package uk.co.norrotec.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the help pages help/PAGE.html that lie beside the base class. A topic is "PAGE" or
 * "PAGE#ANCHOR".
 */
public final class HelpViewer {
    private final String title;
    private final Class base;
    private JFrame frame;
    private JEditorPane pane;

    public HelpViewer(String title, Class base) {
        this.title = title;
        this.base = base;
    }

    public final void showTopic(Component parent, String topic) {
        int hash = topic.indexOf('#');
        // For example, "setup#ports" gives page "setup" and loads help/setup.html, then jumps to
        // the "#ports" anchor.
        String page = hash < 0 ? topic : topic.substring(0, hash);
        URL url = base.getResource("help/" + page + ".html");
        try {
            if (url == null)
                throw new IOException("No help page " + page);
            if (hash >= 0)
                url = new URL(url, topic.substring(hash));
            // The frame is built only after the page URL is found, so a missing page never creates
            // it.
            if (frame == null)
                createFrame(parent);
            pane.setPage(url);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, new String[] {
                    "Can't show help on " + topic, e.getMessage() },
                    "Can't show help", JOptionPane.ERROR_MESSAGE);
            return;
        }
        frame.setVisible(true);
        frame.toFront();
    }

    private void createFrame(Component parent) {
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation, a click, loads the link; other hyperlink events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    try {
                        pane.setPage(e.getURL());
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, ex.getMessage(),
                                "Can't show help", JOptionPane.ERROR_MESSAGE);
                    }
            }
        });
        frame = new JFrame(title);
        // The help stays usable while a modal dialog (which may have asked for it) is open.
        frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        frame.getContentPane().add(new JScrollPane(pane));
        frame.setSize(600, 500);
        frame.setLocationRelativeTo(parent);
    }
}
