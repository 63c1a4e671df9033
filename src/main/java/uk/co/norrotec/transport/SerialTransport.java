/*
 * Wraps a javax.comm serial port as a transport, checking at construction that the driver honours
 * receive timeouts and that the port has both streams. Reads wait up to a timeout for the first
 * byte and then take whatever else is already buffered. One flow-control field selects hardware
 * RTS/CTS handshaking, a fixed RTS level, or RTS raised only while a write is on the line; close
 * releases the port and nulls the fields, after which reads and writes throw EOFException.
 */
package uk.co.norrotec.transport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.comm.SerialPort;

import uk.co.norrotec.modbus.Errors;

/**
 * An adapter which provides the Transport interface on a serial port.
 */

public final class SerialTransport
  implements Transport
{



// --- private variables ----------------------------------------------------


private SerialPort port;
private InputStream input;
private OutputStream output;

private int flowControl;




// --- constructor ----------------------------------------------------------


public
SerialTransport(SerialPort port) throws IOException
{
  this.flowControl = 0;
  input = null;
  output = null;
  this.port = port;
  
  /*
   * Check if the serial port driver supports setting a receive timeout.
   */
  
  try
  {
    // A 10 ms timeout is set only as a probe; any exception, or the driver reporting it unset,
    // closes the port and fails construction.
    port.enableReceiveTimeout (10);
    if (!port.isReceiveTimeoutEnabled ())
    {
      throw new IOException
      (
        "Useless serial driver: receive timeout not supported"
      );
    }
  }
  catch (Exception e)
  {
    close ();
    throw new IOException
    (
      "Useless serial driver: " + Errors.getMessage (e)
    );
  }
  port.disableReceiveTimeout ();

  input = port.getInputStream ();
  if (input == null)
  {
    close ();
    throw new IOException ("Port isn't readable");
  }

  output = port.getOutputStream ();
  if (output == null)
  {
    close ();
    throw new IOException ("Port isn't writable");
  }
  
  // Applies mode 0, which turns handshaking off and sets RTS high.
  setFlowControl (flowControl);
}




// --- setPortParams --------------------------------------------------------


/**
 * Calls the javax.comm methods to set the serial port parameters.
 */

public synchronized void
setPortParams(int baud, int dataBits, int stopBits, int parity)
  throws IOException
{
  if (port == null)
    return;
  
  try
  {
    port.setSerialPortParams (baud, dataBits, stopBits, parity);
  }
  catch (Exception e)
  {
    if (e instanceof IOException)
      throw (IOException) e;
    IOException ioe = new IOException ("Can't set serial port parameters");
    ioe.initCause (e);
    throw ioe;
  }
}




// --- setRts ---------------------------------------------------------------


/**
 * Calls the javax.comm method to set the RTS line.
 */

private synchronized void
setRts(boolean value) throws IOException
{
  if (port == null)
    return;
  try
  {
    port.setRTS(value);
  }
  catch (Exception e)
  {
    if (e instanceof IOException)
      throw (IOException) e;
    IOException ioe = new IOException ("Can't set serial port parameters");
    ioe.initCause (e);
    throw ioe;
  }
}




// --- setFlowControl -------------------------------------------------------


public synchronized void
setFlowControl(int fc) throws IOException
{
  if (port != null)
  {
    try
    {
      // Mode 2 uses RTS/CTS both ways; 0 and 1 set RTS high and low; 3 starts RTS low for write to
      // toggle; other values only turn handshaking off.
      if (fc == 2)
      {
          port.setFlowControlMode(
              SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
      } else {
          port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
          if (fc == 0 || fc == 1)
              port.setRTS(fc == 0);
          else if (fc == 3)
              port.setRTS (false);
      }
    }
    catch (Exception e)
    {
      // Errors are ignored for modes 0 and 1 but thrown for 2 and 3; the mode is stored either way
      // unless thrown.
      if (fc == 2 || fc == 3)
      {
        if (e instanceof IOException)
          throw (IOException) e;
        IOException ioe = new IOException ("Can't set RTS");
        ioe.initCause (e);
        throw ioe;
      }
    }
  }
  flowControl = fc;
}


// --- write ----------------------------------------------------------------


public synchronized void
write (byte [] block, int offset, int length) throws IOException
{
  OutputStream out = output;
  if (out == null || port == null)
    throw new EOFException ("Connection closed");

  // In mode 3 RTS is raised before sending and lowered only once the whole frame has had time to
  // leave the line.
  boolean waitingReceive = flowControl == 3;
  if (waitingReceive)
    setRts (true);
  long startTime = System.currentTimeMillis ();
  out.write (block, offset, length);
  try
  {
    out.flush ();
  }
  catch (IOException e)
  {}

  if (waitingReceive)
  {
    // How long would the bits have taken to transmit?
    long sendTime = System.currentTimeMillis () - startTime;
    // One start bit plus data and stop bits, plus one for parity. Example: 8 data, 1 stop, no
    // parity at 9600 baud is 10 bits, so 20 bytes take 20 * 10 * 1000 / 9600, about 20 ms.
    int bitsPerByte = 1 + port.getDataBits () + port.getStopBits ();
    if (port.getParity () != SerialPort.PARITY_NONE)
      ++bitsPerByte;
    long transmitTime =
      (long) (length * (bitsPerByte * 1000.0 / port.getBaudRate ()));
    // Sleeps out the remainder when write and flush returned sooner than the computed time; an
    // interrupt ends the wait early but RTS is still dropped.
    if (sendTime < transmitTime)
    {
      try
      {
        Thread.sleep (transmitTime - sendTime);
      }
      catch (InterruptedException e)
      {}
    }
    // Drop RTS once the data has been sent
    setRts (false);
  }
}




// --- read -----------------------------------------------------------------


public synchronized int
read (byte [] block, int offset, int length, int timeout, boolean poll)
  throws IOException
{
  InputStream in = input;
  if (port == null || in == null)
    throw new EOFException ("Connection closed");
  if (length == 0)
    return 0;
  int result = 0;

  // The first single-byte read waits up to the timeout; the -1 that read returns when it expires
  // becomes InterruptedIOException.
  if (timeout != 0)
  {
    try
    {
      port.enableReceiveTimeout (timeout);
    }
    catch (Exception e) { }
    int i = in.read ();
    if (i < 0)
      throw new InterruptedIOException ();
    block [offset++] = (byte) i;
    --length;
    ++result;
    if (length == 0)
      return 1;
  }
  // Only as many bytes as available reports are read, so this step does not wait; errors here are
  // swallowed and bytes already gathered are returned.
  port.disableReceiveTimeout ();
  try
  {
    int count = in.available ();
    if (count == 0)
      return result;
    if (count > length)
      count = length;
    int n = in.read (block, offset, count);
    if (n > 0)
      result += n;
  }
  catch (IOException e)
  {}
  return result;
}




// --- readAvailable --------------------------------------------------------


/**
 * Reads data immediately available, without blocking.
 */

public synchronized int
readAvailable (byte [] block)
{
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


public synchronized void
close ()
{
  // Handshaking is turned off before closing, ignoring errors; nulling the port makes a second
  // close do nothing.
  if (port != null)
  {
    try
    {
      port.setFlowControlMode (SerialPort.FLOWCONTROL_NONE);
    }
    catch (Exception ex) { }
    port.close ();
    input = null;
    output = null;
    port = null;
  }
}




} // class SerialTransport
