package uk.co.norrotec.strings;

/**
 * Hidden strings of the product. They are not shipped with this build, so there is nothing to give.
 */
public final class StringTable {

    private StringTable() {
    }

    /** @return null: the string is not available. */
    public static String get(int index) {
        return null;
    }
}
