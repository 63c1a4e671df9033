package uk.co.norrotec.transport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

import uk.co.norrotec.data.IntValueEvent;
import uk.co.norrotec.data.IntValueListener;
import uk.co.norrotec.data.SimpleEvent;
import uk.co.norrotec.data.SimpleListener;
import uk.co.norrotec.data.TextValueEvent;
import uk.co.norrotec.data.TextValueListener;

/**
 * Implements the Transport interface for TCP/IP.
 * 
 * A TcpConnection always uses blocking IO. Polling for available data is
 * supported by setting the socket timeout to a small value.
 */

public class TcpConnection implements Transport
{

// --- private variables ----------------------------------------------------


private Socket socket;
private InputStream input;
private OutputStream output;




// --- constructor ----------------------------------------------------------


public
TcpConnection (Socket socket) throws IOException
{
  this.socket = socket;
  // Nagle's algorithm is disabled, so each small write is sent at once rather than being held back
  // to be combined with later data.
  socket.setTcpNoDelay (true);
  input = socket.getInputStream ();
  output = socket.getOutputStream ();
}


public
TcpConnection ()
{
}




// --- write ----------------------------------------------------------------


public final synchronized void
write (byte [] block, int offset, int length) throws IOException
{
  OutputStream out = output;
  if (out == null)
    throw new EOFException ("Connection closed");
  out.write (block, offset, length);
}




// --- read -----------------------------------------------------------------


public final synchronized int
read (byte [] block, int offset, int length, int timeout, boolean poll)
  throws IOException
{
  Socket s = socket;
  InputStream in = input;
  // A null socket or stream marks a closed connection, which is reported as EOFException.
  if (s == null || in == null)
    throw new EOFException ("Connection closed");
  if (length == 0)
    return 0;
  int result = 0;

  /*
   * If a timeout is given, get the first byte, waiting up to that long.
   */
  
  if (timeout != 0)
  {
    // The timeout governs only this single-byte wait. If it expires, SocketTimeoutException (an
    // InterruptedIOException) reaches the caller.
    s.setSoTimeout (timeout);
    int i = in.read ();
    if (i < 0)
      throw new EOFException ("Connection closed");
    block [offset++] = (byte) i;
    --length;
    ++result;
    // A one-byte request is complete here, so the drain step below is skipped.
    if (length == 0)
      return 1;
  }

  /*
   * Now grab as many more bytes as are available, with a minimal socket
   * timeout.
   */

  socket.setSoTimeout (1);
  // Any IOException while draining, including the 1 ms timeout, is swallowed, and the bytes
  // gathered so far are returned.
  try
  {
    // available() counts bytes already buffered, so the read below normally returns without
    // waiting. For example, a 10-byte request with a timeout reads 1 byte first; if 20 are then
    // available, 9 more are read and 10 is returned.
    int count = in.available ();
    if (count == 0)
      return result;
    if (count > length)
      count = length;
    count = in.read (block, offset, count);
    // A -1 at end of stream is not added, so result never drops below the bytes already stored.
    if (count > 0)
      result += count;
  }
  catch (IOException e)
  {}
  return result;
}




// --- readAvailable --------------------------------------------------------


/**
 * Reads available data without blocking.
 */

public final synchronized int
readAvailable (byte [] block)
{
  // The result is 0 when closed, when no data is waiting, at end of stream, or on an IOException,
  // and callers cannot tell these cases apart.
  InputStream in = input;
  if (in == null)
    return 0;
  try
  {
    int count;
    count = in.available ();
    if (count == 0)
      return 0;
    if (count > block.length)
      count = block.length;
    count = in.read (block, 0, count);
    if (count < 0)
      return 0;
    return count;
  }
  catch (IOException ex)
  {
    return 0;
  }
}




// --- close ----------------------------------------------------------------


public final synchronized void
close ()
{
  Socket s = socket;
  // The fields are cleared before the socket is closed, so later calls see the connection as
  // closed even if closing fails. A second close does nothing.
  socket = null;
  input = null;
  output = null;
  if (s != null)
  {
    try
    {
      s.close ();
    }
    catch (IOException e)
    {}
  }
}




// --- notifyTextListeners --------------------------------------------------


/**
 * Notifies all registered text listeners of a text change.
 */

public static void
notifyTextListeners(List listeners, Object source, String text)
{
  if (listeners == null || listeners.size () == 0)
    return;
  TextValueEvent event = null;
  Iterator eye = listeners.iterator ();
  while (eye.hasNext ())
  {
    Object listener = eye.next ();
  
    if (listener instanceof TextValueListener)
    {
      if (event == null)
        event = new TextValueEvent (source, text);
      ((TextValueListener)listener).handleEvent(event);
    }
  }
}




// --- notifyIntListeners ---------------------------------------------------


/**
 * Notifies all registered listeners of a significant event.
 */

public static void
notifyIntListeners(List listeners, Object source, int value)
{
  if (listeners == null || listeners.size () == 0)
    return;
  IntValueEvent event = null;
  Iterator eye = listeners.iterator ();
  while (eye.hasNext ())
  {
    Object listener = eye.next ();
  
    if (listener instanceof IntValueListener)
    {
      // One event is shared by all matching listeners. It is created lazily, so none is made if no
      // entry is an IntValueListener. Entries of other types are skipped.
      if (event == null)
        event = new IntValueEvent (source, value);
      ((IntValueListener)listener).handleEvent(event);
    }
  }
}




// --- notifyListeners ------------------------------------------------------


/**
 * Notifies all registered listeners of a significant event.
 */

public static void
notifyListeners(List listeners, Object source)
{
  if (listeners == null || listeners.size () == 0)
    return;
  SimpleEvent event = null;
  Iterator eye = listeners.iterator ();
  while (eye.hasNext ())
  {
    Object listener = eye.next ();
  
    if (listener instanceof SimpleListener)
    {
      // As in notifyIntListeners, one lazily made event is shared, and only SimpleListener entries
      // are called.
      if (event == null)
        event = new SimpleEvent (source);
      ((SimpleListener)listener).handleEvent(event);
    }
  }
}




} // class TcpConnection
