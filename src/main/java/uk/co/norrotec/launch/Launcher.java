package uk.co.norrotec.launch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

/**
 * Starts a program's main class by name.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Loads mainClass through the caller's class loader and calls its main method with args. A
     * failure is shown in an error dialog.
     */
    public static void run(Class caller, String mainClass, String[] args) {
        try {
            Class c = Class.forName(mainClass, true, caller.getClassLoader());
            Method main = c.getMethod("main", new Class[] { String[].class });
            main.invoke(null, new Object[] { args });
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException)
                e = e.getCause();
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, new String[] {
                    "Can't start " + mainClass, String.valueOf(e) },
                    "Can't start", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }
}
