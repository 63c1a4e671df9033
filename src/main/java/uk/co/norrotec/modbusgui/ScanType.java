package uk.co.norrotec.modbusgui;

/**
 * What a Scanner pass does: read the register list from the slave, or write it to the slave.
 */
public enum ScanType {
    READ, WRITE
}
