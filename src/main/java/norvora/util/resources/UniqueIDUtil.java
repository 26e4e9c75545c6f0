package norvora.util.resources;

/**
 * Conversions of unique ids between long values and their 8-byte binary form.
 */
public final class UniqueIDUtil {

  private UniqueIDUtil() {
  }

  /** The 8-byte big-endian form of the id. */
  public static byte[] longToBytes(final long id) {
    final byte[] bytes = new byte[8];
    for (int i = 7; i >= 0; i--) {
      // bytes[0] is the highest byte: 0x0102 gives 00 00 00 00 00 00 01 02.
      bytes[i] = (byte) (id >>> (8 * (7 - i)));
    }
    return bytes;
  }

  /** The id of an 8-byte big-endian form. */
  public static Long bytesToLong(final byte[] bytes) {
    long id = 0;
    for (final byte b : bytes) {
      // The 0xFF mask stops a negative byte from sign-extending over the bits already shifted in;
      // with more than 8 bytes only the last 8 remain.
      id = (id << 8) | (b & 0xFF);
    }
    return Long.valueOf(id);
  }

  /** The SQL binary literal of the 8-byte form of the id. */
  public static String longToString(final long id) {
    // Always 16 upper-case digits, negatives in two's complement: 255 gives X'00000000000000FF'.
    return String.format("X'%016X'", id);
  }
}
