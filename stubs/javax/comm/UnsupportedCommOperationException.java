/*
 * Stand-in for javax.comm (the Java Communications API, served by no package registry).
 * It has only the members that this program calls, and hands on to com.fazecast:jSerialComm.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
