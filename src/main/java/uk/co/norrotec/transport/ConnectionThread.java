/*
 * Runs one connection handler on its own daemon thread in a managed thread group, passing it a
 * transport; an IOException from the handler goes to reportException instead of propagating, and
 * the transport is closed once the handler finishes.
 */
package uk.co.norrotec.transport;

import java.io.IOException;

import uk.co.norrotec.handler.ConnectionHandler;
import uk.co.norrotec.thread.ManagedThread;
import uk.co.norrotec.thread.ManagedThreadGroup;

/**
 * A thread which handles a network connection.
 */

public final class ConnectionThread extends ManagedThread
{




// --- private variables ----------------------------------------------------

private final Transport connection;
private final ConnectionHandler handler;




// --- constructor ----------------------------------------------------------


public
ConnectionThread(ManagedThreadGroup group, String name, Transport connection, ConnectionHandler handler)
{
  super (group, name);
  this.connection = connection;
  this.handler = handler;
  setDaemon (true);
}



// --- run ------------------------------------------------------------------


public final void
run()
{
  try
  {
    handler.handleConnection (connection);
  }
  catch (IOException e)
  {
    reportException (e);
  }
  finally
  {
    // Runs on every exit path, whether the handler returns, throws IOException or throws anything
    // else, so the transport is always closed.
    connection.close ();
  }
}




} // class ConnectionThread
