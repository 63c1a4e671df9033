/*
 * Wraps a datagram socket as a transport that reads byte ranges out of the most recently received
 * datagram and sends each write as one datagram to the remote address. Received data stays in a
 * fixed buffer with an offset and remaining length, so read and readAvailable consume the same
 * datagram until it runs out. On an unconnected socket each received datagram replaces the reply
 * address, so writes go back to the latest sender.
 */
package uk.co.norrotec.transport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * An adapter for a DatagramSocket, which presents the Transport interface.
 */

public final class DatagramTransport implements Transport
{



// --- private variables ----------------------------------------------------


private DatagramSocket socket;
private byte [] buffer;
private int offset;
private int length;
private SocketAddress remoteAddress;




// --- constructor ----------------------------------------------------------


public
DatagramTransport(DatagramSocket socket)
{
  this.socket = socket;
  // Receive truncates datagrams longer than this 2000-byte buffer.
  buffer = new byte [2000];
  this.offset = 0;
  this.length = 0;
  // Null for an unconnected socket, so write fails with "Not connected" until a datagram arrives.
  remoteAddress = socket.getRemoteSocketAddress ();
}




// --- read -----------------------------------------------------------------


public synchronized int
read (byte [] block, int offset, int length, int timeout, boolean poll)
  throws IOException
{
  DatagramSocket s = socket;
  if (s == null)
    throw new EOFException ("Connection closed");

  if (length == 0)
    return 0;

  // Receive a new datagram, skipping empty ones
  while (poll)
  {
    DatagramPacket datagram = new DatagramPacket (buffer, buffer.length);
    s.setSoTimeout (timeout);
    s.receive (datagram);
    if (!s.isConnected ())
    {
      // Remember who sent this datagram
      remoteAddress = datagram.getSocketAddress ();
    }
    this.offset = datagram.getOffset ();
    this.length = datagram.getLength ();
    if (this.length > 0)
      break;
  }
  if (this.length == 0)
    throw new InterruptedIOException ();
  // Example: with 10 bytes left and length 4, four bytes are copied, offset moves on by 4 and 6
  // remain.
  if (length > this.length)
    length = this.length;
  System.arraycopy (buffer, this.offset, block, offset, length);
  this.offset += length;
  this.length -= length;
  return length;
}




// --- write ----------------------------------------------------------------


public synchronized void
write (byte [] block, int offset, int length) throws IOException
{
  DatagramSocket s = socket;
  if (s == null)
    throw new EOFException ("Connection closed");
  SocketAddress remoteAddress = this.remoteAddress;
  if (remoteAddress == null)
    throw new IOException ("Not connected");
  DatagramPacket datagram =
    new DatagramPacket (block, offset, length, remoteAddress);
  s.send (datagram);
}




// --- readAvailable --------------------------------------------------------


public synchronized int
readAvailable (byte [] block)
{
  if (length <= 0)
    return 0;
  int count = length;
  if (count > block.length)
    count = block.length;
  System.arraycopy (buffer, offset, block, 0, count);
  offset += count;
  length -= count;
  return count;
}




// --- close ----------------------------------------------------------------


public synchronized void
close ()
{
  DatagramSocket s = socket;
  socket = null;
  if (s != null)
    s.close ();
}




} // class DatagramTransport
