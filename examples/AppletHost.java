// Hosts the read-only demonstration applet, as a browser once did.
// Run after the build: java -cp target/modsak.jar examples/AppletHost.java
import javax.swing.JFrame;

import uk.co.norrotec.modsak.ModsakApplet;

public class AppletHost {
    public static void main(String[] args) {
        ModsakApplet applet = new ModsakApplet();
        applet.init();
        JFrame frame = new JFrame("Modsak applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(320, 120);
        frame.setVisible(true);
    }
}
