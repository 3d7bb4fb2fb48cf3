/*
 * Decodes a byte buffer into a String.
 */
package app.trade;

public interface ByteDecoder {
  String decode(byte[] buffer);
}
