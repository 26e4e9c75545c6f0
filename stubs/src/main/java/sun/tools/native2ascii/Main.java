/*
 * Replacement for the JDK's sun.tools.native2ascii.Main, which is gone since Java 9.
 * Only the member the tools call, convert, with the arguments they pass:
 * [-encoding enc] inputfile outputfile. The work is handed on to
 * Ant's Native2AsciiUtils, line by line.
 */
package sun.tools.native2ascii;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.util.Native2AsciiUtils;

public class Main {

  /** Converts the input file to the output file; false on any failure. */
  public boolean convert(final String[] args) {
    String encoding = System.getProperty("file.encoding");
    int i = 0;
    for (; i < args.length && args[i].startsWith("-"); i++) {
      if ("-encoding".equals(args[i])) {
        encoding = args[++i];
      } else {
        // Any other option, even -reverse, gives false in this stub, unlike the JDK tool, which
        // supports -reverse.
        return false;
      }
    }
    if (args.length - i != 2) {
      return false;
    }
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        new FileInputStream(args[i]), encoding));
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(args[i + 1]), "ISO-8859-1"))) {
      String line;
      while ((line = in.readLine()) != null) {
        out.write(Native2AsciiUtils.native2ascii(line));
        out.newLine();
      }
      return true;
    } catch (final IOException e) {
      return false;
    }
  }
}
