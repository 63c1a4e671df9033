package uk.co.norrotec.modbusgui;

/**
 * What a button of an ActionPanel runs.
 */
interface EventHandler {
    void run();
}
