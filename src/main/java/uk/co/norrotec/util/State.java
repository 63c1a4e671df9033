/*
 * Two switch states, and ON and OFF are the only constants.
 */
package uk.co.norrotec.util;

public enum State {
    ON, OFF
}
