/*
 * Binds a datagram socket, optionally to one named interface, and on its daemon thread hands a
 * single DatagramTransport over that socket to the handler, which serves every sender through it.
 * When the handler returns or throws, any IOException is reported and the socket is closed.
 */
package uk.co.norrotec.transport;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import uk.co.norrotec.handler.ConnectionHandler;
import uk.co.norrotec.thread.ManagedThread;
import uk.co.norrotec.thread.ManagedThreadGroup;

/**
 * Listens for UDP datagrams, and passes a DatagramTransport for the
 * listening socket to a connection handler.
 */

public final class UdpServer extends ManagedThread
{



// --- private variables ----------------------------------------------------

private final DatagramSocket socket;
private final ConnectionHandler handler;




// --- constructor ----------------------------------------------------------


public
UdpServer(ManagedThreadGroup group, String hostName, int port, ConnectionHandler handler)
  throws SocketException, UnknownHostException
{
  super (group, "Server "+port);
  String host = hostName;

  if (host == null)
    host = "";
  try
  {
    // An empty or null host binds to all local addresses; bind and lookup failures are rethrown
    // with a message naming the host and port.
    if (!host.equals(""))
      socket = new DatagramSocket(port, InetAddress.getByName(host));
    else
      socket = new DatagramSocket(port);
    this.handler = handler;
    setDaemon (true);
  }
  catch (BindException e)
  {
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
    // Because the socket is unconnected, the transport replies to whoever sent the latest
    // datagram.
    DatagramTransport connection = new DatagramTransport(socket);
    handler.handleConnection (connection);
  }
  catch (IOException e)
  {
    reportException (e);
  }
  finally
  {
    try { socket.close (); } catch (Exception e) {}
  }
}




} // class UdpServer
