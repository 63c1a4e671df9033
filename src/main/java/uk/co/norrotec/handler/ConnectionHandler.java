package uk.co.norrotec.handler;

import java.io.IOException;

import uk.co.norrotec.transport.Transport;

/**
 * Serves one connection until it ends.
 */
public interface ConnectionHandler {

    void handleConnection(Transport transport) throws IOException;
}
