package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * simple (and not thread-safe) class to read file content
 * into a byte array.
 */
public final class FileLoader implements Runnable {

  // file size limit
  private long maxBytes;

  // file base directory + filename
  private String basePath;
  private String fileName;
  // flow control listener
  private DataListener callback;

  // data buffer
  private byte[] data;

  // task ID
  private String tag;

  // method: load file in separate thread + notify listener
  public final void run() {
    // readFile never returns null. A missing, empty, oversized or unreadable file gives an empty
    // array, which is reported as success=false, so a 0-byte file counts as a failure.
    data = readFile(basePath, fileName);
    // notify listener
    callback.onDataReceived(data.length > 0, data, tag);
  }

  // constructor: store attributes and listener
  public FileLoader(final String base,
                    final String file,
                    final DataListener listener,
                    final String tag,
                    final long limit) {
    // set limit
    maxBytes = limit;

    // save attributes + listener
    basePath = base;
    fileName = file;
    callback = listener;

    this.tag = tag;
  }

  // method: load file contents into buffer
  private byte[] readFile(final String base, final String filename) {
    byte[] buffer = new byte[0];
    FileConnection fconn = null;
    DataInputStream is = null;

    try {
      // open connection
      fconn = (FileConnection) Connector.open(base + filename, Connector.READ);
      // Checked before opening a stream, because a missing file has no content to read.
      if (!fconn.exists()) {
        return buffer;
      }

      // open input stream
      is = fconn.openDataInputStream();
      // get file size
      final long length = fconn.fileSize();
      // skip empty or oversized files
      if ((length <= 0) || (length > maxBytes)) {
        // The (int) cast below is exact only while maxBytes fits in an int.
        return buffer;
      }

      // local buffer holding file contents
      final byte[] fileBuffer = new byte[(int) length];
      // load file into buffer
      is.readFully(fileBuffer);

      return fileBuffer;
    } catch (final Exception ex) {
      // Any failure while opening or reading yields the same empty result as a missing file.
      return new byte[0];
    } finally {
      // close handles
      try {
        // Each close has its own try, so a failure closing the stream still lets the connection
        // close.
        if (is != null) {
          is.close();
        }
      } catch (final IOException ex) {
      }
      try {
        if (fconn != null) {
          fconn.close();
        }
      } catch (final IOException ex) {
      }
    }
  }
}
