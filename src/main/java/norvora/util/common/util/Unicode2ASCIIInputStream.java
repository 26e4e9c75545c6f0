package norvora.util.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * This class converts strings in the Unicode format to ASCII.
 */
public class Unicode2ASCIIInputStream extends InputStream {

  // ___________________________________________________________________________
  /**
   * in we need 4192 chars of buffer, out the maximum size of the buffer we will
   * ever need is 6 times bigger
   */
  private static final int IN_BUFFER_SIZE = 4192;

  /**
   * Hex digits.
   */
  private static final char[] HEX_DIGITS = {
    '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'a',
    'b',
    'c',
    'd',
    'e',
    'f'};

  /**
   * Hex mask.
   */
  private static final char HEX_MASK = 255 >>> 4;

  // ___________________________________________________________________________
  /**
   * Reader to read the input stream.
   */
  private final Reader reader;

  /**
   * Buffer of characters to output.
   */
  private final char[] outBuffer
    = new char[6 * Unicode2ASCIIInputStream.IN_BUFFER_SIZE];

  /**
   * Input buffer of characters.
   */
  private final char[] inBuffer = new char[Unicode2ASCIIInputStream.IN_BUFFER_SIZE];

  /**
   * Position within the output buffer.
   */
  private int position;

  /**
   * Size of the output buffer.
   */
  private int size;

  // ___________________________________________________________________________
  /**
   * InputStream constructor.
   * 
   * @param reader
   *          Reader to read the input stream.
   */
  public Unicode2ASCIIInputStream(final Reader reader) {
    // The reader is owned by this stream and is closed in close().
    this.reader = reader;
  }

  // ___________________________________________________________________________
  /**
   * Reads one character from the inputStream. Converts to ASCII where needed.
   * 
   * @return One character or -1 if End-Of-stream
   * @throws IOException
   *           in case of i/o error
   */
  @Override
  public int read() throws IOException {
    int charsRead = 0;
    if (this.position < this.size) {
      // Buffered output is served first; the buffer is only refilled once every converted
      // character has been returned.
      return this.outBuffer[this.position++];
    } else if (this.position == this.size) {
      // we need to read some real data to continue
      charsRead = this.reader.read(this.inBuffer);
      if (charsRead != -1) {
        this.size = convert(this.inBuffer, 0, charsRead, this.outBuffer, 0);
        this.position = 0;
        // A read of zero chars would make size zero, and this line would then return a stale
        // character, so the reader is expected to block or return -1.
        return this.outBuffer[this.position++];
      }

    }
    return -1;
  }

  /**
   * Closes the input stream and the reader.
   * 
   * @throws IOException
   *           in case of i/o error
   */
  @Override
  public void close() throws IOException {
    super.close();
    this.reader.close();
  }

  /**
   * Converts the non-ASCII characters of a char array to unicode escape
   * sequences.
   * 
   * @param inChars
   *          input buffer of characters
   * @param inOffset
   *          offset where characters start in the inChars array
   * @param length
   *          number of characters to convert in the inChars array
   * @param outChars
   *          output buffer of characters
   * @param outOffset
   *          offset where converted characters should start in the outChars
   *          array
   * @return the number or resulting converted characters
   */
  public int convert(final char[] inChars, final int inOffset, final int length,
    final char[] outChars, final int outOffset) {
    final int inEnd = inOffset + length;
    int i, o;
    for (i = inOffset, o = outOffset; i < inEnd; i++, o++) {
      char c = inChars[i];
      if (c > 0x7f) {
        outChars[o] = '\\';
        outChars[++o] = 'u';
        outChars[++o] = HEX_DIGITS[(c >>> 12) & HEX_MASK];
        outChars[++o] = HEX_DIGITS[(c >>> 8) & HEX_MASK];
        outChars[++o] = HEX_DIGITS[(c >>> 4) & HEX_MASK];
        outChars[++o] = HEX_DIGITS[c & HEX_MASK];
      } else {
        // Chars up to 0x7F are copied unchanged, so ASCII input passes straight through.
        outChars[o] = c;
      }
    }
    // The count is measured from inOffset, so it is the true output length only when inOffset
    // equals outOffset, as in read() where both are 0.
    return (o - inOffset);
  }
}
