package uk.co.norrotec.modsak;

import java.awt.Container;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ModsakApplet
        extends JApplet {

    // Called when this applet is loaded into the browser
    public void init() {

        // Create the Modsak frame
        Modsak modsak = new Modsak(true);
        // Modsak runs in its own window, so the applet area shows only a notice.
        modsak.setWindowVisible(true);

        // Get the content pane and add the label
        Container contentPane = getContentPane();
        JLabel label = new JLabel("<html>The Modsak demonstration should now<br>be "
                + "running in a separate window", SwingConstants.CENTER);
        contentPane.add(label);
    } // end init()

} // end class ModsakApplet
