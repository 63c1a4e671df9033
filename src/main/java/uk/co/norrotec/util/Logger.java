package uk.co.norrotec.util;

/**
 * Receives trace lines. Callers log only when getLevel() is at or below the level of the line.
 */
public interface Logger {

    Level getLevel();

    void log(String line);
}
