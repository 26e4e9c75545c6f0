/*
 * Reads whole text files into strings, writes strings as UTF-8, copies directory trees recursively
 * and deletes directory trees. When no encoding is given, loadFile opens the file twice: once to
 * sniff a byte-order mark from its first three bytes, then again to decode it from the start. Read
 * failures are wrapped in AppRuntimeException carrying the file name, while the copy methods let
 * IOException through to the caller.
 */
package norvora.util.tools.util;

import norvora.util.exception.AppException;
import norvora.util.exception.AppRuntimeException;
import norvora.util.tools.TOOLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

/**
 * Collection of file handling common methods.
 */
public final class FileUtils {

  /*
   * Prevent construction of class
   */
  private FileUtils() {
  }

  /**
   * Load a file in to memory.
   *
   * @param inputFile
   * file to be loaded.
   *
   * @param encoding
   * encoding of file.
   *
   * @return
   * String data contained in file.
   *
   */
  public static String loadFile(File inputFile, String encoding)
      throws AppRuntimeException {

    // A null encoding switches on byte-order-mark detection below; otherwise the caller's encoding
    // is used as given.
    String fileEncoding = encoding;
    FileInputStream unEncodedStream;
    try {
      unEncodedStream = new FileInputStream(inputFile);
    } catch (FileNotFoundException e) {
      throw new AppRuntimeException(new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
    }

    if (fileEncoding == null) {

      // UTF-8 is the default when no mark matches, including for an empty file where read returns
      // -1.
      fileEncoding = "UTF-8";
      try {
        byte[] byBuffer = new byte[3];
        int bytesread = unEncodedStream.read(byBuffer, 0, 3);

        if (bytesread != -1) {
          // Two-byte marks are tested first, so a file starting FF FE 41 is read as UTF-16LE
          // whatever its third byte is.
          if ((byBuffer[0] == (byte) 0xFF) && (byBuffer[1] == (byte) 0xFE)) {
            fileEncoding = "UTF-16LE";
          } else if ((byBuffer[0] == (byte) 0xFE) && (byBuffer[1] == (byte) 0xFF)) {
            fileEncoding = "UTF-16BE";
          } else if ((byBuffer[0] == (byte) 0xEF) && (byBuffer[1] == (byte) 0xBB) && (byBuffer[2] == (byte) 0xBF)) {
            fileEncoding = "UTF-8";
          }
        }

        // This probe stream has consumed up to three bytes, so it is closed and a fresh stream is
        // opened for decoding from the first byte.
        unEncodedStream.close();
      } catch (IOException e) {
        try {
          unEncodedStream.close();
        } catch (IOException e1) {
          // ignore
        }
        throw new AppRuntimeException(new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
      }

    }

    // The buffer is sized by the byte length, which bounds the decoded character count for UTF-8
    // and UTF-16.
    char[] aBuffer = new char[(int) inputFile.length()];

    FileInputStream encodedStream;

    try {
      encodedStream = new FileInputStream(inputFile);
    } catch (FileNotFoundException e1) {
      throw new AppRuntimeException(new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e1).arg(inputFile.getName()));
    }

    InputStreamReader encodedReader;

    try {
      encodedReader = new InputStreamReader(encodedStream, fileEncoding);
    } catch (UnsupportedEncodingException e) {

      try {
        encodedStream.close();
      } catch (IOException e1) {
        // ignore
      }
      throw new AppRuntimeException(new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
    }

    String sFileText;

    try {
      // An empty file makes read return -1, which the next step turns into zero characters.
      int numberOfCharsRead = encodedReader.read(aBuffer, 0, (int) inputFile.length());

      // An empty file yields no characters
      if (numberOfCharsRead < 0) {
        numberOfCharsRead = 0;
      }

      int numberToSkip = (numberOfCharsRead == 0
          || (aBuffer[0] != '\uFEFF' && aBuffer[0] != '\uFFFE')) ? 0
          : 1;
      sFileText = new String(aBuffer, numberToSkip, numberOfCharsRead
          - numberToSkip);

      // The reader is closed before the stream it wraps; the handler below closes both for the
      // same reason.
      encodedReader.close();
      encodedStream.close();

    } catch (IOException e) {

      try {
        encodedReader.close();
      } catch (IOException e1) {
        // ignore
      }
      try {
        encodedStream.close();
      } catch (IOException e1) {
        // ignore
      }

      throw new AppRuntimeException(new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
    }

    // Windows line endings are normalised, so "a\r\nb" becomes "a\nb"; a lone '\r' is left as it
    // is.
    return sFileText.replaceAll("\r\n", "\n");

  }

  /**
   * Load a file in to memory.
   *
   * @param inputFile
   * file to be loaded.
   *
   * @return
   * String data contained in file.
   *
   */
  public static String loadFile(File inputFile) throws AppRuntimeException {

    // Passing null selects byte-order-mark detection rather than a fixed encoding.
    return loadFile(inputFile, null);
  }

  /**
   * Writes data to a "utf-8" coded file.
   *
   * @param text
   * String to write to file
   *
   * @param outputFile
   * file to write data to.
   *
   */

  public static void writeFile(String text, File outputFile) {

    FileOutputStream fs;

    try {
      // Opening the stream creates the file, or truncates it if it already exists.
      fs = new FileOutputStream(outputFile);
    } catch (FileNotFoundException e) {
      throw new AppRuntimeException(e);
    }

    OutputStreamWriter osw;

    try {
      osw = new OutputStreamWriter(fs, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      try {
        fs.close();
      } catch (IOException e1) {
        // ignore
      }
      throw new AppRuntimeException(e);
    }

    // Closing this writer also closes the OutputStreamWriter and FileOutputStream it wraps, so one
    // close releases the file.
    BufferedWriter out = new BufferedWriter(osw);

    try {
      out.write(text);
      out.flush();
      out.close();

    } catch (IOException e) {
      try {
        out.close();
      } catch (IOException e1) {
        // ignore
      }
      throw new AppRuntimeException(e);
    }
  }

  /**
   * Copy files from the source to the destination
   *
   * @param strPath
   * source directory.
   *
   * @param dstPath
   * destination directory.
   *
   */
  public static void copyFiles(String strPath, String dstPath)
      throws IOException {

    File src = new File(strPath);
    File dest = new File(dstPath);

    // Any path ending in a separator followed by "CVS" is skipped, whether it is a file or a
    // directory, together with everything beneath it.
    if (strPath.endsWith(File.separator + "CVS")) {
      return;
    }

    if (src.isDirectory()) {
      // mkdirs also creates any missing parents; its result is not checked.
      dest.mkdirs();
      String list[] = src.list();

      for (String fileName : list) {
        String dest1 = dest.getAbsolutePath() + File.separator + fileName;
        String src1 = src.getAbsolutePath() + File.separator + fileName;
        // Each entry recurses with absolute paths, so nested directories are copied to any depth.
        copyFiles(src1, dest1);
      }
    } else {
      // A plain file is copied with a channel transfer, replacing any existing destination file.
      FileChannel sourceChannel = new FileInputStream(src).getChannel();
      FileChannel targetChannel = new FileOutputStream(dest).getChannel();
      sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
      sourceChannel.close();
      targetChannel.close();
    }

  }

  /**
   * Copy files from the source to the destination if they don't already exist
   *
   * @param strPath
   * source directory.
   *
   * @param dstPath
   * destination directory.
   *
   */
  public static void copyFilesNoOverride(String strPath, String dstPath)
      throws IOException {

    File src = new File(strPath);
    File dest = new File(dstPath);

    // The same CVS exclusion applies here as in copyFiles.
    if (strPath.endsWith(File.separator + "CVS")) {
      return;
    }

    if (src.isDirectory()) {
      dest.mkdirs();
      String list[] = src.list();

      for (String fileName : list) {
        String dest1 = dest.getAbsolutePath() + File.separator + fileName;
        String src1 = src.getAbsolutePath() + File.separator + fileName;
        copyFilesNoOverride(src1, dest1);
      }
    } else if (!dest.exists()) {
      // This branch runs only when the destination does not exist, so existing files are kept,
      // while directories are still descended into and merged.
      FileChannel sourceChannel = new FileInputStream(src).getChannel();
      FileChannel targetChannel = new FileOutputStream(dest).getChannel();
      sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
      sourceChannel.close();
      targetChannel.close();
    }

  }

  /**
   * Delete a directory and all its contents (Files and Folders) by
   * recursive call.
   *
   * @param directoryPath
   * directory to be deleted.
   *
   */
  public static void deleteDirAndContents(File directoryPath) {

    File[] listOfFiles = directoryPath.listFiles();

    for (File file : listOfFiles) {
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        // An empty subdirectory is deleted directly; a non-empty one is emptied by recursion
        // first.
        if (file.listFiles().length == 0) {
          file.delete();
        } else {
          deleteDirAndContents(file);
        }
      } else {
        deleteDirAndContents(file);
      }
    }
    // The directory is deleted last, because File.delete fails on a directory that still has
    // contents. None of the delete results are checked.
    directoryPath.delete();

  }
}
