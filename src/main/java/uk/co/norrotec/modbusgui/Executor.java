package uk.co.norrotec.modbusgui;

/**
 * Marks the object that the settings sections are made for (the GuiFactory).
 */
public interface Executor {
}
