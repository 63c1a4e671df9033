package uk.co.norrotec.modsak;

import uk.co.norrotec.launch.Launcher;

/**
 * The bootstrap class - starts Modsak through the launcher.
 */

class Bootstrap {
    public static void main(String[] args) {
        // The main class is passed by name as a string, with the arguments unchanged.
        Launcher.run(Bootstrap.class,
                "uk.co.norrotec.modsak.Modsak", args);
    } // end main()
} // end class Bootstrap
