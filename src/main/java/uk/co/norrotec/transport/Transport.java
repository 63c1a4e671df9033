package uk.co.norrotec.transport;

import java.io.IOException;

/**
 * A byte link: a TCP connection, a datagram socket or a serial port.
 */
public interface Transport
{

/**
 * Writes length bytes of block.
 */
void
write (byte [] block, int offset, int length) throws IOException;

/**
 * Waits up to timeout ms for the first byte, then returns whatever else is available. Throws
 * InterruptedIOException on a time-out and EOFException once closed.
 */
int
read (byte [] block, int offset, int length, int timeout, boolean poll)
  throws IOException;

/**
 * Reads the data already available, without blocking.
 */
int
readAvailable (byte [] block);

void
close ();

} // interface Transport
