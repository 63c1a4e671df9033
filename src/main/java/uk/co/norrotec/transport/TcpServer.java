/*
 * Accepts TCP connections on a port, optionally bound to one named interface, and starts a daemon
 * connection thread in the same group for each, giving it a TcpConnection and the shared handler.
 * The accept loop wakes every second to call checkExit, and the listening socket is closed when
 * the loop ends.
 */
package uk.co.norrotec.transport;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import uk.co.norrotec.handler.ConnectionHandler;
import uk.co.norrotec.thread.ManagedThread;
import uk.co.norrotec.thread.ManagedThreadGroup;

/**
 * Listens for TCP/IP connection requests, and generates a TcpConnection for
 * each incoming connection and passes it to a connection handler.
 */

public final class TcpServer extends ManagedThread
{



// --- private variables ----------------------------------------------------

private final int port;
private final ServerSocket serverSocket;

private final ManagedThreadGroup group;
private final ConnectionHandler handler;




// --- constructor ----------------------------------------------------------


public
TcpServer(ManagedThreadGroup group, String hostName, int port, ConnectionHandler handler)
  throws IOException
{
  super (group, "Server "+port);
  String host = hostName;

  if (host == null)
    host = "";
  try
  {
    // A named host binds to that address with a backlog of 5; an empty or null host listens on all
    // local addresses with the default backlog.
    if (!host.equals(""))
      this.serverSocket = new ServerSocket(port, 5, InetAddress.getByName(host));
    else
      this.serverSocket = new ServerSocket(port);
    serverSocket.setSoTimeout (1000);     // Allow frequent polling
  this.port = port;
  this.group = group;
  this.handler = handler;
    setDaemon (true);
  }
  catch (BindException e)
  {
    // Bind and lookup failures are replaced by exceptions naming the host and port, dropping the
    // original cause.
    throw new BindException("Can't listen on" +
      (host.equals("") ? "" : " interface '"+host+"'") +
      " port " + port);
  }
  catch (UnknownHostException e)
  {
    throw new UnknownHostException("Unknown host: "+host);
  }
}




// --- run ------------------------------------------------------------------


public final void
run()
{
  try
  {
    while (true)
    {
      checkExit ();
      try
      {
        // Blocks at most one second because of the socket timeout; other I/O errors from accepting
        // or wrapping the socket are discarded and listening continues.
        Socket socket = serverSocket.accept ();
        ConnectionThread connectionThread = new ConnectionThread
        (
          group,
          "Server " + port + ": " +
            socket.getInetAddress ().getHostAddress () +
            " " + socket.getPort (),
          new TcpConnection(socket),
          handler
        );
        connectionThread.start ();
      }
      catch (InterruptedIOException e)
      {
        // Normal timeout to allow checking for exit
      }
      catch (IOException ex)
      {
      }
    }
  }
  finally
  {
    try { serverSocket.close (); } catch (Exception e) {}
  }
}




} // class TcpServer
