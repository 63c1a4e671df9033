/*
 * Holds a start and a length that callers may change later.
 */
package uk.co.norrotec.modbus;

final class Span
{
  int start;
  int length;
    
  Span (DataModel model, int start, int length)
  {
    this.start = start;
    this.length = length;
  }
}
// End of Span.java
