package uk.co.norrotec.util;

public final class ClassCheck {

    private ClassCheck() {
    }

    /**
     * Whether the named class can be found, without initialising it.
     */
    public static boolean isAvailable(String name) {
        try {
            Class.forName(name, false, ClassCheck.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
