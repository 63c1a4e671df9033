package uk.co.norrotec.util;

/**
 * Logging levels, ordered by value; OFF is above every level.
 */
public enum Level {
    DEBUG(10), OFF(100);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
